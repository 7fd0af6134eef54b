package com.dravemex.dravemex;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

/**
 * Staff write to the parents of a grade and section, or ("rpyes" YES) reply to the sender of the
 * stored message whose local uid is "pmsgunqid", under a chosen name. Sending is QueryActivity's.
 */
public class TeacherNewPsMsgActivity extends Activity {

    protected ScDbHelper db;
    SessionsMgmt session;
    String serverBaseUrl;
    Spinner spsendas, gradenum, secname;
    PSmsgTask replymsg;
    private static String webschoolid, myuserid, myusername, myusertype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_new_ps_msg);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        myusertype = session.pref.getString("usertype", null);
        myuserid = session.pref.getString("userid", null);
        myusername = session.pref.getString("name", null);
        webschoolid = session.pref.getString("schoolid", null);

        // Own name, "CLASS TEACHER" and "<subject> TEACHER"; two nulls when no subjects are stored (an admin)
        String[] sendasnames = db.getSendAsNames(myuserid, myusername, webschoolid);
        if (sendasnames[0] == null) {
            sendasnames = new String[]{myusername};
        }
        spsendas = QueryActivity.fillSpinner(this, R.id.SpTPsMsgSendAs, sendasnames);
        gradenum = QueryActivity.fillSpinner(this, R.id.SpTPsMsgGrade, getResources().getStringArray(R.array.gradelist_array));
        secname = QueryActivity.fillSpinner(this, R.id.SpTPsMsgSection, getResources().getStringArray(R.array.sectionlist_array));
        replymsg = QueryActivity.showAnsweredMsg(this, db, findViewById(R.id.layTPsMsgClass));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnSendPsMsg(View v) {
        // A new message goes to every parent of the chosen class
        QueryActivity.sendPsMsg(this, serverBaseUrl, replymsg, myusertype, myuserid, spsendas.getSelectedItem().toString(), "",
                gradenum.getSelectedItem().toString(), secname.getSelectedItem().toString(), webschoolid);
    }
}
