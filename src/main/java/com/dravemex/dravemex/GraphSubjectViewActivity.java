/*
 * Lists the logged-in student's marks for one exam, one row per subject. GraphViewActivity shows
 * the same rows with a bar each. onCreate takes the exam name, start date and server action from
 * the intent extras and posts them with the session's school and user ids. returnParsedJsonMarks
 * turns each entry of the "webexammarks" reply into a GlobalData holding the subject, a "marks /
 * max" text and both numbers as ints. MyAdapterTM draws every row from those values. The showBars
 * flag, which a subclass must set before onCreate runs, decides whether the bar is visible.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Marks Obtained" tab of GraphMainActivity: the logged-in student's marks in one exam session,
 * a row a subject. GraphViewActivity fetches and lists them here too, with a bar each.
 */
public class GraphSubjectViewActivity extends Activity {

    /**
     * esName, examstartDate and graphaction come from the extras set by GraphMainActivity.
     * graphaction is sent as "webaction", so the caller chooses the server action.
     */
    String serverBaseUrl, webschoolid, myuserid, esName, examstartDate, graphaction;
    SessionsMgmt session;
    MyAdapterTM adapt;
    JSONArray markslist = null;
    // Set by GraphViewActivity, whose rows show the marks as a bar.
    boolean showBars = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both this screen and GraphViewActivity use this layout; only showBars tells them apart.
        setContentView(R.layout.activity_graph_view);

        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);

        // Assumes the extras are present; every value below is read from them.
        Bundle extras = getIntent().getExtras();
        esName = extras.getString(GraphMainActivity.EXTRA_ESNAME);
        examstartDate = extras.getString(GraphMainActivity.EXTRA_EXAMSTARTDATE);
        graphaction = extras.getString(GraphMainActivity.EXTRA_ACTION);

        new LoginActivity.AsyncPostClass(this, serverBaseUrl + "m/view_exammarks.php") {
            @Override
            void onReply(int success, String result) {
                // Code 0 gives a Toast, 1 fills the list, and any other code leaves the screen
                // empty without a message.
                if (success == 0) {
                    Toast.makeText(GraphSubjectViewActivity.this, "No data found.", Toast.LENGTH_SHORT).show();
                } else if (success == 1) {
                    returnParsedJsonMarks(result);
                }
            }
        }.execute("webschoolid", webschoolid, "myuserid", myuserid, "examname", esName, "startdate", examstartDate,
                "webaction", graphaction);
    }

    private void returnParsedJsonMarks(String result){
        List<GlobalData> marksWebList = new ArrayList<GlobalData>();
        try {
            JSONObject resultObject = new JSONObject(result);
            markslist = resultObject.getJSONArray("webexammarks");
            for (int i = 0; i < markslist.length(); i++) {
                JSONObject c = markslist.getJSONObject(i);
                GlobalData task = new GlobalData();
                task.setItem1s(c.getString("subject"));
                // For example, marks "45" and maxmarks "50" give the text "45 / 50".
                task.setItem2s(c.getString("marks") + " / " + c.getString("maxmarks"));
                // The same strings parsed to ints (45 and 50) drive the bar's progress and
                // maximum.
                task.setItem6i(Integer.valueOf(c.getString("marks")));
                task.setItem7i(Integer.valueOf(c.getString("maxmarks")));
                marksWebList.add(task);
            }
            adapt = new MyAdapterTM(this, R.layout.inner_graph_marks, marksWebList);
            ListView listTask = (ListView) findViewById(R.id.listGraphMarks);
            listTask.setAdapter(adapt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class MyAdapterTM extends ArrayAdapter<GlobalData> {
        /**
         * Holds the same list handed to super, so taskList.get(position) is the row's item.
         */
        List<GlobalData> taskList = new ArrayList<GlobalData>();
        int layoutResourceId;
        Context context;

        public MyAdapterTM(Context context, int layoutResourceId, List<GlobalData> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.taskList = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inner_graph_marks, parent, false);
            }
            TextView txtsubject = (TextView) convertView.findViewById(R.id.txtGraphSubject);
            TextView txtmarks = (TextView) convertView.findViewById(R.id.txtGraphMarks);
            ProgressBar barmarks = (ProgressBar) convertView.findViewById(R.id.barGraphMarks);

            GlobalData current = taskList.get(position);
            txtsubject.setText(current.getItem1s());
            txtmarks.setText(current.getItem2s());
            // The maximum is set before the progress because ProgressBar clamps progress to its
            // current maximum (100 by default). Marks of 120 out of 150 set in the other order
            // would first be clamped to 100. With max 50 and progress 45, the bar is 90% full.
            barmarks.setMax(current.getItem7i());
            barmarks.setProgress(current.getItem6i());
            // Rows always carry the bar's values, and it is hidden unless showBars was set before
            // onCreate.
            barmarks.setVisibility(showBars ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
