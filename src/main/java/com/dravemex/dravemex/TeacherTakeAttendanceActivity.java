/*
 * Lets a teacher load the student list for a chosen grade, section and date, mark who is present,
 * and pass the result on. A button handler clears the list and starts AsyncDataViewClass, which
 * POSTs the selections to the server. Its JSON reply becomes GlobalData rows shown by MyAdapterTM,
 * each with a checkbox. Ticking a box flips that row between "YES" and "NO" and changes the shared
 * present count. The done handler gathers the "NO" names as absent students and opens
 * TeacherAttendanceStatusActivity. The list must be loaded first; until then totalstdcount is 0
 * and the done handler only shows a toast.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that loads a class list from the server and records attendance ticks in memory until they
 * are handed on.
 */
public class TeacherTakeAttendanceActivity extends Activity {

    // Defining database related components
    protected ScDbHelper db;

    // Defining session related components
    SessionsMgmt session;

    /**
     * JSON keys read from the server reply: the integer status flag and the array of student
     * objects.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NOTIFICATIONLIST = "webviewnotificationlist";
    /**
     * Static request values shared by onCreate, the load and done handlers, and the background
     * task.
     */
    private static String webschoolid;
    private static String webAction;
    private static String webcunqid;
    private static String myusertype;
    private static String myuserid;
    private static String myusername;
    private static String mygrade;
    private static String mysection;
    private static String myatndate;
    private static String absentstudents;

    /**
     * Running counts: totalstdcount grows by one per parsed student, and stdpresent moves up or
     * down with each checkbox click.
     */
    private static int stdpresent;
    private static int totalstdcount;

    String serverBaseUrl;
    MyAdapterTM adapt;

    CheckBox chk;
    Spinner secname;
    Spinner gradenum;
    TextView txttotalstd;
    TextView txtstdpresent;

    JSONArray notificationlist = null;

    List<GlobalData> list;

    private Calendar cal;
    private int day;
    private int month;
    private int year;

