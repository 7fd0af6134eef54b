package com.dravemex.dravemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the attendance taken in TeacherTakeAttendanceActivity (extras "sgt1" grade, "sc1" section,
 * "sc2" date, "at1" total, "at2" present, "at3" absentees one a line, "at4" absentees joined by
 * ":") and records it on the server.
 */
public class TeacherAttendanceStatusActivity extends Activity {

    SessionsMgmt session;
    String serverBaseUrl;
    private static String webschoolid, myuserid, mygrade, mysection, myatndate, totalstd, presentstd, absentstudents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance_status);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);

        Intent intent = getIntent();
        mygrade = intent.getStringExtra("sgt1");
        mysection = intent.getStringExtra("sc1");
        myatndate = intent.getStringExtra("sc2");
        totalstd = intent.getStringExtra("at1");
        presentstd = intent.getStringExtra("at2");
        absentstudents = intent.getStringExtra("at4");

        TextView txtstatus = (TextView) findViewById(R.id.txtTAtnStatus);
        txtstatus.setText("Class : " + mygrade + " " + mysection + "\nDate : " + myatndate + "\nTotal Student : " + totalstd
                + "\nPresent : " + presentstd + "\nAbsent :" + intent.getStringExtra("at3"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnTattnSubmit(View v) {
        new AsyncAttnUpdate(this).execute(myuserid, webschoolid, mygrade, mysection, myatndate, totalstd, presentstd,
                absentstudents, "updattendance");
    }

    private class AsyncAttnUpdate extends AsyncTask<String, Void, String> {

        ProgressDialog loading;
        Context context;

        AsyncAttnUpdate(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            return LoginActivity.postForm(serverBaseUrl + "m/sc_attnupdate.php", "userid", params[0],
                    "webschoolid", params[1], "usergrade", params[2], "usersection", params[3], "attndate", params[4],
                    "totalstd", params[5], "presentstd", params[6], "absentstd", params[7], "webaction", params[8]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(TeacherAttendanceStatusActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            loading.dismiss();
            if (result.equals("")) {
                Toast.makeText(TeacherAttendanceStatusActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
            } else if (AppUsersActivity.returnParsedJsonObject(result) == 1) {
                Toast.makeText(TeacherAttendanceStatusActivity.this, "Attendance updated successfully", Toast.LENGTH_SHORT).show();
                Intent clsintent = new Intent(TeacherAttendanceStatusActivity.this, SchoolMainActivity.class);
                clsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(clsintent);
                finish();
            } else {
                Toast.makeText(TeacherAttendanceStatusActivity.this, "Failed to update attendance.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
