/*
 * Builds the home screen for the logged-in user. onCreate copies the session's stored values into
 * fields, fills in the school and user names, and shows the attendance and bus buttons according
 * to user type. It then posts a request for new subjects, and the reply is stored through
 * ScDbHelper. Most button handlers only start another screen. btnExamResults instead posts for the
 * school's exam sessions and offers them in a dialog that opens GraphMainActivity. The handlers
 * that post or branch read the fields set in onCreate, so they rely on onCreate having passed the
 * login check.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher and home screen: the school and user, and a button for each screen. With nobody
 * logged in it opens the school search instead.
 */
public class SchoolMainActivity extends Activity {

    /**
     * Key of the array that holds the subjects in the view_subjects reply.
     */
    private static final String TAG_SUBJECTLIST = "webviewsubjects";

    /**
     * Local store, read for the last stored subject id and written once for each subject in the
     * reply.
     */
    protected ScDbHelper db;
    SessionsMgmt session;

    /**
     * Copied from the session in onCreate and posted with the requests; myusertype is parsed as a
     * number in onCreate and compared as a string in btnMessages.
     */
    private String serverBaseUrl, webschoolid, myuserid, myusertype, mygrade, mysection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionsMgmt(getApplicationContext());

        if (!session.isLoggedIn()) {
            // logoutUser opens the school search.
            session.logoutUser();
            // Finishing and returning before setContentView stops the rest of onCreate, which
            // needs the stored user, from running without a session.
            finish();
            return;
        }

        setContentView(R.layout.activity_school_main);

        db = new ScDbHelper(this);

