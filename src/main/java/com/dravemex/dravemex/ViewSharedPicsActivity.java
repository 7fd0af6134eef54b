/*
 * Shows a paged list of pictures shared within the user's school, fetched from the server by POST,
 * with search, open and delete actions for each row. onCreate copies the session's user and school
 * values from preferences into static fields, then webNoteList starts AsyncDataViewClass for page
 * 1. That task checks the reply's success flag with returnParsedJsonObject, and
 * returnParsedJsonSharePic turns the rows into GlobalData items that MyAdapterTM binds to the
 * list. The search dialog and the Next and Prev buttons reuse the same task and share pageno,
 * fpage, srchnotes and webAction, so paging keeps the current search. The row buttons read the
 * item's id, path and sharer back out of the row's TextViews: viewing builds a file URL for
 * viewPicIntent, and deleting posts through AsyncDelAllowedUser and then reloads page 1.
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

/**
 * Besides pageno and the current adapter, the screen keeps no list state between requests, because
 * each successful list reply rebuilds the rows. The user and school values are static, so every
 * instance shares them and each onCreate overwrites them.
 */
public class ViewSharedPicsActivity extends Activity {
    /**
     * Row icons are picked by index. Index 0 goes on every row's attachment image, index 2 marks a
     * row the user may delete, and index 3 marks one they may not.
     */
    Integer[] imgid={R.drawable.ic_shared_pic,R.drawable.ic_web_doc, R.drawable.ic_delete, R.drawable.ic_delete_blank};
    /**
     * Key of the JSON array that holds the shared pictures in a successful list reply.
     */
    private static final String TAG_SHAREDPICS = "webviewsharedpics";
    ImageButton btnNotesNext,btnNotesPrv;
    String fpage;
    /**
     * Filled from the session preferences in onCreate and null when a key is missing. myauthkey
     * comes from the stored "password" entry and is sent, as authcode, only with delete requests.
     */
    private static String myauthkey,myuserid,myusertype,myusername,mygrade,mysection;
    /**
     * webAction and srchnotes are the action and search text last sent for the list. delwebid
     * holds the item id waiting for delete confirmation.
     */
    private static String myscfolder,myschoolid,webAction,srchnotes,delwebid,webcunqid,webschoolid;
    /**
     * Current page number, starting at 1. Next and Prev step it, and a later page that comes back
     * empty moves it back by one.
     */
    int pageno;
    String serverBaseUrl,serverUrlreadNotes;
    List<GlobalData> list;
    MyAdapterTM adapt;
    JSONArray sharedpiclist = null;
    protected ScDbHelper db;
    private ListView noteListView;
    SessionsMgmt session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_shared_pics);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);
        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());

        // Every server URL here is this value with a relative path appended directly, so the
        // stored base needs its trailing separator.
        serverBaseUrl = session.pref.getString("baseurl", null);
        myschoolid = session.pref.getString("schoolid", null);
        myusertype = session.pref.getString("usertype", null);
        myuserid = session.pref.getString("userid", null);
        myusername = session.pref.getString("name", null);
        mygrade = session.pref.getString("stdgrade", null);
        mysection = session.pref.getString("stdsection", null);
        myauthkey = session.pref.getString("password", null);
        myscfolder=session.pref.getString("sfoldername", null);

        btnNotesNext = (ImageButton) findViewById(R.id.imgBtnShrPicsNext);
        btnNotesPrv = (ImageButton) findViewById(R.id.imgBtnShrPicsPrv);
        // Both arrows start hidden, and the first list reply decides whether they show.
        btnNotesNext.setVisibility(View.INVISIBLE);
        btnNotesPrv.setVisibility(View.INVISIBLE);
        // This 0 is replaced at once, because webNoteList sets the page to 1.
        pageno = 0;
        webNoteList();

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top_search, menu);
        return true;
    }

    /**
     * Each id is tested on its own, and every call ends in super. Home finishes only this screen.
     * Close starts the main screen in a fresh task with all other activities cleared.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_top_search) { btnTopSearch(); }
        if(id == R.id.action_top_close){
            Intent returnhome = new Intent(ViewSharedPicsActivity.this, SchoolMainActivity.class);
            returnhome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(returnhome);
        }
        if (id==android.R.id.home) { finish(); }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a text prompt. An empty entry does nothing, while a non-empty one restarts the list at
     * page 1 with that text as the filter.
     */
    public void btnTopSearch(){
        AlertDialog.Builder buildergrp = new AlertDialog.Builder(ViewSharedPicsActivity.this);
        buildergrp.setTitle("Search Shared Links");
        buildergrp.setMessage("Please enter a text to search.");
        final EditText inputSrchName = new EditText(ViewSharedPicsActivity.this);
        buildergrp.setView(inputSrchName);
        buildergrp.setPositiveButton("Search", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // This local shadows the static field of the same name, which is why the
                // assignment below names the class.
                String srchnotes= inputSrchName.getText().toString();
                if(!srchnotes.equalsIgnoreCase(""))
                {
                    // Keep the search text so paging stays within the search results
                    ViewSharedPicsActivity.srchnotes=srchnotes;
                    ViewSharedPicsActivity.webAction="viewsharedpics";
                    pageno=1;
                    fpage=String.valueOf(pageno);
                    AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(ViewSharedPicsActivity.this);
                    asyncRequestView.execute(myuserid, myusertype,mygrade,mysection,fpage, srchnotes, myschoolid, webAction);

                }
            }
        });
        buildergrp.setNegativeButton("Cancel", null);
        buildergrp.create().show();
    }

    public void btnwebgallery(View v){
        Intent onewebnotes=new Intent(ViewSharedPicsActivity.this, GalleryActivity.class);
        startActivity(onewebnotes);
    }

    /**
     * Click handler for a button inside a list row. Its parent is the row layout, so the row's
     * TextViews are looked up from there.
     */
    public void btnMsgViewAttach(View view){

        View v =(View)view.getParent();
        TextView txtSharetype=(TextView) v.findViewById(R.id.txtShareType);
        TextView txtathpath=(TextView) v.findViewById(R.id.txtSharePath);
        // With folder "sc1" and stored name "a.jpg", the text appended to the base URL is
        // "athuploads/sc1/GL/a.jpg".
        String athpath=serverBaseUrl+"athuploads/"+myscfolder+"/GL/"+txtathpath.getText().toString();
        startActivity(viewPicIntent(athpath));
    }

    // Also opens a picture tapped in GalleryActivity.
    static Intent viewPicIntent(String athpath){
        // The type comes from the first matching substring test in the order below, and a match
        // can fall anywhere in the path. So "a.pdf.zip" opens as a PDF, and ".mpe" also matches
        // names with ".mpeg".
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (athpath.contains(".pdf")) {
            intent.setDataAndType(Uri.parse(athpath), "application/pdf");
        } else if (athpath.contains(".zip") ||athpath.contains(".rar")) {
            // Both archive kinds share this branch, and the second test picks the zip type
            // whenever ".zip" is present.
            intent.setDataAndType(Uri.parse(athpath), athpath.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        }else if (athpath.contains(".rtf")) {
            intent.setDataAndType(Uri.parse(athpath), "application/rtf");
        } else if (athpath.contains(".wav") ||athpath.contains(".mp3")) {
            intent.setDataAndType(Uri.parse(athpath), "audio/x-wav");
        }else if (athpath.contains(".gif")) {
            intent.setDataAndType(Uri.parse(athpath), "image/gif");
        }else if (athpath.contains(".jpg") ||athpath.contains(".jpeg") || athpath.contains(".png")) {
            intent.setDataAndType(Uri.parse(athpath), "image/jpeg");
        }  else if (athpath.contains(".txt")) {
            intent.setDataAndType(Uri.parse(athpath), "text/plain");
        }else if (athpath.contains(".3gp") ||athpath.contains(".mpg") ||
                athpath.contains(".mpeg") ||athpath.contains(".mpe") ||
                athpath.contains(".mp4") ||athpath.contains(".avi")) {
            intent.setDataAndType(Uri.parse(athpath), "video/*");
        } else {
            // Types not matched above are opened through the Google Docs viewer. The file URL is
            // appended to it URL-encoded.
            String link="http://docs.google.com/gview?embedded=true&url=" + Uri.encode(athpath);
            intent.setData(Uri.parse(link));
        }
        // NEW_TASK lets any Context start this intent, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Reloads page 1 and drops any active search text.
     */
    public void refreshList() {
        webNoteList();
    }

    /**
     * Next keeps srchnotes, so the following page comes from the same search. If that page comes
     * back empty, the reply handler steps pageno back.
     */
    public void btnallnotesnext(View v){

        webAction="viewsharedpics";
        pageno=pageno+1;
        fpage=String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(ViewSharedPicsActivity.this);
        asyncRequestView.execute(myuserid, myusertype,mygrade,mysection,fpage, srchnotes, myschoolid, webAction);

    }

    /**
     * Prev also keeps the search text. The button is hidden after any successful reply for page 1.
     */
    public void btnallnotesprv(View v){

        webAction="viewsharedpics";
        pageno=pageno-1;
        fpage=String.valueOf(pageno);
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(ViewSharedPicsActivity.this);
        asyncRequestView.execute(myuserid, myusertype,mygrade,mysection,fpage, srchnotes, myschoolid, webAction);

    }

    /**
     * Resets paging and search: page 1 is requested with "NO SRCHTXT", the literal sent whenever
     * no search is active. Runs at start, from refreshList and after a successful delete.
     */
    public void webNoteList(){

        webAction="viewsharedpics";
        pageno=1;
        fpage=String.valueOf(pageno);
        srchnotes="NO SRCHTXT";
        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(ViewSharedPicsActivity.this);
        asyncRequestView.execute(myuserid, myusertype,mygrade,mysection,fpage, srchnotes, myschoolid, webAction);

    }

    /**
     * Returns the integer "success" field of the reply. A reply that is not a JSON object, lacks
     * that key or holds a non-integer there gives 0, the same as a server-side failure. For
     * example, {"success":1,...} gives 1.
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
     * Builds one GlobalData per array entry and installs a new adapter, which replaces the rows of
     * the previous page. If a JSONException is thrown, the old rows stay on screen, though Next
     * visibility may already have changed.
     */
    private void returnParsedJsonSharePic(String result){
        int webunqid;
        String webnotedetails,webDate,athpath,webgrade,sharedby;
        List<GlobalData> notesWebList=new ArrayList<GlobalData>();
        JSONObject resultObject = null;
        int visicount;
        try {
            resultObject = new JSONObject(result);
            sharedpiclist = resultObject.getJSONArray(TAG_SHAREDPICS);
            // A full page is 20 rows, so 20 or more entries show Next, while 19 or fewer hide it
            // as the last page.
            if(sharedpiclist.length() > 19){
                btnNotesNext.setVisibility(View.VISIBLE);
            }else{
                btnNotesNext.setVisibility(View.INVISIBLE);
            }
            if(pageno > 1){
                visicount=(pageno-1)*20;
            }else{
                visicount=0;
            }
            for (int i = 0; i < sharedpiclist.length(); i++) {
                JSONObject c = sharedpiclist.getJSONObject(i);
                // The id arrives as a string and is stored as the integer row id that the delete
                // request later sends back.
                webunqid=Integer.valueOf(c.getString("unqid"));
                webnotedetails=c.getString("picdetails");
                webDate=c.getString("udate");
                athpath=c.getString("picname");
                sharedby=c.getString("updby");
                // Grade and section are joined with no separator, so grade "5" and section "B"
                // give "5B".
                webgrade=c.getString("grade")+c.getString("section");
                visicount++;
                GlobalData task=new GlobalData();
                task.setWebId(webunqid);
                task.setItem1s(myuserid);
                task.setItem3s(webnotedetails);
                // User types below 4 see "5B - date" on each row, and the others see only the
                // date.
                if(Integer.valueOf(myusertype)<4) {
                    task.setItem4s(webgrade + " - " + webDate);
                }else{
                    task.setItem4s(webDate);
                }
                // The stored picture name, later appended after "/GL/" when the row is opened.
                task.setItem5s(athpath);
                // The sharer's id, compared with myuserid to decide delete rights.
                task.setItem6s(sharedby);
                notesWebList.add(task);
            }
            adapt=new MyAdapterTM(this,R.layout.all_notification_inner_layout,notesWebList);
            ListView listTask = (ListView) findViewById(R.id.listAllShrPics);
            listTask.setAdapter(adapt);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds GlobalData rows to inner_view_link_layout and inflates only when no recycled view is
     * passed in. Every field is set on each call, so a recycled row keeps nothing from its earlier
     * item.
     */
    private class MyAdapterTM extends ArrayAdapter<GlobalData> {
        int layoutResourceId;
        Context context;
        List<GlobalData> taskList= new ArrayList<GlobalData>();
        public MyAdapterTM(Context context, int layoutResourceId,List<GlobalData> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId=layoutResourceId;
            this.taskList=objects;
            this.context=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.inner_view_link_layout, parent, false);

            }
            TextView txtuid=(TextView)convertView.findViewById(R.id.txtShUnqId);
            TextView txtnotetype=(TextView)convertView.findViewById(R.id.txtShareType);
            TextView txtnotesdetails=(TextView)convertView.findViewById(R.id.txtShareDetails);
            TextView txtnotesdates=(TextView)convertView.findViewById(R.id.txtShareDate);
            ImageView imgbtnhwattachment=(ImageView)convertView.findViewById(R.id.imgShareAttachment);
            TextView txtathpath=(TextView)convertView.findViewById(R.id.txtSharePath);
            TextView txtshareid=(TextView)convertView.findViewById(R.id.txtSharerId);
            ImageButton imgdelete=(ImageButton)convertView.findViewById(R.id.imgShareDel);

            // The id, path and sharer written below are the values the row's view and delete
            // buttons read back through the parent view.
            GlobalData current=taskList.get(position);
            txtuid.setText(String.valueOf(current.getWebId()));
            txtnotetype.setText(current.getItem2s());
            txtnotesdetails.setText(current.getItem3s());
            txtnotesdates.setText(current.getItem4s());
            imgbtnhwattachment.setImageResource(imgid[0]);
            txtathpath.setText(current.getItem5s());
            txtshareid.setText(current.getItem6s());
            // A row shared by this user, or any row when the user type is 2, gets the live delete
            // icon. The same test gates the confirm dialog in btnDelShareCont.
            if(current.getItem6s().equals(myuserid) || Integer.valueOf(myusertype)==2) {
                imgdelete.setImageResource(imgid[2]);
            }else{
                imgdelete.setImageResource(imgid[3]);
            }
            return convertView;
        }
    }

    public void btnDelShareCont(View view){

        View v =(View)view.getParent();
        TextView txtshwebid=(TextView) v.findViewById(R.id.txtShUnqId);
        TextView txtsenderid=(TextView) v.findViewById(R.id.txtSharerId);

        // The confirm dialog opens for the sharer and for user type 2, the rule of the row's live
        // delete icon. Any other tap does nothing.
        if(txtsenderid.getText().toString().equals(myuserid) || Integer.valueOf(myusertype)==2) {
            // Kept in a field because the YES listener runs later. Opening another confirm before
            // answering overwrites it.
            delwebid =txtshwebid.getText().toString();
            AlertDialog.Builder alert = new AlertDialog.Builder(ViewSharedPicsActivity.this);
            alert.setTitle("Warning!");
            alert.setMessage("Are you sure to delete selceted link.");
            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This local webAction is separate from the static one, so a delete leaves the
                    // list's paging values untouched.
                    String webAction = "delshpics";
                    AsyncDelAllowedUser asyncUpdateObject = new AsyncDelAllowedUser(ViewSharedPicsActivity.this);
                    asyncUpdateObject.execute(myuserid, myusertype, myauthkey, delwebid, myschoolid, webAction);
                }
            });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * Posts one delete request and reports the outcome. On success it reloads page 1 through
     * webNoteList, which also clears any search.
     */
    private class AsyncDelAllowedUser extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;
        AsyncDelAllowedUser(Context ctx) { context = ctx; }

        /**
         * params must come in this order: user id, user type, auth code, item id, school id,
         * action. Any URL or I/O failure returns "", and that includes an HTTP error status,
         * because getInputStream then throws.
         */
        @Override protected String doInBackground(String... params) {
            String result="";
            String scurl= serverBaseUrl+"m/sc_sh_picdel.php";
            try {
                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Each key and value is URL-encoded, so an "&" or "=" inside a value cannot split
                // the form fields.
                String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8")
                        + "&" + URLEncoder.encode("myusertype", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8")
                        + "&" + URLEncoder.encode("authcode", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8")
                        + "&" + URLEncoder.encode("contnid", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8")
                        + "&" + URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8")
                        + "&" + URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is read as UTF-8 and its lines are joined without separators.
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
        @Override protected void onPreExecute() {

            // An indeterminate spinner that the user can cancel, dismissed in onPostExecute.
            loading = ProgressDialog.show(ViewSharedPicsActivity.this, "Please Wait...", null, true, true);

        }
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            int jsonResult;
            // An empty string means nothing was read, so the request failed before a reply
            // arrived.
            if (result.equals("") || result == null) {
                Toast.makeText(ViewSharedPicsActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }else {
                jsonResult = returnParsedJsonObject(result);
                if (jsonResult == 0) {
                    Toast.makeText(ViewSharedPicsActivity.this, "Failed to delete shared picture...", Toast.LENGTH_LONG).show();
                    loading.dismiss();
                } else {
                    // On 1, a fresh list request starts before this spinner is dismissed, so the
                    // reload shows its own spinner. Any other non-zero value only dismisses.
                    if (jsonResult == 1) {
                        Toast.makeText(ViewSharedPicsActivity.this, "Shared picture successfully deleted", Toast.LENGTH_SHORT).show();
                        webNoteList();
                    }
                    loading.dismiss();
                }
            }
        }
        @Override protected void onProgressUpdate(Void... values) { super.onProgressUpdate(values); }
    }

    /**
     * Posts the list query and routes the reply. A new instance is made for each request because
     * an AsyncTask runs only once.
     */
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;
        AsyncDataViewClass(Context ctx) { context = ctx; }
        @Override
        protected String doInBackground(String... params) {
            String result="";
            String scurl= serverBaseUrl+"m/view_sharedpics.php";
            try {
                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" +URLEncoder.encode(params[0], "UTF-8")
                        +"&"+URLEncoder.encode("myusertype", "UTF-8") + "=" +URLEncoder.encode(params[1], "UTF-8")
                        +"&"+URLEncoder.encode("usergrade", "UTF-8") + "=" +URLEncoder.encode(params[2], "UTF-8")
                        +"&"+URLEncoder.encode("usersection", "UTF-8") + "=" +URLEncoder.encode(params[3], "UTF-8")
                        +"&"+URLEncoder.encode("pageno", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8")
                        +"&"+URLEncoder.encode("srchnotes", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8")
                        +"&"+URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[6], "UTF-8")
                        +"&"+URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[7], "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result+= line;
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
            loading = ProgressDialog.show(ViewSharedPicsActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            int jsonResult;
            if(result.equals("") || result == null){
                Toast.makeText(ViewSharedPicsActivity.this,"Server connection failed",Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }
            // A reply that is not JSON also yields 0 here, so it is treated like a reply with no
            // rows.
            jsonResult = returnParsedJsonObject(result);
            if(jsonResult == 0){
                // Undoes a step past the last page. At page 3, pressing Next sends page 4, and a 0
                // reply sets pageno back to 3 and hides Next while page 3's rows stay shown.
                if(pageno>1){
                    pageno=pageno-1;
                    btnNotesNext.setVisibility(View.INVISIBLE);
                }
                Toast.makeText(ViewSharedPicsActivity.this, "No new messages ", Toast.LENGTH_SHORT).show();
                loading.dismiss();
            }else if(jsonResult == 1){
                // The rows are rebuilt first, and then Prev is shown only beyond page 1.
                returnParsedJsonSharePic(result);
                if(pageno>1){
                    btnNotesPrv.setVisibility(View.VISIBLE);
                }else{
                    btnNotesPrv.setVisibility(View.INVISIBLE);
                }
                loading.dismiss();
            }
        }
    }

}