    private EditText txtAttndate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_take_attendance);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Getting database instance
        db = new ScDbHelper(this);
        // Session class instance
        session = new SessionsMgmt(getApplicationContext());
        // Prefix joined directly to "m/view_attnstdlist.php" in doInBackground, with no separator
        // added between them.
        serverBaseUrl = session.pref.getString("baseurl",null);

        //Set value from saved session
        webschoolid = session.pref.getString("schoolid",null);
        myusertype = session.pref.getString("usertype",null);
        myuserid = session.pref.getString("userid",null);
        myusername = session.pref.getString("name",null);
        totalstdcount = 0;
        stdpresent = 0;

        // Read once here and used as the date picker's starting value; picking a date later does
        // not change them.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        txtAttndate = (EditText)findViewById(R.id.txtTatnDate);
        txttotalstd = (TextView)findViewById(R.id.txtTAtnStdTotal);
        txtstdpresent = (TextView)findViewById(R.id.txtTAtnStdPresent);

        String[] gradenumber = getResources().getStringArray(R.array.gradelist_array);
        String[] sectionname = getResources().getStringArray(R.array.sectionlist_array);

        gradenum = (Spinner) findViewById(R.id.SpTatnGrade);
        ArrayAdapter gradeadapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item, gradenumber);
        gradeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradenum.setAdapter(gradeadapter);

        secname = (Spinner) findViewById(R.id.SpTatnSection);
        ArrayAdapter secadapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item, sectionname);
        secadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secname.setAdapter(secadapter);

        // The default text is zero padded, so day 5 of month index 2 shows as "05-03-" plus the
        // year. The picker listener writes "5-3-" plus the year instead.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());
        txtAttndate.setText(currentDate);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_close) {
            finish();
        }

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler; both counts restart at zero because the
     * parser adds onto totalstdcount.
     */
    public void getTattnStdList(View v){
        // Counts start over for each freshly loaded list
        totalstdcount = 0;
        stdpresent = 0;
        // Swaps in a one-row blank list so the previous class is not shown while the request runs.
        clearTtList();
        webTtDetails();
    }

    public void webTtDetails(){
        // The argument order given to execute must match the params indexes 0 to 5 that
        // doInBackground encodes.
        webAction = "viewattnstdlist";
        mygrade = gradenum.getSelectedItem().toString();
        mysection = secname.getSelectedItem().toString();
        myatndate = txtAttndate.getText().toString();
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(webschoolid, myusertype, mygrade, mysection, myatndate, webAction);
    }

    /**
     * Returns the "success" integer. Returns 0 if the text is not valid JSON or has no such key,
     * because getInt throws JSONException, which is caught here.
     */
    private int returnParsedJsonObject(String result){
        int returnedResult = 0;
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt(TAG_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnedResult;
    }

    /**
     * Builds one row per element of the student array, storing the "stdname" value.
     */
    private void returnParsedJsonUserList(String result){
        JSONObject resultObject = null;
        List<GlobalData> ttWebList = new ArrayList<GlobalData>();
        try {
            resultObject = new JSONObject(result);
            notificationlist = resultObject.getJSONArray(TAG_NOTIFICATIONLIST);

            for (int i = 0; i < notificationlist.length(); i++) {
                JSONObject c = notificationlist.getJSONObject(i);
                totalstdcount = totalstdcount + 1;
                // Storing each json item in variable
                String atnstdname = c.getString("stdname");

                //Setting Task details
                GlobalData task = new GlobalData();
                // Each student starts unticked with id 0 and "NO", so anyone the teacher never
                // ticks is counted as absent.
                task.setId(0);
                task.setItem1s(atnstdname);
                task.setItem2s("NO");
                ttWebList.add(task);

            }

            // Set after the loop so it shows the final count; a JSONException mid-loop skips this
            // and the adapter swap.
            txttotalstd.setText("Total Student : "+totalstdcount);
            adapt = new MyAdapterTM(TeacherTakeAttendanceActivity.this, R.layout.inner_attn_list, ttWebList);
            ListView listTask = (ListView)findViewById(R.id.listTantList);
            listTask.setAdapter(adapt);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearTtList(){
        // The placeholder row has empty text fields, giving the ListView something to show between
        // loads.
        List<GlobalData> ttWebList = new ArrayList<GlobalData>();

        GlobalData task = new GlobalData();
        task.setItem1s("");
        task.setItem2s("");
        task.setItem3s("");
        ttWebList.add(task);

        adapt = new MyAdapterTM(TeacherTakeAttendanceActivity.this, R.layout.inner_attn_list, ttWebList);
        ListView listTask = (ListView)findViewById(R.id.listTantList);
        listTask.setAdapter(adapt);
    }

    public void attnDate(View v){
        // The id 0 is the only one onCreateDialog turns into a date picker.
        showDialog(0);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        if(id==0){
            return new DatePickerDialog(this,datePickerListener,year,month,day);
        }
        // Any other dialog id gets no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // DatePicker months are zero based, so selectedMonth 0 becomes 1 in the text.
            txtAttndate.setText(selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear);
        }
    };

    public void getTattnStdDone(View v){
        // Cleared on each press so earlier submissions do not leak into this one.
        absentstudents = "";
        // Covers both no list loaded yet and a failed load, which sets totalstdcount back to 0.
        if(totalstdcount <1){
            Toast.makeText(this, "Nothing to update.", Toast.LENGTH_LONG).show();
        }else {
            StringBuffer responseText = new StringBuffer();
            // Reads the adapter's own list, whose GlobalData objects the checkbox listener has
            // changed in place.
            List<GlobalData> studentList = adapt.taskList;
            for (int i = 0; i < studentList.size(); i++) {
                GlobalData stdabsentlist = studentList.get(i);
                // Rows still marked "NO" are absent. For absent students A and B, responseText
                // becomes "\nA\nB" and absentstudents becomes "A:B".
                if (stdabsentlist.getItem2s().equals("NO")) {
                    responseText.append("\n" + stdabsentlist.getItem1s());
                    if (absentstudents.equals("")){
                        absentstudents = stdabsentlist.getItem1s();
                    }else{
                        absentstudents = absentstudents +":"+ stdabsentlist.getItem1s();
                    }
                }
            }
            // The spinners and date are read again at submit time, so changing them after loading
            // sends the new values with the old list.
            mygrade = gradenum.getSelectedItem().toString();
            mysection = secname.getSelectedItem().toString();
            myatndate = txtAttndate.getText().toString();
            // The extras carry grade, section, date, the two counts as strings, the newline list
            // and the colon-joined absent names.
            Intent intent = new Intent(this, TeacherAttendanceStatusActivity.class);
            intent.putExtra("sgt1", mygrade);
            intent.putExtra("sc1", mysection);
            intent.putExtra("sc2", myatndate);
            intent.putExtra("at1", String.valueOf(totalstdcount));
            intent.putExtra("at2", String.valueOf(stdpresent));
            intent.putExtra("at3", String.valueOf(responseText));
            intent.putExtra("at4", absentstudents);
            startActivity(intent);
        }
    }

    // Background AsyncTask Class to fetch the student list for attendance from server
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {

        ProgressDialog loading;
        Context context;

        AsyncDataViewClass(Context ctx){
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            // Single endpoint; every request goes to the same path under serverBaseUrl.
            String sacurl = serverBaseUrl+"m/view_attnstdlist.php";
            try {
                URL url = new URL(sacurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Form-encoded body with six fields in the fixed order school id, user type,
                // grade, section, date and action.
                String post_data = URLEncoder.encode("webschoolid", "UTF-8")+"="+URLEncoder.encode(params[0],"UTF-8")+"&"
                        +URLEncoder.encode("usertype", "UTF-8")+"="+URLEncoder.encode(params[1],"UTF-8")+"&"
                        +URLEncoder.encode("usergrade", "UTF-8")+"="+URLEncoder.encode(params[2],"UTF-8")+"&"
                        +URLEncoder.encode("usersection", "UTF-8")+"="+URLEncoder.encode(params[3],"UTF-8")+"&"
                        +URLEncoder.encode("attndate", "UTF-8")+"="+URLEncoder.encode(params[4],"UTF-8")+"&"
                        +URLEncoder.encode("webaction", "UTF-8")+"="+URLEncoder.encode(params[5],"UTF-8");
                // The request body must be written and closed before getInputStream is called,
                // which sends the request and reads the reply.
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String line = "";
                // readLine drops line breaks, so a multi-line JSON reply is joined into one
                // string, which JSON parsing still accepts.
                while((line = bufferedReader.readLine())!=null){
                    result+=line;
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the dialog cancelable by the user; it is dismissed on every
            // path in onPostExecute.
            loading = ProgressDialog.show(TeacherTakeAttendanceActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            // An empty result is treated as a failed connection, and no list is built.
            if(result.equals("") || result == null){
                Toast.makeText(TeacherTakeAttendanceActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }
            int jsonResult = returnParsedJsonObject(result);
            // A 0 covers both an explicit failure flag and a reply that would not parse. Resetting
            // the count makes the done handler refuse to submit.
            if(jsonResult == 0){
                Toast.makeText(TeacherTakeAttendanceActivity.this, "Student details not available.", Toast.LENGTH_SHORT).show();
                totalstdcount = 0;
                loading.dismiss();
                return;
            }

            // Only 1 builds the list; any other value just closes the progress dialog.
            if (jsonResult == 1){
                returnParsedJsonUserList(result);
            }

            loading.dismiss();
        }
    }

    /**
     * Row adapter whose checkbox clicks write straight into the GlobalData objects it shows.
     */
    private class MyAdapterTM extends ArrayAdapter<GlobalData> {

        int layoutResourceId;
        Context context;
        /**
         * Holds the same list passed to super, which lets getTattnStdDone read the ticked state
         * from adapt.taskList.
         */
        List<GlobalData> taskList = new ArrayList<GlobalData>();

        public MyAdapterTM(Context context, int layoutResourceId, List<GlobalData> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.taskList = objects;
            this.context = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate the row layout when no view is recycled
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inner_attn_list, parent, false);
            }

            // chk is an activity field overwritten on each getView call, so it refers to whichever
            // row was bound last.
            chk = (CheckBox) convertView.findViewById(R.id.chkStdPresent);
            convertView.setTag(chk);

            TextView stdname = (TextView)convertView.findViewById(R.id.txtAttnStdname);

            // The listener finds its row through the checkbox tag rather than the position.
            // Ticking sets id 1 and "YES" and adds one to stdpresent; unticking reverses this.
            // Ticking two rows and then unticking one shows "Present : 1".
            chk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    GlobalData changeTask = (GlobalData) cb.getTag();
                    changeTask.setId(cb.isChecked() ? 1 : 0);

                    if(cb.isChecked()){
                        stdpresent = stdpresent +1;
                        changeTask.setItem2s("YES");
                    }else{
                        stdpresent = stdpresent -1;
                        changeTask.setItem2s("NO");
                    }

                    txtstdpresent.setText("Present : "+stdpresent );
                }
            });

            GlobalData current = taskList.get(position);
            stdname.setText(current.getItem1s());
            // The checked state comes from the stored id, so a recycled view does not carry over
            // the previous row's tick.
            chk.setChecked(current.getId() == 1);
            // Links the checkbox to this position's data, which the click listener reads and
            // changes.
            chk.setTag(current);

            return convertView;
        }
    }
}