        // Each value is read with a null default, so a key missing from the preferences yields
        // null here.
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);
        myusertype = session.pref.getString("usertype", null);
        mygrade = session.pref.getString("stdgrade", null);
        mysection = session.pref.getString("stdsection", null);

        TextView txtschoolname = (TextView) findViewById(R.id.txtMainSchoolName);
        TextView txtusername = (TextView) findViewById(R.id.txtMainUserName);
        txtschoolname.setText(session.pref.getString("schoolname", null));
        txtusername.setText(session.pref.getString("name", null));

        // Admins (2) and teachers (3) take attendance; admins track the buses.
        int usertype = Integer.valueOf(myusertype);
        if (usertype == 2 || usertype == 3) {
            findViewById(R.id.btnMainAttendance).setVisibility(View.VISIBLE);
        }
        if (usertype == 2) {
            findViewById(R.id.btnMainTrackBus).setVisibility(View.VISIBLE);
        }

        // Only subjects newer than the last stored one are fetched.
        String lastsubid = String.valueOf(db.getLastSubjetID(myuserid, webschoolid));
        String webAction = "viewsubjects";

        // A parent's (type 5) subjects are those of his grade and section, other users' those they teach.
        new LoginActivity.AsyncPostClass(SchoolMainActivity.this, serverBaseUrl + "m/view_subjects.php") {
            @Override
            void onReply(int success, String result) {
                // Only a success value of 1 stores anything; any other reply is dropped without a
                // message and the stored subjects stay as they were.
                if (success == 1) {
                    returnParsedJsonSubjectList(result);
                }
            }
        }.execute("userid", myuserid, "usertype", myusertype, "usergrade", mygrade, "usersection", mysection,
                "lastsubid", lastsubid, "webschoolid", webschoolid, "webaction", webAction);
    }

    /**
     * Each button handler ignores its View argument, so it may be called with null.
     */
    public void btnNotices(View v) {
        startActivity(new Intent(this, SchoolAllNotifications.class));
    }

    public void btnHomework(View v) {
        startActivity(new Intent(this, HomeWorkActivity.class));
    }

    public void btnEvents(View v) {
        startActivity(new Intent(this, UpcomingEventsActivity.class));
    }

    public void btnSharedPics(View v) {
        startActivity(new Intent(this, ViewSharedPicsActivity.class));
    }

    public void btnMessages(View v) {
        // Admins (usertype "2") get their own message screen; every other user type gets the
        // parent and staff message list.
        if (myusertype.equals("2")) {
            startActivity(new Intent(this, AdminMsgActivity.class));
        } else {
            startActivity(new Intent(this, PSmessageslistActivity.class));
        }
    }

    public void btnExamResults(View v) {
        // Unlike the other buttons, this one asks the server first and opens nothing until the
        // reply arrives.
        new LoginActivity.AsyncPostClass(SchoolMainActivity.this, serverBaseUrl + "m/view_examsessions.php") {
            @Override
            void onReply(int success, String result) {
                if (success == 1) {
                    returnParsedJsonExamSessions(result);
                } else {
                    // Any reply other than success gives this toast and starts no screen.
                    Toast.makeText(SchoolMainActivity.this, "No exam results found.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("webschoolid", webschoolid, "myuserid", myuserid, "webaction", "viewexamsessions");
    }

    public void btnAppUsers(View v) {
        startActivity(new Intent(this, AppUsersActivity.class));
    }

    public void btnTakeAttendance(View v) {
        startActivity(new Intent(this, TeacherTakeAttendanceActivity.class));
    }

    public void btnTrackBus(View v) {
        startActivity(new Intent(this, AdminTrackBusActivity.class));
    }

    /**
     * Stores each subject of the reply for this user and school (ScDbHelper.addSubjectNames).
     */
    private void returnParsedJsonSubjectList(String result) {
        // A malformed reply or a missing key is printed and ignored; subjects stored before the
        // failing entry stay stored.
        try {
            JSONArray subjectlist = new JSONObject(result).getJSONArray(TAG_SUBJECTLIST);

            for (int i = 0; i < subjectlist.length(); i++) {
                JSONObject c = subjectlist.getJSONObject(i);

                // Item3s and Item4s hold the current user and school rather than reply fields,
                // which ties each stored subject to this account.
                GlobalData task = new GlobalData();
                task.setWebId(Integer.valueOf(c.getString("webid")));
                task.setItem1s(c.getString("subjectname"));
                task.setItem2s(c.getString("grade"));
                task.setItem3s(myuserid);
                task.setItem4s(webschoolid);
                db.addSubjectNames(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the school's exam sessions; the one picked opens GraphMainActivity with its name, start
     * date and the action its tabs post.
     */
    private void returnParsedJsonExamSessions(String result){
        try {
            JSONArray examlist = new JSONObject(result).getJSONArray("webexamsessions");
            // The three arrays share one index, so the position the dialog reports selects the
            // matching name and date.
            final String[] esnames = new String[examlist.length()];
            final String[] esdates = new String[examlist.length()];
            String[] items = new String[examlist.length()];
            for (int i = 0; i < examlist.length(); i++) {
                JSONObject c = examlist.getJSONObject(i);
                esnames[i] = c.getString("examname");
                esdates[i] = c.getString("startdate");
                // A session named Term 1 starting 2024-09-16 is listed as "Term 1 (2024-09-16)".
                items[i] = esnames[i] + " (" + esdates[i] + ")";
            }
            AlertDialog.Builder buildergrp = new AlertDialog.Builder(SchoolMainActivity.this);
            buildergrp.setTitle("Exam Results");
            buildergrp.setItems(items, new DialogInterface.OnClickListener() {
                // i is the position of the tapped entry in items.
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent graphintent = new Intent(SchoolMainActivity.this, GraphMainActivity.class);
                    graphintent.putExtra(GraphMainActivity.EXTRA_ESNAME, esnames[i]);
                    graphintent.putExtra(GraphMainActivity.EXTRA_EXAMSTARTDATE, esdates[i]);
                    // The action is fixed; the session name and start date are what select the
                    // exam.
                    graphintent.putExtra(GraphMainActivity.EXTRA_ACTION, "viewexammarks");
                    startActivity(graphintent);
                }
            });
            // Cancel only closes the dialog and starts nothing.
            buildergrp.setNegativeButton("Cancel", null);
            buildergrp.create().show();
        } catch (JSONException e) {
            // A bad reply shows neither a dialog nor a toast.
            e.printStackTrace();
        }
    }
}
