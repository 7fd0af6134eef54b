/*
 * Lists the accounts stored in the local appusers table and lets the user switch to one, delete
 * one or add one. Tapping a row for a different user posts that row's id and stored password to
 * the server's session check. On success, the outgoing user's view times are saved, the chosen row
 * is loaded into a new login session and the main screen restarts as a fresh task. Adding posts
 * the credentials and Firebase token to the login check, stores the returned user through
 * storeAppUser and rebuilds the list. The session fields are static and are overwritten on a
 * switch, and the adapter marks the account whose name equals myusername.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUsersActivity extends Activity {

    /**
     * Key of the JSON array in a login-check response that holds user objects; only its first
     * element is ever read.
     */
    private static final  String TAG_USERLIST = "webviewnotificationlist";

    /**
     * Set by the row tap and the delete button, then read later by the dialog and async callbacks
     * after those handlers have returned, which is why they are fields rather than locals.
     */
    private String appuserid,appuserpass;
    protected String enteredUserID;
    private String serverBaseUrl;
    /**
     * Filled from the selected appusers row during a switch and handed to createLoginSession for
     * the incoming user.
     */
    private String myregno,webnotestime,webhwtime,webmsgtime,webgaltime,weblinktime;
    /**
     * The signed-in user's per-section view times, loaded from preferences in onCreate; on a
     * switch they are written back to that user's row so they are kept for the next time he is
     * selected.
     */
    private String cunotestime,cuhwtime,cumsgtime,cugaltime,culinktime;
    private EditText txtusername, txtpassword;
    /**
     * Static, so the values outlive this instance; onCreate reloads them from preferences, and a
     * successful switch overwrites them with the selected row's columns.
     */
    private static String myschoolname,myschoolid,myusertype, myusername, weblastlogintime,myuserid,myaccesslevel,mygrade,mysection,myfoldername;
    /**
     * Row marker images: index 0 marks the active account, index 1 every other row.
     */
    Integer[] imgid = {R.drawable.ic_checked,R.drawable.attach_blank};


    protected ScDbHelper db;
    SessionsMgmt session;
    List<GlobalData> list;

    JSONArray webuserlist = null;

    /**
     * myauthkey takes the selected row's password during a switch; currentdateTime is filled by
     * setViewTime.
     */
    private String myauthkey,currentdateTime;

    /**
     * Set from "prstatus" of the last added user; a positive value opens the change-password
     * screen once the add completes.
     */
    private int pstatus;

    AppUsersActivity.MyAdapterTM adapt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_users);

        getActionBar().setDisplayHomeAsUpEnabled(true);


        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());

        // Both async tasks append "m/..." to this value directly, so it has to end with a path
        // separator for the script URLs to form.
        serverBaseUrl = session.pref.getString("baseurl",null);

        myschoolname = session.pref.getString("schoolname",null);
        myschoolid = session.pref.getString("schoolid",null);
        myusertype = session.pref.getString("usertype",null);
        myuserid = session.pref.getString("userid", null);
        myusername = session.pref.getString("name", null);
        mygrade = session.pref.getString("stdgrade",null);
        mysection = session.pref.getString("stdsection", null);
        myaccesslevel = session.pref.getString("saccesslevel",null);
        myfoldername = session.pref.getString("sfoldername",null);

        // Snapshot of the active user's view times, kept until a switch writes them back to his
        // appusers row.
        cunotestime = session.pref.getString("notc",null);
        cuhwtime = session.pref.getString("hwc",null);
        cumsgtime = session.pref.getString("msgc",null);
        cugaltime = session.pref.getString("galc",null);
        culinktime = session.pref.getString("linkc",null);



        ListView appuserlist = (ListView)findViewById(R.id.listAppUsers);
        // The tap listener is attached before the first fill, so rows are switchable as soon as
        // they appear.
        appuserlist.setOnItemClickListener(viewAppUserListener);

        refreshList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The action bar add item opens a separate search screen instead of this activity's
        // dialog.
        if (id == R.id.action_add_app_user)
        {
            Intent intent = new Intent(this, AddAppUserSearchScActivity.class);
            startActivity(intent);
        }

        if (id == R.id.action_close)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Click handler taking the tapped View; it only rebuilds the list from the database.
     */
    public void btnRefreshAppuser(View v)
    {
        refreshList();
    }

    /**
     * Re-reads all stored users and rebuilds the list; unlike refreshListAfterDelete it does not log
     * out when the list is empty.
     */
    public void refreshList()
    {
        list = db.getAllAppUsers();
        adapt = new AppUsersActivity.MyAdapterTM(this, R.layout.app_users_inner_layout, list);
        ListView listTask = (ListView) findViewById(R.id.listAppUsers);
        listTask.setAdapter(adapt);
    }

    /**
     * Delete button inside a list row. The row is found as the button's parent, and its id and
     * name text views give the user to delete. After YES, the row is removed; if it was the
     * signed-in user, the session is switched away and the screen closes.
     */
    public void btnDelAppUser(View view)
    {
        AlertDialog.Builder alert = null;

        //get the id of appuser
        View v = (View) view.getParent();

        TextView txtappuserid = (TextView) v.findViewById(R.id.txtAppUserid);
        appuserid = txtappuserid.getText().toString();

        TextView txtappdelname = (TextView)v.findViewById(R.id.txtAppUserName);
        String appusername = txtappdelname.getText().toString();

        alert = new AlertDialog.Builder(this);
        alert.setTitle("Alert!!");
        alert.setMessage("Are you sure to delete " + appusername);
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                db.delAppUser(appuserid);
                // Comparison is by id against the session user, so only deleting the active
                // account clears the session.
                if(appuserid.equals(myuserid))
                {
                    session.switchUser();
                    finish();
                }
                // Rebuilt through the variant that logs out when no stored users remain.
                refreshListAfterDelete();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Row tap handler; the id and password come from text views the adapter filled, not from the
     * list data.
     */
    AdapterView.OnItemClickListener viewAppUserListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            TextView txtappuserid = (TextView)view.findViewById(R.id.txtAppUserid);

            // switching only happens when another user is selected
            if (!myuserid.equals(txtappuserid.getText().toString()))
            {

                TextView txtapppass = (TextView)view.findViewById(R.id.txtAppPass);


                appuserid = txtappuserid.getText().toString();
                appuserpass = txtapppass.getText().toString();

                String scwebaction = "verifysession";

                AsyncDataSessionVerify asyncRequestObject = new AsyncDataSessionVerify(AppUsersActivity.this);
                // Argument order must match the POST fields built in AsyncDataSessionVerify:
                // userid, password, webschoolid, scaction.
                asyncRequestObject.execute(appuserid, appuserpass, myschoolid, scwebaction);
            }

        }
    };


    /**
     * Same rebuild as refreshList, except that an empty table ends the session through logoutUser
     * and closes the screen.
     */
    public void refreshListAfterDelete()

    {
        list = db.getAllAppUsers();

        if (list.isEmpty())
        {
            session.logoutUser();
            finish();

        }

        adapt = new AppUsersActivity.MyAdapterTM(this, R.layout.app_users_inner_layout, list);
        ListView listTask = (ListView) findViewById(R.id.listAppUsers);
        listTask.setAdapter(adapt);

    }

    /**
     * Stamps currentdateTime with the device clock in yyyy-MM-dd HH:mm:ss form, which is what the
     * switch writes as the outgoing user's lastlogin.
     */
    public void setViewTime()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentdateTime = df.format(c.getTime());
    }

    /**
     * Dialog-based add. The typed id is kept in enteredUserID because returnParsedJsonUserData
     * later uses it as the userid of the stored row, not an id from the response.
     */
    public void btnAddAppUser()
    {

        View subView = LayoutInflater.from(this).inflate(R.layout.layout_dlg_appuser,null);
        txtusername = (EditText)subView.findViewById(R.id.dlgAddUsername);
        txtpassword = (EditText)subView.findViewById(R.id.dlgAddpassword);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Add user");
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("Add", new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                enteredUserID = txtusername.getText().toString();
                String getpassword = txtpassword.getText().toString();
                String sacgcmid = FirebaseInstanceId.getInstance().getToken();
                String scwebaction = "loginck";

                AsyncDataClass asyncRequestObject = new AsyncDataClass(AppUsersActivity.this);
                // Argument order must match AsyncDataClass's POST fields: userid, password,
                // sacgglid, scaction.
                asyncRequestObject.execute(enteredUserID,getpassword,sacgcmid,scwebaction);

            }
        });



        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.show();


    }



    /**
     * Returns the integer "success" field of a JSON response, or 0 when the text is not a JSON
     * object or lacks that key. For example, {"success":1} gives 1, while an HTML error page gives
     * 0 and takes the same branch as a rejected login or session.
     */
    static int returnParsedJsonObject(String result)
    {
        int returnedResult = 0;

        JSONObject resultObject = null;

        try
        {
            resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt("success");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return returnedResult;
    }

    /**
     * Parses a successful login-check response, stores its first user and sets pstatus. With an
     * empty array nothing is stored and pstatus keeps its previous value. Any JSONException,
     * including one thrown inside storeAppUser for a missing field, is only printed, so neither a
     * row nor a toast appears.
     */
    private void returnParsedJsonUserData(String result)
    {
        String webusername;
        JSONObject user;

        try {
            JSONObject resultObject = new JSONObject(result);

            webuserlist = resultObject.getJSONArray(TAG_USERLIST);


            if (webuserlist.length() > 0)
            {


                user = webuserlist.getJSONObject(0);

                // Read before storing, so the post-add check in AsyncDataClass sees this user's
                // value.
                pstatus = Integer.valueOf(user.getString("prstatus"));
                webusername = storeAppUser(db, serverBaseUrl, enteredUserID, user);
                Toast.makeText(AppUsersActivity.this,"Added "+webusername, Toast.LENGTH_LONG).show();

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user of a successful login check as the local appusers row of enteredUserID
     * (replacing any row with that id) and returns his name. Shared by this screen, LoginActivity and
     * AddAppUserLoginActivity.
     */
    static String storeAppUser(ScDbHelper db, String serverBaseUrl, String enteredUserID, JSONObject user) throws JSONException
    {
        String webusertype, webschoolid,webusergrade,webusersection,webusername,webstdregno,webschoolname,webauthcode,weblastlogin,webaccesslevel,webfoldername;

        // All fields are read before anything is deleted, so a response missing any key throws
        // here and leaves the existing row untouched.
        webusertype = user.getString("usertype");
        webschoolid = user.getString("sconnectid");
        webusergrade = user.getString("stdgrade");
        webusersection = user.getString("stdsection");
        webusername = user.getString("name");
        webstdregno = user.getString("stdregno");
        webschoolname = user.getString("schoolname");
        webauthcode = user.getString("scauthcode");
        weblastlogin = user.getString("lastlogin");
        webaccesslevel = user.getString("saccesstype");
        webfoldername = user.getString("foldername");


        db.delAppUser(enteredUserID);

        SQLiteDatabase db1 = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("serverurl",serverBaseUrl);
        values.put("userid",enteredUserID);
        // The password column receives the server's scauthcode, not the password the user typed; a
        // later row tap sends this value to the session check.
        values.put("password",webauthcode);
        values.put("name",webusername);
        values.put("studentregno",webstdregno);
        values.put("usertype",webusertype);
        values.put("stdgrade",webusergrade);
        values.put("stdsection",webusersection);
        values.put("schoolid",webschoolid);
        values.put("schoolname",webschoolname);

        values.put("accesslevel",webaccesslevel);
        values.put("foldername",webfoldername);

        // All five per-section view times start at the server's last-login value.
        values.put("lastlogin",weblastlogin);
        values.put("notestime",weblastlogin);
        values.put("hwtime",weblastlogin);
        values.put("msgtime",weblastlogin);
        values.put("galtime",weblastlogin);
        values.put("linktime",weblastlogin);

        db1.insert("appusers", null, values);

        db1.close();
        return webusername;
    }

    /**
     * Adapter over the GlobalData rows from getAllAppUsers; each row shows the user and carries
     * the id and password that the tap and delete handlers read back.
     */
    private class MyAdapterTM extends ArrayAdapter<GlobalData>
    {
        List<GlobalData> taskList = new ArrayList<GlobalData>();
        int layoutResourceId;
        Context context;

        public MyAdapterTM(Context context, int layoutResource, List<GlobalData> objects) {
            super(context, layoutResource, objects);
            layoutResourceId = layoutResource;
            // Keeps the same list object passed to the superclass, so getView reads the adapter's
            // own data.
            taskList = objects;
            this.context = context;
        }




        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when available; otherwise it inflates app_users_inner_layout.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.app_users_inner_layout, parent, false);



            }


            TextView txtappusertype = (TextView)row.findViewById(R.id.txtAppUserType);

            TextView txtappstdregno = (TextView)row.findViewById(R.id.txtAppStdRegNo);
            TextView txtappuserid = (TextView)row.findViewById(R.id.txtAppUserid);
            TextView txtappusername = (TextView)row.findViewById(R.id.txtAppUserName);
            TextView txtappuserpass = (TextView)row.findViewById(R.id.txtAppPass);

            TextView txtappusergrade = (TextView)row.findViewById(R.id.txtAppGrade);
            TextView txtappusersection = (TextView)row.findViewById(R.id.txtAppSection);
            ImageView imgbtnappuserchecked = (ImageView)row.findViewById(R.id.imgAppUserChecked);


            GlobalData current = taskList.get(position);


            // The id and password set here are the only source the click and delete handlers use,
            // so these views carry data as well as display it.
            txtappusertype.setText(String.valueOf(current.getItem6i()));
            txtappusername.setText(current.getItem1s());
            txtappstdregno.setText(current.getItem2s());
            txtappuserid.setText(current.getItem3s());
            txtappuserpass.setText(current.getItem4s());

            // Grade and section are shown only when item6i is 5; otherwise they are blanked so a
            // recycled row doesn't show another user's values.
            if (current.getItem6i() == 5)
            {
                txtappusergrade.setText(current.getItem6s());
                txtappusersection.setText(current.getItem5s());
            }
            else
            {
                txtappusergrade.setText("");
                txtappusersection.setText("");
            }



            // The active account is matched by name, not id, so two stored users with the same
            // name would both get the checked image.
            if(myusername.equals(current.getItem1s()))
            {
                imgbtnappuserchecked.setImageResource(imgid[0]);
            }
            else
            {
                imgbtnappuserchecked.setImageResource(imgid[1]);
            }


            return row;

        }

    }


    /**
     * Posts a session check to sessionverify.php in the background; onPreExecute and onPostExecute
     * run on the UI thread and show or dismiss the progress dialog.
     */
    private class AsyncDataSessionVerify extends AsyncTask<String, Void, String>
    {
        ProgressDialog loading;
        Context context;

        AsyncDataSessionVerify(Context ctx)
        {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Stays empty when the connection or URL fails, and onPostExecute reports that as a
            // connection failure.
            String result = "";

            String scurl = serverBaseUrl+"m/sessionverify.php";

            try
            {
                URL url = new URL(scurl);

                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));


                // Form-urlencoded body built from the execute arguments in order: id, password,
                // school id and action name.
                String post_data = URLEncoder.encode("userid","UTF-8") + "=" + URLEncoder.encode(params[0],"UTF-8")+ "&"
                        + URLEncoder.encode("password","UTF-8") + "=" + URLEncoder.encode(params[1],"UTF-8")+ "&"
                        + URLEncoder.encode("webschoolid","UTF-8") + "=" + URLEncoder.encode(params[2],"UTF-8")+ "&"
                        + URLEncoder.encode("scaction","UTF-8") + "=" + URLEncoder.encode(params[3],"UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // Lines are joined without separators; only JSON parsing follows, so line breaks
                // are not needed.
                while ((line = bufferedReader.readLine()) != null)
                {
                    result += line;

                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return result;

            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Indeterminate and cancelable, so the user can close the dialog while the request
            // keeps running.
            loading = ProgressDialog.show(AppUsersActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            System.out.println("Resulted Value: " + result);

            if(result.equals("") || result == null)
            {

                Toast.makeText(AppUsersActivity.this,"Server connection failed.",Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }

            // Codes 0 and 9 end the session with different messages, and 1 performs the switch;
            // any other value only closes the dialog.
            int jsonResult = returnParsedJsonObject(result);
            loading.dismiss();

            if(jsonResult == 0)
            {

                Toast.makeText(AppUsersActivity.this,"Invalid session. Please login again.",Toast.LENGTH_LONG).show();

                session.logoutUser();

            }
            else if (jsonResult == 9)
            {
                Toast.makeText(AppUsersActivity.this,"User ID is disabled.",Toast.LENGTH_LONG).show();

                session.logoutUser();
            }
            else if (jsonResult == 1)
            {
                // save the current user's view times, then load the selected user
                SQLiteDatabase db1 = db.getWritableDatabase();

                ContentValues values = new ContentValues();

                setViewTime();
                values.put("lastlogin",currentdateTime);
                values.put("notestime",cunotestime);
                values.put("hwtime",cuhwtime);
                values.put("msgtime",cumsgtime);
                values.put("galtime",cugaltime);
                values.put("linktime",culinktime);


                // Must run before myuserid is reassigned below, because it saves the outgoing
                // user's view times under his own id.
                db1.update("appusers", values, "userid=?", new String[]{String.valueOf(myuserid)});

                String allres = "Select * from appusers where userid =?";
                // Columns are read by position, so indexes 1 to 18 follow the appusers column
                // order; moveToFirst assumes the tapped id still has a row.
                Cursor resultSet = db1.rawQuery(allres, new String[]{appuserid});

                resultSet.moveToFirst();

                myuserid = appuserid;
                myauthkey = appuserpass;

                myschoolid = resultSet.getString(8);
                myusername = resultSet.getString(2);
                myusertype = resultSet.getString(1);
                myregno = resultSet.getString(3);
                mygrade = resultSet.getString(6);
                mysection = resultSet.getString(7);
                myschoolname = resultSet.getString(10);
                myaccesslevel = resultSet.getString(11);
                myfoldername = resultSet.getString(12);
                weblastlogintime = resultSet.getString(13);
                webnotestime = resultSet.getString(14);
                webhwtime = resultSet.getString(15);
                webmsgtime = resultSet.getString(16);
                webgaltime = resultSet.getString(17);
                weblinktime = resultSet.getString(18);
                resultSet.close();


                db1.close();

                // The old session is cleared before createLoginSession writes the selected user's
                // values.
                session.switchUser();
                setViewTime();

                session.createLoginSession(serverBaseUrl,myuserid,myauthkey,myusername,myregno,myschoolid,myschoolname,mygrade,mysection,myusertype,
                        webnotestime,webhwtime,webmsgtime,webgaltime,weblinktime,myaccesslevel,myfoldername);


                Intent intent = new Intent(AppUsersActivity.this,SchoolMainActivity.class);
                // Clearing the task discards the existing back stack, so the main screen starts
                // fresh for the new user.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            }


        }
    }


    /**
     * Posts credentials and the Firebase token to checkusers.php to add a user; unlike the session
     * check, a failed result never ends the current session.
     */
    private class AsyncDataClass extends AsyncTask<String, Void, String>
    {
        ProgressDialog loading;
        Context context;

        AsyncDataClass(Context ctx)
        {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = "";

            String sacurl = serverBaseUrl+"m/checkusers.php";

            try
            {
                URL url = new URL(sacurl);

                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));


                String post_data = URLEncoder.encode("userid","UTF-8") + "=" + URLEncoder.encode(params[0],"UTF-8")+ "&"
                        + URLEncoder.encode("password","UTF-8") + "=" + URLEncoder.encode(params[1],"UTF-8")+ "&"
                        + URLEncoder.encode("sacgglid","UTF-8") + "=" + URLEncoder.encode(params[2],"UTF-8")+ "&"
                        + URLEncoder.encode("scaction","UTF-8") + "=" + URLEncoder.encode(params[3],"UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    result += line;

                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return result;

            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return result;
        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loading = ProgressDialog.show(AppUsersActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if(result.equals("") || result == null)
            {

                Toast.makeText(AppUsersActivity.this,"Server connection failed",Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }

            int jsonResult = returnParsedJsonObject(result);

            if(jsonResult == 0)
            {
                Toast.makeText(AppUsersActivity.this,"Invalid username or password",Toast.LENGTH_LONG).show();
                loading.dismiss();

            }
            else if (jsonResult == 9)
            {
                Toast.makeText(AppUsersActivity.this,"User ID is disabled.",Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
            else if (jsonResult == 2)
            {
                loading.dismiss();
                Toast.makeText(AppUsersActivity.this,"Invalid action or password",Toast.LENGTH_LONG).show();
            }
            else
            {
                if (jsonResult == 1)
                {
                    // Stores the user and sets pstatus before refreshList, so the new row appears
                    // and the password check below sees this user's value.
                    returnParsedJsonUserData(result);

                    refreshList();

                    loading.dismiss();

                    if(pstatus > 0)
                    {
                        Intent intent = new Intent(AppUsersActivity.this,ChangePasswordActivity.class);
                        startActivity(intent);
                    }
                }
                // For codes other than 0, 9, 2 and 1, this is the only step taken: the dialog
                // closes without a message.
                loading.dismiss();
            }
        }
    }

}
