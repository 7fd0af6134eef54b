/*
 * Shows the logged-in user's person-to-person messages from the local ScDbHelper database and
 * pulls newer ones from the server. onCreate reads the user type, id, name, grade, section, school
 * and base URL from the session preferences. It then starts a background POST that carries the
 * value from db.getLastPSMsgID and at once shows the stored received list. When the reply has
 * success 1, each returned message is inserted into the database and the received list is rebuilt.
 * Menu items switch between the all, sent and received views, and tapping a row or the new-message
 * text opens a compose screen chosen by the user type.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class PSmessageslistActivity extends Activity {

	SessionsMgmt session;
	String serverBaseUrl;
	protected ScDbHelper db;
	/**
	 * These session values are static, so every instance of this activity and its inner listener,
	 * task and adapter classes share them; each onCreate overwrites them.
	 */
	private static int usertype, msgid, replystatus;
	private static String msgdate, sendername, msgdetails, senderid, receiverid, replydate, myuserid, forgrade, forsection;
	TextView txtpsmsgview;
	
	List<PSmsgTask> list;
	MyAdapterTM adapt;
	
	/**
	 * Appended directly to the stored base URL in doInBackground, so the base URL must end with a
	 * path separator to form a valid address.
	 */
	String serverUrlreadPsMsg = "m/view_psmsg.php";
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key of the JSON array that holds the new messages in a successful server reply.
	 */
	private static final String TAG_PSMSGLIST = "webviewnotificationlist";
	JSONArray psmsglist = null;
	//service call variables
	private static String webAction, webschoolid, webcunqid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psmessageslist);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		session = new SessionsMgmt(getApplicationContext());
		serverBaseUrl = session.pref.getString("baseurl", null);
		
		db = new ScDbHelper(this);
		
		// Integer.valueOf parses the stored user type string. Later code sends the value 3 to
		// TeacherNewPsMsgActivity and every other value to QueryActivity.
		usertype = Integer.valueOf(session.pref.getString("usertype", null));
		webschoolid = session.pref.getString("schoolid", null);
		myuserid = session.pref.getString("userid", null);
		sendername = session.pref.getString("name", null);
		forgrade = session.pref.getString("stdgrade", null);
		forsection = session.pref.getString("stdsection", null);
		
		txtpsmsgview = (TextView) findViewById(R.id.txtPsMsgView);
		
		// The fetch runs asynchronously, so getReceivedPsMsgList first shows only what is already
		// stored. The list is rebuilt again once the reply has been saved.
		webAction = "viewpsmsg";
		webPsMsgList();
		getReceivedPsMsgList();
		
		TextView txtpsnewmsg = (TextView) findViewById(R.id.txtPsNewMsg);
		txtpsnewmsg.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) { 
				if(usertype == 3){
					Intent teachernewpsmsg = new Intent(PSmessageslistActivity.this, TeacherNewPsMsgActivity.class);
					// The new-message path sends rpyes NO and no message id, whereas a row click
					// sends YES together with pmsgunqid.
					teachernewpsmsg.putExtra("rpyes", "NO");
					startActivity(teachernewpsmsg);
					
				}else{
					Intent parentnewpsmsg = new Intent(PSmessageslistActivity.this, QueryActivity.class);
					parentnewpsmsg.putExtra("rpyes", "NO");
					startActivity(parentnewpsmsg);
				}
			}
		});
		
		TextView txtpsmsgrefresh = (TextView) findViewById(R.id.txtPsMsgRefresh);
		txtpsmsgrefresh.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) { 
				// Repeats the onCreate sequence: start a server fetch, then redraw the received
				// list from the database straight away.
				webPsMsgList();
				getReceivedPsMsgList();
			}
		});
		
		ListView listallpsmsg  = (ListView) findViewById(R.id.listAllpsMsg);
		listallpsmsg.setOnItemClickListener(psmsgreplyListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_psmessagelist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// These view options only rebuild the list from the database; none of them contacts the
		// server.
		if (id == R.id.action_ViewAllPsMsg) {
			getAllPsMsgList();
		}
		
		if (id == R.id.action_ViewSentPsMsg) {
			getSentPsMsgList();
		}
		
		if (id == R.id.action_ViewReceivedPsMsg) {
			getReceivedPsMsgList();
		}
		
		if (id == R.id.action_ClosePsMsg) {
			
			// NEW_TASK together with CLEAR_TASK empties the current task, so SchoolMainActivity
			// becomes its only activity and Back cannot return here.
			Intent clsintent = new Intent(this, SchoolMainActivity.class);
			clsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(clsintent);
		}
		
		if (id == android.R.id.home) {
			finish();
		}

		// Every branch above falls through to here, so the superclass result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	AdapterView.OnItemClickListener psmsgreplyListener 
    	= new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
	     // Reads the value that getView wrote from getuId(), so the compose screen receives the
	     // row's uid as text.
	     TextView txtpsmsgunqid = (TextView) view.findViewById(R.id.txtPsMsgUnqid);
	     String psmsgunqid = txtpsmsgunqid.getText().toString();
	     
	     if(usertype == 3){
	    	 Intent replypsmsg = new Intent(PSmessageslistActivity.this, TeacherNewPsMsgActivity.class);
	    	 replypsmsg.putExtra("rpyes", "YES");
	    	 replypsmsg.putExtra("pmsgunqid", psmsgunqid);
	    	 startActivity(replypsmsg);
	    	 
	     }else{
		     Intent replypsmsg = new Intent(PSmessageslistActivity.this, QueryActivity.class);
		     replypsmsg.putExtra("rpyes", "YES");
	    	 replypsmsg.putExtra("pmsgunqid", psmsgunqid);
		     startActivity(replypsmsg);
	     }
	     
	    }
	};
	
	public void getAllPsMsgList(){
		txtpsmsgview.setText("All Messages");
		// Each view method replaces the shared list and builds a new adapter, instead of updating
		// the existing one.
		list = db.getAllPsMsg(myuserid);
        
        adapt = new MyAdapterTM(this, R.layout.all_psmsglist_inner_layout, list);
        ListView listTask = (ListView) findViewById(R.id.listAllpsMsg);
        listTask.setAdapter(adapt);	
	}
	
	public void getSentPsMsgList(){
		txtpsmsgview.setText("Sent Messages");
		// The sent and received queries get both the session name and the user id, matching the
		// two-way test in getView.
		list = db.getSentPsMsg(sendername, myuserid);
        
        adapt = new MyAdapterTM(this, R.layout.all_psmsglist_inner_layout, list);
        ListView listTask = (ListView) findViewById(R.id.listAllpsMsg);
        listTask.setAdapter(adapt);	
	}
	
	public void getReceivedPsMsgList(){
		txtpsmsgview.setText("Received Messages");
		list = db.getReceivedPsMsg(sendername, myuserid);
        
        adapt = new MyAdapterTM(this, R.layout.all_psmsglist_inner_layout, list);
        ListView listTask = (ListView) findViewById(R.id.listAllpsMsg);
        listTask.setAdapter(adapt);	
	}
	
	public void webPsMsgList(){
		webAction = "viewpsmsg";
		// The value from getLastPSMsgID is turned into text and posted as recwebid.
		webcunqid = String.valueOf(db.getLastPSMsgID(myuserid));
		// The argument order must match the params indices read in doInBackground: usertype,
		// userid, username, forgrade, forsection, recwebid, webschoolid, webaction. Every value
		// must be non-null, because URLEncoder.encode rejects null.
		new AsyncDataViewClass(this).execute(String.valueOf(usertype), myuserid, sendername, forgrade, forsection, 
				webcunqid, webschoolid, webAction);
	}
	
	/**
	 * Posts the form to the server off the UI thread and returns the whole response body as one
	 * string. It returns an empty string when the request fails.
	 */
	private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
		
		Context context;
		AsyncDataViewClass(Context ctx){
			context = ctx;
		}
		
		ProgressDialog loading;
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			
			String scurl = serverBaseUrl + serverUrlreadPsMsg;
			try{
				URL url = new URL(scurl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				
				OutputStream outputStream = httpURLConnection.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				
				// Builds an application/x-www-form-urlencoded body. Each key and value is encoded
				// separately, so a value containing "&" or "=" cannot break the pairs.
				String post_data = URLEncoder.encode("usertype", "UTF-8")+"="+URLEncoder.encode(params[0], "UTF-8")+"&"+
								   URLEncoder.encode("userid", "UTF-8")+"="+URLEncoder.encode(params[1], "UTF-8")+"&"+
								   URLEncoder.encode("username", "UTF-8")+"="+URLEncoder.encode(params[2], "UTF-8")+"&"+
								   URLEncoder.encode("forgrade", "UTF-8")+"="+URLEncoder.encode(params[3], "UTF-8")+"&"+
								   URLEncoder.encode("forsection", "UTF-8")+"="+URLEncoder.encode(params[4], "UTF-8")+"&"+
								   URLEncoder.encode("recwebid", "UTF-8")+"="+URLEncoder.encode(params[5], "UTF-8")+"&"+
								   URLEncoder.encode("webschoolid", "UTF-8")+"="+URLEncoder.encode(params[6], "UTF-8")+"&"+
								   URLEncoder.encode("webaction", "UTF-8")+"="+URLEncoder.encode(params[7], "UTF-8");
				
				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				
				// getInputStream throws IOException for HTTP error statuses, so those cases also
				// end with an empty result.
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					// Lines are joined without their line breaks. This is harmless for JSON,
					// because breaks between tokens are only whitespace.
					result += line;
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
				return result;
			}catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Reached only after an exception, with result still empty, which onPostExecute
			// reports as a connection failure.
			return result;
		}
		
       
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
           
            // The last two arguments make the dialog indeterminate and cancelable, so the user can
            // dismiss it before the reply arrives.
            loading = ProgressDialog.show(PSmessageslistActivity.this, "Please Wait...",null,true,true);
        }
		
		@Override
		protected void onPostExecute(String result) {

			 super.onPostExecute(result);
             System.out.println("Resulted Value: "+result);
             
            if(result.equals("") || result==null){
                 
            	loading.dismiss();
                Toast.makeText(PSmessageslistActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                 
            }
            else{
                // A value of 0 covers both a server reply of success 0 and a body that is not
                // valid JSON or lacks the key, because returnParsedJsonObject defaults to 0. Any
                // value other than 0 or 1 only dismisses the dialog.
                int jsonResult = returnParsedJsonObject(result);
                if(jsonResult == 0){
                     
                    loading.dismiss();
                    Toast.makeText(PSmessageslistActivity.this, "No new messages ", Toast.LENGTH_SHORT).show();
                     
                } else {
                    if (jsonResult == 1){
                      
                        //Store the received messages and refresh the list
                        returnParsedJsonMsgList(result);
                    
                        loading.dismiss();
                        Toast.makeText(PSmessageslistActivity.this, "Message updated successfully", Toast.LENGTH_SHORT).show();
                    }

                    loading.dismiss();
                }
            }
		}
	}
	
	/**
	 * Returns the integer under success, or 0 when parsing fails.
	 */
	private int returnParsedJsonObject(String result) {
		JSONObject resultObject = null;
		int returnedResult = 0;
		
		try {
			resultObject = new JSONObject(result);
			returnedResult = resultObject.getInt(TAG_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnedResult;
	}
	
	/**
	 * Each array element is converted into a PSmsgTask and inserted. If a JSONException occurs
	 * partway through, the messages already inserted stay stored and the list refresh below is
	 * skipped.
	 */
	private void returnParsedJsonMsgList(String result) {
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(result);
			
			psmsglist = resultObject.getJSONArray(TAG_PSMSGLIST);
			
			for (int i = 0; i < psmsglist.length(); i++) {
				JSONObject c = psmsglist.getJSONObject(i);

				// The server sends unqid and sendertype as strings, so they must hold decimal
				// integers. For example, "42" becomes 42, while a non-number throws
				// NumberFormatException, which this catch does not cover.
				int webunqid = Integer.valueOf(c.getString("unqid"));
				int websendertype = Integer.valueOf(c.getString("sendertype"));
				String websendername = c.getString("sendername");
				String websenderid = c.getString("senderid");
				String webreceivername = c.getString("receivername");
				String webreceiverid = c.getString("receiverid");
				String webmsgdetails = c.getString("msgdetails");
				String webmsgdate = c.getString("msgdate");
				String webforgrade = c.getString("forgrade");
				String webforsection = c.getString("forsection");
				
				PSmsgTask task = new PSmsgTask();
				// The server's unqid is stored as msgid, not as uid, which is the value the list
				// rows display.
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
				// Stamps each stored message with the logged-in user id, the same id that the list
				// queries receive.
				task.setForUserId(myuserid);
				db.addPsMsgTask(task);
			}
			getReceivedPsMsgList();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	//LoadAdapter Code
	private class MyAdapterTM extends ArrayAdapter<PSmsgTask>{
		 
	    /**
	     * The initial empty list is replaced in the constructor by the caller's list, which the
	     * ArrayAdapter superclass also holds.
	     */
	    List<PSmsgTask> taskList=new ArrayList<PSmsgTask>();
	    Context context;
	    int layoutResourceId;
	 
	    public MyAdapterTM(Context context, int layoutResourceId, List<PSmsgTask> objects) {
	        super(context, layoutResourceId, objects);
	        this.layoutResourceId = layoutResourceId;
	        this.taskList = objects;
	        this.context = context;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;        
	        // A row is inflated only when the ListView has no recycled view to reuse. A reused row
	        // keeps its old views, and all four text fields are overwritten below.
	        if(row==null){
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.all_psmsglist_inner_layout, parent, false);
	        }
	      
	        TextView txtpsmsgunqid = (TextView) row.findViewById(R.id.txtPsMsgUnqid);
	        TextView txtsendername = (TextView) row.findViewById(R.id.txtPsSenderName);
	        TextView txtmsgdetails = (TextView) row.findViewById(R.id.txtPsMsgDetails);
	        TextView txtmsgdates = (TextView) row.findViewById(R.id.txtPsMsgDate);
	                      
	        PSmsgTask current =  taskList.get(position);

	        txtpsmsgunqid.setText(String.valueOf(current.getuId()));
	        // A message counts as sent if either the sender name equals the session name or the
	        // sender id equals the user id. For example, a stored sender name equal to the session
	        // name shows "Sent to : " plus the receiver name, and anything else shows "From : "
	        // plus the sender name.
	        if(current.getSenderName().equals(sendername) || current.getSenderId().equals(myuserid)){
	        	txtsendername.setText("Sent to : "+current.getReceiverName());
	        }else{
	        	txtsendername.setText("From : "+current.getSenderName());
	        }
	        txtmsgdates.setText(current.getMsgDate());
	        txtmsgdetails.setText(current.getMsgDetails());
	        
	        return row;
	    }
	}
}
