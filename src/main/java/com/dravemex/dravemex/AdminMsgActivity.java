/*
 * Shows a paged list of the admin's messages fetched from the school server, and switches between
 * all, sent and received views. Each view or paging action sets the shared fields msgtype and
 * pageno. It then starts an AsyncDataViewClass, which posts those values with the session's user
 * type, user id, school id and action to admin_viewpsmsg.php on a background thread. onPostExecute
 * reads the success flag, rebuilds the ListView through returnParsedJsonMsgList and MyAdapterTM,
 * and sets the next and previous buttons from the page number and row count. onCreate must run
 * first, because it loads the session values and views that every later call uses.
 */
package com.dravemex.dravemex;

import android.app.Activity;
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
import android.widget.ImageButton;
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

public class AdminMsgActivity extends Activity {
    /**
     * These are static, so every instance of this activity shares them. Each onCreate overwrites
     * them from the session preferences, and each request reads them when it builds its
     * parameters.
     */
    private static String webschoolid,myuserid,webaction;
    private static int usertype;
    protected ScDbHelper db;
    List<PSmsgTask> list;
    MyAdapterTM adapt;
    /**
     * Current page number. Every view choice starts it at 1, the next and previous handlers move
     * it by one, and onPostExecute steps it back when a later page returns no data.
     */
    private int pageno;
    /**
     * msgtype is ALL, SENT or RECEIVED and picks the server's filter. fpage is pageno as text,
     * because every AsyncTask parameter here is a String.
     */
    private String msgtype,fpage;
    TextView txtpsmsgview;
    ImageButton btnMsgNext,btnMsgPrv;
    String serverBaseUrl;
    SessionsMgmt session;
    /**
     * Holds the message array from the last successful parse and is replaced on each fetch.
     */
    JSONArray psmsglist = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_msg);
        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        db = new ScDbHelper(this);
        // Integer.valueOf throws NumberFormatException if the stored usertype is absent or not
        // numeric, so a session must already be saved before this screen opens.
        usertype = Integer.valueOf(session.pref.getString("usertype", null));
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);

        txtpsmsgview = (TextView) findViewById(R.id.txtAdminPsMsgView);
        btnMsgNext = (ImageButton) findViewById(R.id.imgAdminBtnMsgNext);
        btnMsgPrv = (ImageButton) findViewById(R.id.imgAdminBtnMsgPrv);
        // Both paging buttons start hidden. onPostExecute and returnParsedJsonMsgList show them
        // only after a page proves there is somewhere to move.
        btnMsgNext.setVisibility(View.INVISIBLE);
        btnMsgPrv.setVisibility(View.INVISIBLE);

        // The screen always opens on the ALL view at page 1.
        getAllMsgList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_adminpsmessagelist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Starts TeacherNewPsMsgActivity with the rpyes extra set to NO. This list is left as it
        // is until the user picks a view or refreshes.
        if (id == R.id.action_AdminNewPsMsg) {
            Intent intent = new Intent(AdminMsgActivity.this,TeacherNewPsMsgActivity.class);
            intent.putExtra("rpyes","NO");
            startActivity(intent);
        }
        // Each view choice first swaps in a blank list so old rows are not shown under the new
        // heading while the request runs. It then loads that view from page 1.
        if (id == R.id.action_AdminViewAllPsMsg) {
            clearTtList();
            getAllMsgList();
        }
        if (id == R.id.action_AdminViewSentPsMsg) {
            clearTtList();
            getSentPsMsgList();
        }
        if (id == R.id.action_AdminViewReceivedPsMsg) {
            clearTtList();
            getReceivedPsMsgList();
        }
        // Close and Up both finish the activity. Every branch still falls through to the
        // superclass call at the end.
        if (id == R.id.action_AdminClosePsMsg) {
            finish();
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler that takes the clicked View. It always returns to the ALL view at page 1,
     * whichever view was showing.
     */
    public void refAdminMsg(View v){
        clearTtList();
        getAllMsgList();
    }

    /**
     * The three view loaders differ only in heading text and msgtype. Each one resets pageno to 1
     * and passes the six values in the order doInBackground reads them: user type, user id,
     * msgtype, page, school id, action.
     */
    public void getSentPsMsgList(){
        webaction = "adminviewpsmsg";
        txtpsmsgview.setText("Messages sent to students");
        msgtype = "SENT";
        pageno = 1;
        fpage = String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(String.valueOf(usertype), myuserid,msgtype,fpage,webschoolid,webaction);
    }

    public void getReceivedPsMsgList(){
        webaction = "adminviewpsmsg";
        txtpsmsgview.setText("Messages received from students");
        msgtype = "RECEIVED";
        pageno = 1;
        fpage = String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(String.valueOf(usertype), myuserid,msgtype,fpage,webschoolid,webaction);
    }

    public void getAllMsgList(){
        webaction = "adminviewpsmsg";
        txtpsmsgview.setText("All Messages");
        msgtype = "ALL";
        pageno = 1;
        fpage = String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(String.valueOf(usertype), myuserid,msgtype,fpage,webschoolid,webaction);
    }

    /**
     * Requests the following page of the current msgtype. If the server answers success 0,
     * onPostExecute moves pageno back and hides the next button. For example, a request from page
     * 3 for page 4 that returns nothing leaves pageno at 3 with the page 3 rows still listed.
     */
    public void btnadminmsgnext(View v){
        webaction = "adminviewpsmsg";
        pageno = pageno+1;
        fpage = String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(String.valueOf(usertype), myuserid,msgtype,fpage,webschoolid,webaction);
    }

    /**
     * Requests the preceding page. The request starts before the check below, and onPostExecute
     * also hides this button when the fetched page is 1. For example, going from page 2 to page 1
     * leaves previous hidden once the rows arrive.
     */
    public void btnadminmsgprv(View v){
        webaction = "adminviewpsmsg";
        pageno = pageno-1;
        fpage = String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(String.valueOf(usertype), myuserid,msgtype,fpage,webschoolid,webaction);
        if(pageno < 1){
            btnMsgPrv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the integer success field. A body that is not JSON, or one that lacks the key,
     * yields 0, so it is handled the same as no data.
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
     * Builds one PSmsgTask per element of the adminviewmsg array and installs a fresh adapter, so
     * only the current page is listed. The next button shows when the page holds 20 or more rows:
     * 20 shows it, 19 hides it.
     */
    private void returnParsedJsonMsgList(String result){
        List<PSmsgTask> dataWebList = new ArrayList<PSmsgTask>();
        int webunqid,websendertype;
        String websendername,websenderid,webreceivername,webreceiverid,webmsgdetails,webmsgdate,webforgrade,webforsection;
        try{
            JSONObject resultObject = new JSONObject(result);
            // A missing array or a missing key in any element throws JSONException. That skips the
            // adapter change below, so the previous rows stay on screen.
            psmsglist = resultObject.getJSONArray("adminviewmsg");
            if (psmsglist.length() > 19) {
                btnMsgNext.setVisibility(View.VISIBLE);
            } else {
                btnMsgNext.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < psmsglist.length(); i++) {
                JSONObject c = psmsglist.getJSONObject(i);
                webunqid = Integer.valueOf(c.getString("unqid"));
                websendertype = Integer.valueOf(c.getString("sendertype"));

                websendername = c.getString("sendername");
                websenderid = c.getString("senderid");
                webreceivername = c.getString("receivername");
                webreceiverid = c.getString("receiverid");
                webmsgdetails = c.getString("msgdetails");
                webmsgdate = c.getString("msgdate");
                webforgrade = c.getString("forgrade");
                webforsection = c.getString("forsection");

                PSmsgTask task = new PSmsgTask();
                task.setMsgid(webunqid);
                task.setSendertype(websendertype);
                task.setSenderName(websendername);
                task.setSenderid(websenderid);
                task.setReceiverName(webreceivername);
                task.setReceiverId(webreceiverid);
                task.setMsgDetails(webmsgdetails);
                task.setMsgDate(webmsgdate);
                task.setForGrade(webforgrade);
                task.setForSection(webforsection);
                // Every row records the viewing admin's own id rather than a value from the
                // server.
                task.setForUserId(myuserid);

                // Adding message to list
                dataWebList.add(task);
            }
            // A new adapter per page, instead of updating the old one, drops every row from the
            // previous page.
            adapt = new MyAdapterTM(this,R.layout.inner_admin_psmsglist, dataWebList);
            ListView listTask = (ListView) findViewById(R.id.listAdminMsg);
            listTask.setAdapter(adapt);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Clears the list by installing an adapter with a single row whose text fields are empty
     * strings. getView still renders that row with its fixed labels, such as "Message - ".
     */
    public void clearTtList(){
        List<PSmsgTask> ttWebList = new ArrayList<PSmsgTask>();
        PSmsgTask task = new PSmsgTask();
        task.setReceiverName("");
        task.setSenderName("");
        task.setMsgDate("");
        task.setMsgDetails("");
        // Adding a blank entry to clear the list
        ttWebList.add(task);
        adapt = new MyAdapterTM(this,R.layout.inner_admin_psmsglist, ttWebList);
        ListView listTask = (ListView) findViewById(R.id.listAdminMsg);
        listTask.setAdapter(adapt);
    }

    /**
     * Each instance runs once. The progress dialog shown in onPreExecute is dismissed on every
     * path through onPostExecute.
     */
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;

        AsyncDataViewClass(Context ctx) {
            context = ctx;
        }
        //usertype,  myuserid, msgtype,pageno,webschoolid,webaction
        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a malformed URL or any I/O failure returns an empty string, which
            // onPostExecute reports as a failed connection.
            String result = "";
            // serverBaseUrl comes from the session and must end with a slash for this relative
            // path to join onto it correctly.
            String scurl = serverBaseUrl + "m/admin_viewpsmsg.php";
            try {
                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // Keys and values are URL-encoded into a form body. URLEncoder.encode throws
                // NullPointerException on a null value, so all six parameters must be non-null.
                String post_data = URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" +
                        URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" +
                        URLEncoder.encode("msgtype", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" +
                        URLEncoder.encode("pageno", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&" +
                        URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&" +
                        URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // Lines are joined with no separator. The JSON still parses, because line breaks
                // between tokens are only whitespace.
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
            // Shown on the UI thread before doInBackground starts. It is indeterminate, and the
            // user can cancel it.
            loading = ProgressDialog.show(AdminMsgActivity.this, "Please Wait...", null, true, true);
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
                    //Fetch no more data or Oops! something went wrong.
                    if (pageno > 1) {
                        pageno = pageno-1;
                        btnMsgNext.setVisibility(View.INVISIBLE);
                    }
                    loading.dismiss();
                    Toast.makeText(AdminMsgActivity.this, "No message found. ", Toast.LENGTH_SHORT).show();

                } else {
                    if (jsonResult == 1) {
                        // Previous is visible only past page 1. The list is then rebuilt from the
                        // same response text.
                        if (pageno > 1) {
                            btnMsgPrv.setVisibility(View.VISIBLE);
                        } else{
                            btnMsgPrv.setVisibility(View.INVISIBLE);
                        }
                        returnParsedJsonMsgList(result);
                        loading.dismiss();

                    }
                    // Also reached for success values other than 0 and 1, which change nothing but
                    // the dialog.
                    loading.dismiss();
                }
            } else{
                loading.dismiss();
                Toast.makeText(AdminMsgActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds PSmsgTask rows to inner_admin_psmsglist. It reuses the recycled row view when the
     * ListView supplies one and inflates only when convertView is null.
     */
    private class MyAdapterTM extends ArrayAdapter<PSmsgTask> {
        List<PSmsgTask> taskList = new ArrayList<PSmsgTask>();
        LayoutInflater inflater;
        int layoutResourceId;
        Context context;


        public MyAdapterTM(Context context,int layoutResourceId, List<PSmsgTask> objects) {
            super(context,layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            taskList = objects;
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inner_admin_psmsglist, parent, false);
            }
            TextView txtpsmsgunqid = (TextView) convertView.findViewById(R.id.txtAdminPsMsgUnqid);
            TextView txtsendername = (TextView) convertView.findViewById(R.id.txtAdminPsSenderName);
            TextView txtmsgdetails = (TextView) convertView.findViewById(R.id.txtAdminPsMsgDetails);
            TextView txtmsgdates = (TextView) convertView.findViewById(R.id.txtAdminPsMsgDate);

            PSmsgTask current = taskList.get(position);
            txtpsmsgunqid.setText(String.valueOf(current.getuId()));
            // Sender type 5 places grade and section after the sender name, and any other type
            // places them after the receiver name. Grade and section are joined with no space, so
            // grade 7 and section B show as 7B.
            if(current.getSenderType() == 5) {
                txtsendername.setText("Sent by : " + current.getSenderName()+" "+current.getForGrade()+current.getForSection()+" To " + current.getReceiverName());
            } else{
                txtsendername.setText("Sent by : " + current.getSenderName() + " To " + current.getReceiverName()+" "+current.getForGrade()  +current.getForSection());
            }
            txtmsgdetails.setText("Message - " + current.getMsgDetails());
            txtmsgdates.setText("Date - " + current.getMsgDate());

            return convertView;
        }
    }
}
