/*
 * Shows a paged, searchable list of school notifications fetched from the server, and lets the
 * user open attachments or delete entries. Every load goes through AsyncDataViewClass, which posts
 * the session's user fields plus page number, search text and action to view_notes.php. Its
 * onPostExecute checks the success flag with returnParsedJsonObject and, on success, rebuilds the
 * list through returnParsedJsonNoteList and MyAdapterTM. Paging state lives in pageno and
 * srchnotes: webNoteList resets both, the search dialog sets them, and the Next/Previous buttons
 * step pageno. Deletion posts to sc_delnotes.php through AsyncDelNotes and reloads page 1 on
 * success.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SchoolAllNotifications extends Activity {

    protected ScDbHelper db;

    String serverBaseUrl;
    String serverUrlreadNotes;
    List<GlobalData> list;
    SessionsMgmt session;
    MyAdapterTM adapt;
    private ListView noteListView;
    ImageButton btnNotesNext, btnNotesPrv;
    /**
     * pageno is the 1-based page last requested; fpage is its string form, sent as the pageno POST
     * field.
     */
    int pageno;
    String fpage;
    /**
     * Indexed by MyAdapterTM: entries 0 and 1 mark a row with or without an attachment, entries 2
     * and 3 are the active and blank delete icons.
     */
    Integer[] imgid = {R.drawable.attach_blue,R.drawable.attach_blank,R.drawable.ic_delete,R.drawable.ic_delete_blank};
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the JSON array that holds the rows of one page in the view_notes.php response.
     */
    private static final String TAG_NOTIFICATIONLIST ="webviewnotificationlist";
    JSONArray notificationlist = null;
    /**
     * These are static, so they are shared by every instance of the activity. srchnotes carries
     * the current search text from one page request to the next, and delwebid holds the row id
     * chosen for deletion until the confirmation dialog's YES handler sends it.
     */
    private static String delwebid,myuserid, myusername, mygrade, mysection, myusertype, webschoolid, myauthkey,webAction,srchnotes ,myscfolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_all_notifications);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());

        // Session values are copied once here. Later requests and attachment URLs use these
        // copies, so session changes made while the activity is open are not seen.
        serverBaseUrl = session.pref.getString("baseurl",null);
        webschoolid = session.pref.getString("schoolid",null);
        myusertype = session.pref.getString("usertype",null);
        myuserid = session.pref.getString("userid",null);
        myusername = session.pref.getString("name",null);
        mygrade = session.pref.getString("stdgrade",null);
        mysection = session.pref.getString("stdsection",null);
        myauthkey = session.pref.getString("password",null);
        myscfolder = session.pref.getString("sfoldername",null);

        btnNotesNext = (ImageButton) findViewById(R.id.imgBtnAllNoteNext);
        btnNotesPrv = (ImageButton) findViewById(R.id.imgBtnAllNotePrv);
        // Both paging buttons start hidden. returnParsedJsonNoteList and
        // AsyncDataViewClass.onPostExecute show them depending on the row count and the page
        // number.
        btnNotesNext.setVisibility(View.INVISIBLE);
        btnNotesPrv.setVisibility(View.INVISIBLE);
        pageno = 0;
        // The first load is page 1 with no search.
        webNoteList();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top_search, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search opens a text dialog, while both the close item and the Up arrow simply finish the
        // activity.
        if(id == R.id.action_top_search) {
            btnTopSearch();
        }
        if(id == R.id.action_top_close) {
            finish();
        }

        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnTopSearch(){
        AlertDialog.Builder buildergrp = new AlertDialog.Builder(SchoolAllNotifications.this);
        buildergrp.setTitle("Search Notifications");
        buildergrp.setMessage("Please enter a text to search.");

        final EditText inputSrchName = new EditText(SchoolAllNotifications.this);
        buildergrp.setView(inputSrchName);

        buildergrp.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // This local variable shadows the static field of the same name, so the assignment
                // below names the class to store it.
                String srchnotes = inputSrchName.getText().toString();

                // Empty input sends nothing and leaves the current list and search as they were.
                if (!(srchnotes.equalsIgnoreCase(""))) {
                    // Keep the search text so paging stays within the search results
                    SchoolAllNotifications.srchnotes = srchnotes;
                    webAction = "viewmsg";
                    // A new search always restarts at page 1.
                    pageno = 1;
                    fpage =  String.valueOf(pageno);
                    AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(SchoolAllNotifications.this);
                    asyncRequestView.execute(myuserid, myusertype, mygrade, mysection, fpage, srchnotes, webschoolid, webAction);
                }
            }
        });
        buildergrp.setNegativeButton("Cancel", null);
        buildergrp.create().show();
    }

    /**
     * Refresh clears any search and returns to page 1 through webNoteList.
     */
    public void btnSchoolAllNotetRef(View v){
        webNoteList();
    }

    public void btnMsgViewAttach(View view){

        // The tapped button's parent is the list row. The row's hidden text views hold the
        // attachment status and file name that MyAdapterTM.getView wrote into them.
        View v = (View) view.getParent();

        TextView txtathstatus = (TextView) v.findViewById(R.id.txtNoteAthStatus);
        int athstatus = Integer.valueOf(txtathstatus.getText().toString());

        TextView txtathpath = (TextView) v.findViewById(R.id.txtNoteAthPath);
        // The file URL is the base URL, then athuploads/, the school folder, /MSG/ and the stored
        // file name; for example, folder F and file x.pdf give base + athuploads/F/MSG/x.pdf.
        String athpath = serverBaseUrl + "athuploads/"+ myscfolder + "/MSG/" + txtathpath.getText().toString();

        // Only status 1 means the row has an attachment; any other value makes the tap do nothing.
        if(athstatus ==1) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The MIME type is chosen by substring tests in this order, so the first match
            // anywhere in the path wins; a path containing both .zip and .pdf is typed as PDF.
            // .wav and .mp3 both get audio/x-wav, and all three image extensions get image/jpeg.
            if (athpath.contains(".pdf")) {
                intent.setDataAndType(Uri.parse(athpath), "application/pdf");
            } else if (athpath.contains(".zip") || athpath.contains(".rar")) {
                intent.setDataAndType(Uri.parse(athpath), athpath.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (athpath.contains(".rtf")) {
                intent.setDataAndType(Uri.parse(athpath), "application/rtf");
            } else if (athpath.contains(".wav") || athpath.contains(".mp3")) {
                intent.setDataAndType(Uri.parse(athpath), "audio/x-wav");
            } else if (athpath.contains(".gif")) {
                intent.setDataAndType(Uri.parse(athpath), "image/gif");
            } else if (athpath.contains(".jpg") || athpath.contains(".jpeg") || athpath.contains(".png")) {
                intent.setDataAndType(Uri.parse(athpath), "image/jpeg");
            } else if (athpath.contains(".txt")) {
                intent.setDataAndType(Uri.parse(athpath), "text/plain");
            } else if (athpath.contains(".3gp") || athpath.contains(".mpg") ||
                    athpath.contains(".mpeg") || athpath.contains(".mpe") ||
                    athpath.contains(".mp4") || athpath.contains(".avi")) {
                intent.setDataAndType(Uri.parse(athpath), "video/*");
            } else {
                // Any other extension is opened through the Google Docs viewer, with the file URL
                // percent-encoded as its url parameter.
                String link = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(athpath);
                intent.setData(Uri.parse(link));
            }

            // NEW_TASK starts the chosen viewer app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void refreshList() {
        webNoteList();
    }

    /**
     * Next keeps the current srchnotes, so paging through search results stays inside the search.
     * pageno is raised before the request; if the server then reports no rows, onPostExecute steps
     * it back.
     */
    public void btnallnotesnext(View v){
        webAction = "viewmsg";
        pageno = pageno + 1;
        fpage =  String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(myuserid, myusertype, mygrade, mysection, fpage, srchnotes, webschoolid, webAction);
    }

    public void btnallnotesprv(View v){

        webAction = "viewmsg";
        // The Previous button is made visible only after a successful load of page 2 or later, so
        // it steps back from at least 2.
        pageno = pageno - 1;
        fpage =  String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(myuserid, myusertype, mygrade, mysection, fpage, srchnotes, webschoolid, webAction);
    }

    public void webNoteList() {
        webAction = "viewmsg";
        pageno = 1;
        fpage =  String.valueOf(pageno);
        // "NO SRCHTXT" is the value sent when no search is active; webNoteList is the one place
        // that puts it back, clearing an earlier search.
        srchnotes = "NO SRCHTXT";
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(myuserid, myusertype, mygrade, mysection, fpage, srchnotes, webschoolid, webAction);
    }

    /**
     * Returns the integer under "success", or 0 if the text is not JSON or lacks that key. Callers
     * therefore treat a parse failure the same as a server-side failure.
     */
    private int returnParsedJsonObject(String result){

        int returnedResult = 0;
        try {
            JSONObject resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt(TAG_SUCCESS);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnedResult;
    }

    /**
     * Builds a fresh adapter from one page of rows, so the list shows only the current page and
     * earlier pages are not kept.
     */
    private void returnParsedJsonNoteList(String result){

        int webunqid, visicount,athstatus;
        String webnotedetails,webnotetype, webgrade,webNotedate,athpath,sharedby,websentby;

        List<GlobalData> notesWebList = new ArrayList();

        try {

            JSONObject resultObject = new JSONObject(result);
            notificationlist = resultObject.getJSONArray(TAG_NOTIFICATIONLIST);

            // A page holds up to 20 rows, so 20 or more rows back means another page may exist and
            // Next is shown. If the last page has exactly 20 rows, the next request returns
            // success 0 and onPostExecute steps pageno back and hides Next.
            if(notificationlist.length() > 19) {
                btnNotesNext.setVisibility(View.VISIBLE);
            } else {
                btnNotesNext.setVisibility(View.INVISIBLE);
            }

            // visicount is the running row number across pages: page 3 starts from 40, so its rows
            // count 41, 42 and so on.
            if(pageno > 1){
                visicount = (pageno - 1) * 20;
            }else {
                visicount = 0;
            }

            for (int i = 0; i < notificationlist.length(); i++) {

                JSONObject c = notificationlist.getJSONObject(i);

                // A missing key throws JSONException. That ends the loop before the adapter is
                // replaced, so the list already on screen stays.
                webunqid = Integer.valueOf(c.getString("unqid"));
                webnotetype = c.getString("notetype");
                webnotedetails = c.getString("notedetails");
                webNotedate = c.getString("notedate");
                athstatus = Integer.valueOf(c.getString("athstatus"));
                athpath = c.getString("athpath");
                sharedby = c.getString("updby");
                websentby = c.getString("sentby");
                // Grade and section are joined with no separator; for example, grade 5 and section
                // A give 5A.
                webgrade = c.getString("grade") + c.getString("section");

                visicount = visicount + 1;

                GlobalData task = new GlobalData();
                task.setWebId(webunqid);
                task.setItem1s(myuserid);
                // Users with a type below 4 see the class before the note type, for example "5A -
                // Homework"; type 4 and above see only the note type.
                if(Integer.valueOf(myusertype) < 4){
                    task.setItem2s(webgrade + " - " + webnotetype);
                } else {
                    task.setItem2s(webnotetype);
                }
                task.setItem3s(webnotedetails);
                task.setItem4s(webNotedate);
                task.setItem7i(athstatus);
                task.setItem5s(athpath);
                task.setItem6s(sharedby);
                task.setItem7s(websentby);
                notesWebList.add(task);

            }

            // The adapter is recreated on every successful load instead of being updated in place.
            adapt = new MyAdapterTM(this, R.layout.all_notification_inner_layout, notesWebList);
            ListView listTask = (ListView) findViewById(R.id.listAllNotes);
            listTask.setAdapter(adapt);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @SuppressWarnings("unused")
    private class MyAdapterTM extends ArrayAdapter<GlobalData> {

        /**
         * Set in the constructor to the same list handed to the ArrayAdapter superclass, so
         * getView and the base adapter read the same rows.
         */
        List<GlobalData> taskList = new ArrayList();
        int layoutResourceId;
        Context context;

        public MyAdapterTM(Context context, int layoutResourceId, List<GlobalData>objects) {
            super(context, layoutResourceId, objects);

            this.layoutResourceId = layoutResourceId;
            this.taskList = objects;
            this.context = context;
        }

        /**
         * Row views are recycled: a reused convertView still holds the previous row's content, so
         * the fields below are rewritten for the current position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.all_notification_inner_layout, parent, false);
            }

            TextView txtuid = (TextView) v.findViewById(R.id.txtNoteUid);
            TextView txtnotetype = (TextView) v.findViewById(R.id.txtNotificationType);
            TextView txtnotesdetails = (TextView) v.findViewById(R.id.txtNotificationDetails);
            TextView txtnotesdates = (TextView) v.findViewById(R.id.txtNotificationDate);
            ImageView imgbtnhwattachment = (ImageView) v.findViewById(R.id.imgMsgAttachment);
            // These hidden views carry the status, file name, id and sender that btnMsgViewAttach
            // and btnDelNotesCont later read back from the row.
            TextView txtathstatus = (TextView) v.findViewById(R.id.txtNoteAthStatus);
            TextView txtathpath = (TextView) v.findViewById(R.id.txtNoteAthPath);
            TextView txtshareid = (TextView) v.findViewById(R.id.txtNoteSenderId);
            ImageButton imgdelete = (ImageButton) v.findViewById(R.id.imgNoteDel);
            TextView txtsendby = (TextView)v.findViewById(R.id.txtNotificationSendBy);

            GlobalData current = taskList.get(position);
            txtuid.setText(String.valueOf(current.getWebId()));
            txtnotetype.setText(current.getItem2s());
            txtnotesdetails.setText(current.getItem3s());
            txtnotesdates.setText(current.getItem4s());
            txtshareid.setText(current.getItem6s());
            if(current.getItem7i() ==1) {
                imgbtnhwattachment.setImageResource(imgid[0]);
            } else {
                imgbtnhwattachment.setImageResource(imgid[1]);
            }

            // The active delete icon appears only when the row's updby value equals the current
            // user id or the user type is 2; btnDelNotesCont repeats the same check before
            // deleting.
            if(current.getItem6s().equals(myuserid) || Integer.valueOf(myusertype) == 2){
                imgdelete.setImageResource(imgid[2]);
            } else {
                imgdelete.setImageResource(imgid[3]);
            }

            txtathstatus.setText(String.valueOf(current.getItem7i()));
            txtathpath.setText(current.getItem5s());

            // The "Sent by" line is filled and shown only for user type 2.
            if(Integer.valueOf(myusertype) == 2){
                txtsendby.setVisibility(View.VISIBLE);
                txtsendby.setText("Sent by :-" + current.getItem7s());
            }

            return v;
        }
    }

    /**
     * Reads the row's id and sender from its hidden views and repeats the permission check from
     * getView. If the check fails the tap does nothing; otherwise it asks for confirmation before
     * deleting.
     */
    public void btnDelNotesCont(View view) {

        View v = (View) view.getParent();

        TextView txtshwebid = (TextView) v.findViewById(R.id.txtNoteUid);
        TextView txtsenderid = (TextView) v.findViewById(R.id.txtNoteSenderId);

        if(txtsenderid.getText().toString().equals(myuserid) || Integer.valueOf(myusertype) == 2) {

            // Stored in the static field so that the YES handler, which runs later, sends this
            // row's id.
            delwebid = txtshwebid.getText().toString();

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Warning!");
            alert.setMessage("Are you sure to delete selceted notification.");

            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    String webAction = "delnotesmsg";
                    AsyncDelNotes asyncUpdateObject = new AsyncDelNotes(SchoolAllNotifications.this);
                    // The argument order must match the POST fields in
                    // AsyncDelNotes.doInBackground: user id, auth key, note id, school id, user
                    // type, action.
                    asyncUpdateObject.execute(myuserid, myauthkey, delwebid, webschoolid, myusertype, webAction);
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    /**
     * Posts a delete request for one notification, shows a progress dialog while it runs and
     * reports the outcome. On success it reloads the list.
     */
    private class AsyncDelNotes extends AsyncTask<String, Void, String> {

        ProgressDialog loading;
        Context context;

        AsyncDelNotes(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {

            // result stays empty when the URL or the connection fails, and onPostExecute reports
            // that as a failed server connection.
            String result = "";

            String scurl = serverBaseUrl + "m/sc_delnotes.php";

            try {

                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" + URLEncoder.encode("authcode", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&"
                        + URLEncoder.encode("contnid", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&"+ URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&"+
                        URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&"+URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String line = "";

                // readLine drops the line breaks, so a multi-line response is joined into one
                // string; JSON parsing is unaffected.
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
            // The last argument makes the dialog cancelable, so the user can dismiss it while the
            // request keeps running.
            loading = ProgressDialog.show(SchoolAllNotifications.this, "Please Wait...", null, true, true);

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);

            // An empty result means the request failed. Otherwise success 1 means the note was
            // deleted and the list reloads, 0 means the server refused, and any other value only
            // dismisses the progress dialog.
            if (!(result.equals("")) && (result != null)) {

                int jsonResult = returnParsedJsonObject(result);
                if (jsonResult == 0) {
                    Toast.makeText(SchoolAllNotifications.this, "Failed to delete notification...", Toast.LENGTH_LONG).show();
                    loading.dismiss();
                } else {
                    if (jsonResult == 1) {
                        Toast.makeText(SchoolAllNotifications.this, "Notification successfully deleted", Toast.LENGTH_SHORT).show();
                        // A successful delete reloads page 1 and clears any active search.
                        webNoteList();
                    }
                    loading.dismiss();
                }
            } else {
                Toast.makeText(SchoolAllNotifications.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Fetches one page of notifications. Its arguments must come in this order: user id, type,
     * grade, section, page, search text, school id and action, matching the POST fields built in
     * doInBackground.
     */
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {

        ProgressDialog loading;
        Context context;

        AsyncDataViewClass(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {

            // result stays empty when the URL or the connection fails, and onPostExecute reports
            // that as a failed server connection.
            String result = "";

            String scurl = serverBaseUrl + "m/view_notes.php";

            try {

                URL url = new URL(scurl);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&"
                        + URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&"
                        + URLEncoder.encode("usergrade", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&"
                        + URLEncoder.encode("usersection", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&"
                        + URLEncoder.encode("pageno", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&"
                        + URLEncoder.encode("srchnotes", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8") + "&"
                        + URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[6], "UTF-8") + "&"
                        + URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[7], "UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String line = "";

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
            loading = ProgressDialog.show(SchoolAllNotifications.this, "Please Wait...", null, true, true);

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);

            if (!(result.equals("")) && (result != null)) {

                int jsonResult = returnParsedJsonObject(result);
                // Success 0 means the request returned no rows. For a page beyond the first,
                // pageno steps back and Next is hidden, so the list already on screen stays valid;
                // for example, Next from page 2 requests 3, and if that is empty pageno returns to
                // 2.
                if (jsonResult == 0) {

                    if(pageno > 1){
                        pageno = pageno -1;
                        btnNotesNext.setVisibility(View.INVISIBLE);
                    }

                    Toast.makeText(SchoolAllNotifications.this, "No new messages ", Toast.LENGTH_SHORT).show();
                    loading.dismiss();

                } else if (jsonResult == 1) {
                    // Previous is shown only after a successful load of page 2 or later, and
                    // hidden again on page 1.
                    returnParsedJsonNoteList(result);
                    if(pageno > 1){
                        btnNotesPrv.setVisibility(View.VISIBLE);
                    }else {
                        btnNotesPrv.setVisibility(View.INVISIBLE);
                    }
                    loading.dismiss();
                }

            } else {
                Toast.makeText(SchoolAllNotifications.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
            }

        }
    }
}
