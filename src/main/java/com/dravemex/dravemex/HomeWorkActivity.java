/*
 * Shows a paged list of homework entries fetched from the school server, lets the user search by
 * subject and open an entry's attachment, and lets user types 2 and 3 delete an entry. Session
 * values read in onCreate feed every request. webHwList, the search dialog and the paging buttons
 * all start AsyncDataViewClass, whose onPostExecute parses the JSON reply into GlobalData rows for
 * MyAdapterTM. Deletion goes through AsyncDelAllowedUser, which reloads page one on success. Row
 * buttons find their entry's id and attachment data in sibling TextViews filled by the adapter.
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

public class HomeWorkActivity extends Activity {

	List<GlobalData> list;
	MyAdapterTM adapt;
	protected ScDbHelper db;
    SessionsMgmt session;
    /**
     * Session values are held in static fields, so every instance of this activity shares them and
     * each onCreate overwrites them.
     */
    private static String webschoolid;
    private static String myusername;
    private static String myuserid;
    private static String myusertype;
    private static String mygrade;
    private static String mysection;
    private static String myauthkey;
    private static String myscfolder;
    private static String delwebid;
    String serverBaseUrl;
    /**
     * Key of the homework array in the list response; TAG_SUCCESS names the integer flag, where 1
     * means data was returned or the delete went through and 0 means failure or no data.
     */
    private static final String TAG_HWDATA = "webhwdatalist";
    private static final String TAG_SUCCESS = "success";
    JSONArray hwlist = null;
    /**
     * Current page, starting at 1. The paging buttons change it before the request is sent, and
     * AsyncDataViewClass steps it back when a later page comes back empty.
     */
    private int pageno;
    private static String webAction;
    ImageButton btnHwNext;
    ImageButton btnHwPrv;
    /**
     * Row icons by index: 0 and 1 show an entry with or without an attachment, and 2 and 3 show or
     * blank the delete icon.
     */
    Integer[] imgid={
    		R.drawable.attach_blue, R.drawable.attach_blank, R.drawable.ic_delete, R.drawable.ic_delete_blank
    		};
    String fpage;
    /**
     * Subject filter sent with each list request. webHwList sets it to "NO SUBJECT" and the search
     * dialog replaces it, so paging keeps whatever filter was last applied.
     */
    private static String srchsubject;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_work);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new ScDbHelper(this);
		session = new SessionsMgmt(getApplicationContext());
		// Preferences must be read before webHwList below, since every request is built from these
		// fields; absent keys leave them null.
		serverBaseUrl = session.pref.getString("baseurl", null);
		webschoolid = session.pref.getString("schoolid", null);
		myusertype = session.pref.getString("usertype", null);
		myuserid = session.pref.getString("userid", null);
		myusername = session.pref.getString("name", null);
		mygrade = session.pref.getString("stdgrade", null);
		mysection = session.pref.getString("stdsection", null);
		myauthkey = session.pref.getString("password", null);
		myscfolder = session.pref.getString("sfoldername", null);
		btnHwNext = (ImageButton) findViewById(R.id.imgBtnHwNext);
		btnHwPrv = (ImageButton) findViewById(R.id.imgBtnHwPrv);
		// Both paging buttons stay hidden until a list response decides whether more pages exist.
		btnHwNext.setVisibility(View.INVISIBLE);
		btnHwPrv.setVisibility(View.INVISIBLE);
		webHwList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_top_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int id = item.getItemId();

		// Search, close and the action bar's home arrow are handled here. Close and home both end
		// the activity, and the call still falls through to super.
		if (id == R.id.action_top_search) {
			btnTopSearch();
			}
		if (id == R.id.action_top_close) {
			finish();
		}
		
		if (id == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}


	public void btnTopSearch() {
		AlertDialog.Builder buildergrp = new AlertDialog.Builder(this);
		buildergrp.setTitle("Search Homework");
		buildergrp.setMessage("Please enter a subject name");
		final EditText inputSrchName = new EditText(this);
		buildergrp.setView(inputSrchName);
		buildergrp.setPositiveButton("Search", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// The field is assigned before the emptiness check, so an empty entry
						// sends no request but still replaces the stored filter.
						srchsubject = inputSrchName.getText().toString();
						if (srchsubject.equalsIgnoreCase("")) {
							// do not perform anything
						} else {
							webAction = "viewhws";
							// A new search restarts at page 1.
							pageno = 1;
							fpage = String.valueOf(pageno);
							AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(HomeWorkActivity.this);
							asyncRequestView.execute(myuserid,myusertype,mygrade,mysection,fpage,srchsubject,webschoolid,webAction);
						}
					}
				});
		buildergrp.setNegativeButton("Cancel",null);
		AlertDialog alert = buildergrp.create();
		alert.show();
	}
	
	public void btnHwViewAttach(View view){
		// The clicked button shares a parent with the row's status and path TextViews, which
		// MyAdapterTM filled from the entry.
		View v = (View)view.getParent();
		TextView txtathstatus = (TextView)v.findViewById(R.id.txtHwAthStatus);
		int athstatus = Integer.valueOf(txtathstatus.getText().toString());
		TextView txtathpath = (TextView)v.findViewById(R.id.txtHwAthPath);
		// For example, with folder abc and path n.pdf, the URL is the base URL followed by
		// athuploads/abc/HW/n.pdf.
		String athpath = serverBaseUrl+"athuploads/"+myscfolder+"/HW/"+txtathpath.getText().toString();
		// Only status 1 opens anything; any other value makes the click do nothing.
		if(athstatus == 1){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The MIME type comes from the first matching substring, checked in this order and
			// anywhere in the URL, not only at its end. For instance, a.mp3 is sent as
			// audio/x-wav, and a.jpeg or a.png as image/jpeg.
			if(athpath.contains(".pdf")) {
		        intent.setDataAndType(Uri.parse(athpath), "application/pdf");
		    } else {
		    	if(athpath.contains(".zip") || athpath.contains(".rar")){
		            intent.setDataAndType(Uri.parse(athpath), athpath.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
		    	} else {
		    		if(athpath.contains(".rtf")) {
				        intent.setDataAndType(Uri.parse(athpath), "application/rtf");
				    } else {
				    	if(athpath.contains(".wav") || athpath.contains(".mp3")){
				            intent.setDataAndType(Uri.parse(athpath), "audio/x-wav");
					    } else {
					    	if(athpath.contains(".gif")) {
					            intent.setDataAndType(Uri.parse(athpath), "image/gif");
						    } else {
						    	if(athpath.contains(".jpg") || athpath.contains(".jpeg") || athpath.contains(".png")){
						            intent.setDataAndType(Uri.parse(athpath), "image/jpeg");
							    } else {
							    	if(athpath.contains(".txt")) {
							            intent.setDataAndType(Uri.parse(athpath), "text/plain");
								    } else {
								    	if(athpath.contains(".3gp") || athpath.contains(".mpg") || athpath.contains(".mpeg") || athpath.contains(".mpe") || athpath.contains(".mp4") || athpath.contains(".avi")){
								            intent.setDataAndType(Uri.parse(athpath), "video/*");
									    } else {
									       // Paths that match none of the checks, such as a.docx,
									       // open a web document viewer page that receives the
									       // encoded attachment URL as a query parameter.
									       String link = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(athpath);
									       intent.setData(Uri.parse(link));
									    }
								    }
							    }
						    }
					    }
				    }
		    	}
		    }
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Refresh drops any search filter and returns to page 1, as webHwList does.
	 */
	public void btnHomeworkRef(View v) {
		webHwList();
	}

	public void btnhwnext(View v) {
		webAction = "viewhws";
		// The page is advanced before the request. If the server reports no data,
		// AsyncDataViewClass.onPostExecute decrements it again and hides the next button.
		pageno += 1;
		fpage = String.valueOf(pageno);
		AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(HomeWorkActivity.this);
		asyncRequestView.execute(myuserid,myusertype,mygrade,mysection,fpage,srchsubject,webschoolid,webAction);
	}

	public void btnhwprv(View v) {
		webAction = "viewhws";
		// The page is decremented, then requested. The previous button is hidden here only when
		// the page falls below 1; onPostExecute shows it again for pages above 1 once a list
		// arrives.
		pageno -= 1;
		fpage = String.valueOf(pageno);
		AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(HomeWorkActivity.this);
		asyncRequestView.execute(myuserid,myusertype,mygrade,mysection,fpage,srchsubject,webschoolid,webAction);
		if(pageno < 1){
			btnHwPrv.setVisibility(View.INVISIBLE);
		}
	}

	public void webHwList() {
		webAction = "viewhws";
		pageno = 1;
		fpage = String.valueOf(pageno);
		srchsubject = "NO SUBJECT";
		AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(HomeWorkActivity.this);
		asyncRequestView.execute(myuserid,myusertype,mygrade,mysection,fpage,srchsubject,webschoolid,webAction);
	}

	/**
	 * Reads the integer success flag. Malformed JSON or a missing key yields 0, so callers treat
	 * such replies like a server-side failure.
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

	private void returnParsedJsonHomeWorkData(String result) {
		List<GlobalData> hwWebList = new ArrayList<GlobalData>();
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(result);
			hwlist = resultObject.getJSONArray(TAG_HWDATA);
			// A reply with 20 or more entries shows the next button; fewer entries mean this is
			// the last page, so the button is hidden.
			if(hwlist.length() > 19){
				btnHwNext.setVisibility(View.VISIBLE);
			} else {
				btnHwNext.setVisibility(View.INVISIBLE);
			}
			int visicount = 0;
			if(pageno > 1){
				visicount = (pageno - 1) * 20;
			}
			// Each JSON entry becomes one GlobalData. webId holds unqid, item2s the heading,
			// item3s the details, item4s the date, item5s the teacher, item6s the attachment path
			// and item7i the attachment status.
			for (int i = 0; i < hwlist.length(); i++) {
				JSONObject c = hwlist.getJSONObject(i);
				int webunqid = Integer.valueOf(c.getString("unqid"));
				String hwsubject = c.getString("subjectname");
				String hwdetails = c.getString("hwdetails");
				String hwdate = c.getString("hwdate");
				String teacherName = c.getString("teachername");
				int athstatus = Integer.valueOf(c.getString("athstatus"));
				String athpath = c.getString("athpath");
				String hwfor = c.getString("hwfor");
				++visicount;
				GlobalData task = new GlobalData();
				task.setWebId(webunqid);
				task.setItem1s(myuserid);
				// User types below 4 see hwfor before the subject, so hwfor 7A and subject Math
				// give "7A  Math"; other types see the subject alone.
				if(Integer.valueOf(myusertype)<4){
					task.setItem2s(hwfor+"  "+hwsubject);
				} else {
					task.setItem2s(hwsubject);
				}
				task.setItem3s(hwdetails);
				task.setItem4s(hwdate);
				task.setItem5s(teacherName);
				task.setItem7i(athstatus);
				task.setItem6s(athpath);
				hwWebList.add(task);
			}
			// A new adapter replaces the list contents each time. A JSONException anywhere above
			// skips this and leaves the previous rows on screen.
			adapt = new MyAdapterTM(this, R.layout.homework_inner_layout,hwWebList);
			ListView listTask = (ListView) findViewById(R.id.listAllHW);
			listTask.setAdapter(adapt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void btnDelHwCnt(View view) {
		// Only user types 2 and 3 may delete, matching the icon choice in MyAdapterTM.getView; for
		// other types the tap does nothing.
		if(Integer.valueOf(myusertype)==3 || Integer.valueOf(myusertype)==2){
			View v = (View) view.getParent();
			TextView txtshwebid = (TextView) v.findViewById(R.id.txtHwUid);
			// The id is kept in a field so the dialog's YES handler, which runs later, can send
			// it.
			delwebid = txtshwebid.getText().toString();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Warning!");
			alert.setMessage("Are you sure to delete selceted homework.");
			alert.setPositiveButton("YES",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							String webAction = "delasgnhw";
							AsyncDelAllowedUser asyncUpdateObject = new AsyncDelAllowedUser(HomeWorkActivity.this);
							// Parameter order must match the POST fields built in
							// AsyncDelAllowedUser.doInBackground: user id, type, auth key, entry
							// id, school id, action.
							asyncUpdateObject.execute(myuserid,myusertype,myauthkey,delwebid,webschoolid,webAction);
						}
					});
			alert.setNegativeButton("NO",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			alert.show();
		}
	}

	/**
	 * Posts a delete request for one homework entry and reports the outcome with a toast.
	 */
	private class AsyncDelAllowedUser extends AsyncTask<String, Void, String> {
		Context context;
		ProgressDialog loading;

		AsyncDelAllowedUser(Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the connection or I/O fails, which onPostExecute reports as a failed
			// server connection.
			String result = "";
			String scurl = serverBaseUrl+"m/sc_homeworkdel.php";
			try {
				URL url = new URL(scurl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				// Output must be enabled before getOutputStream so the form body can be written.
				// Reading the input stream afterwards completes the request and waits for the
				// reply.
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				OutputStream outputStream = httpURLConnection.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				
				// The body is form-encoded, with each key and value URL-encoded as UTF-8.
				String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" 
								+ URLEncoder.encode("myusertype", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&"
								+ URLEncoder.encode("authcode", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&"
								+ URLEncoder.encode("contnid", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&"
								+ URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&"
								+ URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line=null;
				while((line=bufferedReader.readLine())!= null)
				{
					// Lines are joined without separators, which does not affect JSON parsing.
					result += line;
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Shows an indeterminate, cancelable progress dialog; each branch of onPostExecute
			// dismisses it.
			loading = ProgressDialog.show(HomeWorkActivity.this, "Please Wait...",null, true, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("Resulted Value: "+ result);
			if (!(result.equals("")) && result != null) {
				int jsonResult = returnParsedJsonObject(result);
				// A result of 0 covers both a server refusal and an unparseable reply.
				if (jsonResult == 0) {
					Toast.makeText(HomeWorkActivity.this,
							"Failed to delete assigned homework...", Toast.LENGTH_LONG).show();
					loading.dismiss();
				} else {
					if (jsonResult == 1) {
						Toast.makeText(HomeWorkActivity.this,
								"Homework successfully deleted",
								Toast.LENGTH_SHORT).show();
						// On success the list reloads from page 1 with no subject filter.
						webHwList();
					}
					loading.dismiss();
				}
			} else {
				Toast.makeText(HomeWorkActivity.this,"Server connection failed", Toast.LENGTH_LONG).show();
				loading.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Posts the list query, then on the UI thread turns the reply into rows and updates the paging
	 * buttons.
	 */
	private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
		
		Context context;
		ProgressDialog loading;

		AsyncDataViewClass(Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String sconcturl = serverBaseUrl+"m/view_homework.php";
			try {
				URL url = new URL(sconcturl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				OutputStream outputStream = httpURLConnection.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

				// Field order mirrors the execute calls: user id, type, grade, section, page,
				// subject, school id, action.
				String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&"
								+ URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" 
								+ URLEncoder.encode("usergrade", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" 
								+ URLEncoder.encode("usersection", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&" 
								+ URLEncoder.encode("pageno", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&"
								+ URLEncoder.encode("srchsubject", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8") + "&"
								+ URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[6], "UTF-8") + "&" 
								+ URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[7], "UTF-8");

				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					result += line;
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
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
			loading = ProgressDialog.show(HomeWorkActivity.this, "Please Wait...",null, true, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("Resulted Value: " + result);
			if (!(result.equals("")) && result != null) {
				int jsonResult = returnParsedJsonObject(result);
				if (jsonResult == 0) {
					// An empty later page undoes the advance made by btnhwnext and hides the next
					// button, leaving the current rows displayed. For example, page 3 with no data
					// goes back to 2.
					if(pageno > 1){
						pageno -= 1;
						btnHwNext.setVisibility(View.INVISIBLE);
					}
					Toast.makeText(HomeWorkActivity.this,"No Homework found.", Toast.LENGTH_SHORT).show();
					loading.dismiss();
				} else {
					if (jsonResult == 1) {
						returnParsedJsonHomeWorkData(result);
						// The previous button is shown only after a successful load of a page
						// above 1.
						if (pageno > 1) {
							btnHwPrv.setVisibility(View.VISIBLE);
						} else {
							btnHwPrv.setVisibility(View.INVISIBLE);
						}
					}
					loading.dismiss();
				}
			} else {
				Toast.makeText(HomeWorkActivity.this,"Server connection failed", Toast.LENGTH_LONG).show();
				loading.dismiss();
			}
		}
	}

	/**
	 * Binds GlobalData entries to homework_inner_layout rows. It also writes the id, attachment
	 * status and path into row TextViews that the click handlers read back.
	 */
	private class MyAdapterTM extends ArrayAdapter<GlobalData> {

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
			// Recycled rows are reused as they are, so every view below is reset for each position
			// to avoid showing another entry's values.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.homework_inner_layout,
						parent, false);
				
			}

			TextView txtuid = (TextView) convertView.findViewById(R.id.txtHwUid);			
			TextView txthwtype = (TextView) convertView.findViewById(R.id.txtHWType);
			TextView txthwdetails = (TextView) convertView.findViewById(R.id.txtHWDetails);
			TextView txthwdates = (TextView) convertView.findViewById(R.id.txtHWDate);
			TextView txthwassignedby = (TextView) convertView.findViewById(R.id.txtHWAssignedBy);
			ImageView imgbtnhwattachment = (ImageView)convertView.findViewById(R.id.imgHwAttachment);
			TextView txtathstatus = (TextView) convertView.findViewById(R.id.txtHwAthStatus);
			TextView txtathpath = (TextView) convertView.findViewById(R.id.txtHwAthPath);
			ImageButton imgbtnhwdel = (ImageButton) convertView.findViewById(R.id.imgHwDel);
			
			GlobalData current = taskList.get(position);
			txtuid.setText(String.valueOf(current.getWebId()));
			txthwtype.setText(current.getItem2s());
			txthwdetails.setText(current.getItem3s());
			txthwassignedby.setText("Assigned by :- "+current.getItem5s());
			txthwdates.setText(current.getItem4s());
			// Status 1 shows the attachment icon; any other value shows the blank one.
			if(current.getItem7i()==1){
				imgbtnhwattachment.setImageResource(imgid[0]);
			} else {
				imgbtnhwattachment.setImageResource(imgid[1]);
			}
			txtathstatus.setText(String.valueOf(current.getItem7i()));
			txtathpath.setText(current.getItem6s());
			// Uses the same user-type rule as btnDelHwCnt, so the delete icon appears only where a
			// delete can go through.
			if(Integer.valueOf(myusertype)==3 || Integer.valueOf(myusertype)==2){
				imgbtnhwdel.setImageResource(imgid[2]);
			} else {
				imgbtnhwdel.setImageResource(imgid[3]);
			}
			return convertView;
		}

	}
}
