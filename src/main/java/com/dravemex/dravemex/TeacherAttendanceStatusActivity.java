/*
 * Shows a summary of the attendance handed over by the previous screen and posts it to the server
 * when submitted. onCreate copies the session values and the extras into fields, and
 * btnTattnSubmit later posts them, so submitting depends on onCreate having run. A successful post
 * clears the task and opens a fresh home screen. A failed post leaves this screen open so the user
 * can try again.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.content.Intent;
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
    /**
     * Filled in onCreate; the one-per-line absentee list (at3) is only displayed, while the post
     * sends the colon-joined form (at4).
     */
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
        // The up arrow closes this screen and returns to whichever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnTattnSubmit(View v) {
        new LoginActivity.AsyncPostClass(this, serverBaseUrl + "m/sc_attnupdate.php") {
            @Override
            void onReply(int success, String result) {
                if (success == 1) {
                    Toast.makeText(TeacherAttendanceStatusActivity.this, "Attendance updated successfully", Toast.LENGTH_SHORT).show();
                    Intent clsintent = new Intent(TeacherAttendanceStatusActivity.this, SchoolMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the attendance screens from the
                    // back stack, so Back from the new home screen cannot return to them.
                    clsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(clsintent);
                    finish();
                } else {
                    // The values are still held in the fields, so pressing the button again
                    // repeats the same post.
                    Toast.makeText(TeacherAttendanceStatusActivity.this, "Failed to update attendance.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute("userid", myuserid, "webschoolid", webschoolid, "usergrade", mygrade, "usersection", mysection,
                "attndate", myatndate, "totalstd", totalstd, "presentstd", presentstd, "absentstd", absentstudents,
                "webaction", "updattendance");
    }
}
