package com.dravemex.dravemex;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A parent writes to the school: to his class teacher or a subject teacher, or ("rpyes" YES) in
 * reply to the stored message whose local uid is "pmsgunqid". The sending code here also serves
 * TeacherNewPsMsgActivity.
 */
public class QueryActivity extends Activity {

    protected ScDbHelper db;
    SessionsMgmt session;
    String serverBaseUrl;
    Spinner sprecipient;
    PSmsgTask replymsg;
    private static String webschoolid, myuserid, myusername, myusertype, mygrade, mysection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);
        myusername = session.pref.getString("name", null);
        myusertype = session.pref.getString("usertype", null);
        mygrade = session.pref.getString("stdgrade", null);
        mysection = session.pref.getString("stdsection", null);

        // "CLASS TEACHER" and "<subject> TEACHER"; a single null when no subjects are stored
        String[] recipients = db.getSubjectNames(myuserid, mygrade, webschoolid);
        if (recipients[0] == null) {
            recipients = new String[]{"CLASS TEACHER"};
        }
        sprecipient = fillSpinner(this, R.id.SpQueryTo, recipients);
        replymsg = showAnsweredMsg(this, db, sprecipient);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnSendQuery(View v) {
        sendPsMsg(this, serverBaseUrl, replymsg, myusertype, myuserid, myusername, sprecipient.getSelectedItem().toString(),
                mygrade, mysection, webschoolid);
    }

    static Spinner fillSpinner(Activity screen, int spinnerid, String[] items) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerid);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * For a reply ("rpyes" YES): hides the recipient chooser, shows the answered message with its
     * sender in txtPsReplyTo and returns it. For a new message: null.
     */
    static PSmsgTask showAnsweredMsg(Activity screen, ScDbHelper db, View chooser) {
        if (!"YES".equals(screen.getIntent().getStringExtra("rpyes"))) {
            return null;
        }
        PSmsgTask answered = db.getSelectedPsMsg(Integer.valueOf(screen.getIntent().getStringExtra("pmsgunqid")));
        chooser.setVisibility(View.GONE);
        TextView txtreplyto = (TextView) screen.findViewById(R.id.txtPsReplyTo);
        txtreplyto.setText("To : " + answered.getSenderName() + "\n" + answered.getMsgDetails());
        return answered;
    }

    /**
     * Posts the text of the screen's txtPsMsgText; an empty text gets a Toast and no request. A new
     * message goes to receivername in forgrade/forsection, with no receiver id: the server finds the
     * receivers. A reply goes to the sender of replymsg, in its grade and section.
     */
    static void sendPsMsg(Activity screen, String serverBaseUrl, PSmsgTask replymsg, String sendertype, String senderid,
                          String sendername, String receivername, String forgrade, String forsection, String webschoolid) {
        EditText txtmsg = (EditText) screen.findViewById(R.id.txtPsMsgText);
        String msgdetails = txtmsg.getText().toString().trim();
        if (msgdetails.equals("")) {
            Toast.makeText(screen, "Please enter a message.", Toast.LENGTH_LONG).show();
            return;
        }
        String receiverid = "";
        if (replymsg != null) {
            receiverid = replymsg.getSenderId();
            receivername = replymsg.getSenderName();
            forgrade = replymsg.getForGrade();
            forsection = replymsg.getForSection();
        }
        // Closes the screen once the message is sent
        new LoginActivity.AsyncPostClass(screen, serverBaseUrl + "m/sc_sendpsmsg.php") {
            @Override
            void onReply(int success, String result) {
                if (success == 1) {
                    Toast.makeText(screen, "Message sent", Toast.LENGTH_SHORT).show();
                    screen.finish();
                } else {
                    Toast.makeText(screen, "Message not sent.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute("sendertype", sendertype, "senderid", senderid, "sendername", sendername, "receiverid", receiverid,
                "receivername", receivername, "forgrade", forgrade, "forsection", forsection, "msgdetails", msgdetails,
                "webschoolid", webschoolid, "webaction", "sendpsmsg");
    }
}
