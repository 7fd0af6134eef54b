/*
 * Lists the school's bus routes, each with its transporter contact, status, last update time and
 * coordinates, fetched from the server. webGetAdminTrackStatus starts an AsyncDataViewClass, which
 * posts the session's school id, user id and user type with an action to admin_trackbusstatus.php.
 * onPostExecute checks the success flag, and returnParsedJsonRouteData then rebuilds the ListView
 * through MyAdapterTM. Each row writes its id, route and coordinates into its own TextViews, and
 * the row-tap listener and btnAdminViewLocation read those values back from the views. onCreate
 * must run first, because it loads the session values every request sends.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminTrackBusActivity extends Activity {
    /**
     * These are static, so every instance shares them. Each onCreate reloads them from the session
     * preferences, and only school id, user id and user type are sent by this screen's request.
     */
    private static String webschoolid, myuserid,myusername, mygrade, mysection,webAction,myauthkey,myusertype;
    protected ScDbHelper db;
    List<GlobalData> list;
    MyAdapterTM adapt;
    SessionsMgmt session;
    private String serverBaseUrl;
    JSONArray routelist = null;
    /**
     * Coordinates of the row whose location handler last ran, parsed from that row's lat and long
     * text.
     */
    Double MyLat,MyLong;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_track_bus);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myusertype = session.pref.getString("usertype",null);
        myuserid = session.pref.getString("userid",null);
        myusername = session.pref.getString("name", null);
        mygrade = session.pref.getString("stdgrade",null);
        mysection = session.pref.getString("stdsection",null);

        // The listener is set before the first fetch, so rows respond to taps as soon as the
        // adapter is installed.
        ListView listTrackBus = (ListView) findViewById(R.id.listAdminTrackBus);
        listTrackBus.setOnItemClickListener(viewRouteListener);

        // Loads the route list once on creation. refAdminTrackStatus repeats the same request on
        // demand.
        webGetAdminTrackStatus();
    }

    // A tap on a route's row opens its last report; the row's location button keeps its own click.
    AdapterView.OnItemClickListener viewRouteListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the route id and unique id back from the tapped row's TextViews, which getView
            // filled from GlobalData. Both are passed as strings to LoactionMapMainActivity under
            // its two extra keys.
            TextView txtroute = (TextView) view.findViewById(R.id.txtAdminTrackRoute);
            TextView txtuid = (TextView) view.findViewById(R.id.txtAdminTrackID);
            Intent locationintent = new Intent(AdminTrackBusActivity.this, LoactionMapMainActivity.class);
            locationintent.putExtra(LoactionMapMainActivity.EXTRA_TRACKID, txtroute.getText().toString());
            locationintent.putExtra(LoactionMapMainActivity.EXTRA_WEBID, txtuid.getText().toString());
            startActivity(locationintent);
        }
    };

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

        // Close and Up both finish the activity, then fall through to the superclass call.
        if (id == R.id.action_close) {
            finish();
        }
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The clicked view's parent is taken as the row, so the lat and long TextViews must be direct
     * children of that same parent in inner_admin_trackbus.
     */
    public void btnAdminViewLocation(View view){
        View v = (View) view.getParent();
        TextView txtlat=(TextView)v.findViewById(R.id.txtAdminTrack_lat);
        TextView txtlong=(TextView)v.findViewById(R.id.txtAdminTrack_long);
        // Double.valueOf throws NumberFormatException on empty or non-numeric text, so every row
        // must carry numeric coordinates before this handler runs.
        MyLat = Double.valueOf(txtlat.getText().toString());
        MyLong = Double.valueOf(txtlong.getText().toString());
        // A value of exactly 0.0 on either axis counts as no position, and nothing opens. For
        // example, 12.97 and 77.59 open the map, while 0 and 77.59 do not.
        if(MyLat != 0.0d && MyLong != 0.0d){
            // A geo URI of the form geo:0,0?q=lat,long asks a map app to search for and mark that
            // point.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + MyLat+","+MyLong);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to one map app package. startActivity throws
            // ActivityNotFoundException if no activity in that package handles it.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }

    }

    public void refAdminTrackStatus(View v){
        webGetAdminTrackStatus();
    }

    /**
     * The parameters go in the order school id, user id, user type, action, which matches the
     * order of the form fields built in doInBackground.
     */
    public void webGetAdminTrackStatus(){
        webAction="adminviewbuslocations";
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(webschoolid,myuserid,myusertype,webAction);
    }

    /**
     * Returns the integer success field, or 0 when the body is not JSON or has no such key.
     */
    private int returnParsedJsonObject(String result){
        int returnedResult = 0;
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnedResult;
    }

    /**
     * Turns each element of admintrackbusstatus into a GlobalData whose six string slots hold, in
     * order, route id, contact line, status line, update line, latitude and longitude. A fresh
     * adapter then replaces the whole list. A missing key throws JSONException, which skips the
     * adapter change and keeps the old rows.
     */
    private void returnParsedJsonRouteData(String result){
        List<GlobalData> routeWebList = new ArrayList<GlobalData>();
        int webunqid;
        String webrouteid,webtranporter,webstatus,webupdatedat,weblat,weblong;
        try{
            JSONObject resultObject = new JSONObject(result);
            routelist = resultObject.getJSONArray("admintrackbusstatus");

            for (int i = 0; i < routelist.length(); i++) {
                JSONObject c = routelist.getJSONObject(i);
                webunqid = Integer.valueOf(c.getString("unqid"));
                webrouteid = c.getString("routeid");
                // Name and number are joined with one space and then prefixed with "Contact ". For
                // example, transportername A and contactno 123 become "Contact A 123".
                webtranporter = c.getString("transportername")+" "+c.getString("contactno");
                webstatus = c.getString("status");
                webupdatedat = c.getString("updatedat");

                weblat = c.getString("buslat");
                weblong = c.getString("buslong");

                GlobalData task = new GlobalData();
                task.setWebId(webunqid);
                task.setItem1s(webrouteid);
                task.setItem2s("Contact "+webtranporter);
                task.setItem3s("Status "+webstatus);
                task.setItem4s("Updated at "+webupdatedat);
                // Latitude and longitude are kept as raw text with no label, because
                // btnAdminViewLocation parses them straight back into doubles.
                task.setItem5s(weblat);
                task.setItem6s(weblong);


                // Adding bus route to list
                routeWebList.add(task);
            }
            adapt = new MyAdapterTM(this,R.layout.inner_admin_trackbus, routeWebList);
            ListView listTask = (ListView) findViewById(R.id.listAdminTrackBus);
            listTask.setAdapter(adapt);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Each instance posts once. The progress dialog from onPreExecute is dismissed on the success
     * 0, success 1 and empty-response paths.
     */
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;

        AsyncDataViewClass(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the URL is malformed or any I/O fails, and onPostExecute shows that
            // as a failed connection.
            String result = "";
            // serverBaseUrl must end with a slash for this relative path to form a valid address.
            String scurl = serverBaseUrl + "m/admin_trackbusstatus.php";
            try {
                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // This endpoint uses the keys myuserid and myusertype. URLEncoder.encode throws
                // NullPointerException on a null value, so the session must hold all three stored
                // values.
                String post_data = URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" +
                        URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                        URLEncoder.encode("myusertype", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" +
                        URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // Response lines are concatenated with no separator before JSON parsing, which
                // JSON tolerates.
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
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


            // Indeterminate and cancelable, and shown on the UI thread before the request starts.
            loading = ProgressDialog.show(AdminTrackBusActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            int jsonResult;
            if(!result.equals("") && result != null) {
                jsonResult = returnParsedJsonObject(result);
                //no data found = 0,json success = 1
                if (jsonResult == 0) {
                    // Success 0 leaves the current rows in place and only shows the toast.
                    Toast.makeText(AdminTrackBusActivity.this , "No data found.", Toast.LENGTH_SHORT).show();
                    loading.dismiss();

                } else if (jsonResult == 1) {
                    // Success 1 replaces every row with the newly parsed routes.
                    returnParsedJsonRouteData(result);
                    loading.dismiss();
                }

            } else{
                Toast.makeText(AdminTrackBusActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        }
    }

    /**
     * Adapter for GlobalData rows. It reuses convertView when the ListView supplies one and
     * inflates inner_admin_trackbus only when it is null.
     */
    private class MyAdapterTM extends ArrayAdapter<GlobalData> {
        List<GlobalData> taskList = new ArrayList<GlobalData>();
        LayoutInflater inflater;
        int layoutResourceId;
        Context context;

        public MyAdapterTM(Context context,int layoutResourceId, List<GlobalData> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            taskList = objects;
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inner_admin_trackbus, parent, false);
            }
            TextView txtuid = (TextView) convertView.findViewById(R.id.txtAdminTrackID);
            TextView txtroute = (TextView) convertView.findViewById(R.id.txtAdminTrackRoute);
            TextView txttranportername = (TextView) convertView.findViewById(R.id.txtAdminTrackCname);
            TextView txtstatus = (TextView) convertView.findViewById(R.id.txtAdminTrackStatus);
            ImageView view = (ImageView) convertView.findViewById(R.id.imgAdminBtnViewLocation);
            TextView txtupdtime = (TextView) convertView.findViewById(R.id.txtAdminTrackUpdTime);
            TextView txttracklat = (TextView) convertView.findViewById(R.id.txtAdminTrack_lat);
            TextView txttracklong = (TextView) convertView.findViewById(R.id.txtAdminTrack_long);

            GlobalData current = taskList.get(position);
            // Every value, including the id and coordinates, is written into the row's views so
            // the tap listener and location handler can read it back from the view alone. Fetched
            // coordinates that are non-numeric text are shown as they are, but they make the
            // location handler throw.
            txtuid.setText(String.valueOf(current.getWebId()));
            txtroute.setText(current.getItem1s());
            txttranportername.setText(current.getItem2s());
            txtstatus.setText(current.getItem3s());
            txtupdtime.setText(current.getItem4s());
            txttracklat.setText(current.getItem5s());
            txttracklong.setText(current.getItem6s());

            return convertView;
        }
    }
}
