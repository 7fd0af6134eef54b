/*
 * Fetches event notifications for the signed-in user from the server, lists them, and lets users
 * open attachments and, where allowed, delete entries. onCreate copies session preferences into
 * fields and calls webEventView. That starts a background POST whose JSON reply is checked for a
 * success flag, turned into GlobalData rows and bound through MyAdapterTM. Row buttons read hidden
 * TextViews in their row to get the id, sender, attachment flag and path. A confirmed delete posts
 * to a second endpoint and, on success, calls webEventView again to reload the list.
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

public class UpcomingEventsActivity extends Activity {
	SessionsMgmt session;
	List<GlobalData> list;
	/**
	 * Replaced with a new adapter on every successful load rather than updated in place.
	 */
	MyAdapterTM adapt;
	String serverBaseUrl;
	protected ScDbHelper db;
	/**
	 * Static, so every instance, the adapter and both tasks share these values; onCreate fills
	 * them before the first request, and delwebid is set just before the delete dialog opens.
	 */
	private static String webAction, delwebid, webschoolid, myuserid, myauthkey, myscfolder,myusertype,myusername, mygrade, mysection;
	/**
	 * Indices 0 and 1 are the attachment icon with and without a file; indices 2 and 3 are the
	 * delete icon when deletion is allowed and when it is not.
	 */
	Integer[] imgid = { R.drawable.attach_blue, R.drawable.attach_blank, R.drawable.ic_delete, R.drawable.ic_delete_blank };

	/**
	 * Key of the JSON array in the view reply that holds one object per notification.
	 */
	private static final String TAG_NOTIFICATIONLIST = "webviewnotificationlist";
	JSONArray notificationlist = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upcoming_events);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new ScDbHelper(UpcomingEventsActivity.this);
		session = new SessionsMgmt(getApplicationContext());
		// Both endpoints and the attachment path are appended to this value directly, so a base
		// ending in a slash gives base + "m/view_events.php".
		serverBaseUrl = session.pref.getString("baseurl", null);
		webschoolid = session.pref.getString("schoolid", null);
		myusertype = session.pref.getString("usertype", null);
		myuserid = session.pref.getString("userid", null);
		myusername = session.pref.getString("name", null);
		mygrade = session.pref.getString("stdgrade", null);
		mysection = session.pref.getString("stdsection", null);
		// Sent as the authcode field of the delete request.
		myauthkey = session.pref.getString("password", null);
		myscfolder = session.pref.getString("sfoldername", null);
		// Runs last so the request carries the values loaded above.
		webEventView();
	}//onCreate ends

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_top, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.action_close) {
			final Intent intent = new Intent(this, SchoolMainActivity.class);
			// Clearing the task makes the main activity the only one left; both checks still run
			// and the superclass handler is called for any item.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The clicked view's parent is the list row, so its hidden fields, written by getView, supply
	 * the attachment flag and file name.
	 */
	public void btnMsgViewAttach(final View view) {
		final View v = (View) view.getParent();
		final TextView txtathstatus = (TextView) v.findViewById(R.id.txtNoteAthStatus);
		// getView always writes this field with String.valueOf of an int, so it parses back to the
		// row's flag.
		final int athstatus = Integer.valueOf(txtathstatus.getText().toString());
		final TextView txtathpath = (TextView) v.findViewById(R.id.txtNoteAthPath);
		// A file "a.pdf" gives base + "athuploads/" + folder + "/MSG/a.pdf".
		final String athpath = serverBaseUrl + "athuploads/" + myscfolder + "/MSG/" + txtathpath.getText().toString();
		// Only a flag of 1 opens anything; rows without an attachment ignore the click.
		if (athstatus == 1) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// Each test is a substring match anywhere in the path, and the first match wins, so
			// "a.pdf.zip" is typed as PDF and ".docx" is caught by the ".doc" test.
			if (athpath.contains(".pdf")) {
				intent.setDataAndType(Uri.parse(athpath), "application/pdf");
			} else if (athpath.contains(".doc") || athpath.contains(".docx")) {
				intent.setDataAndType(Uri.parse(athpath), "application/msword");
			} else if (athpath.contains(".ppt") || athpath.contains(".pptx")) {
				intent.setDataAndType(Uri.parse(athpath), "application/vnd.ms-powerpoint");
			} else if (athpath.contains(".xls") || athpath.contains(".xlsx")) {
				intent.setDataAndType(Uri.parse(athpath), "application/vnd.ms-excel");
			} else if (athpath.contains(".zip") || athpath.contains(".rar")) {
				// This branch covers both archive kinds, so the inner test picks which type to
				// set.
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
			} else if (athpath.contains(".3gp") || athpath.contains(".mpg") || athpath.contains(".mpeg") || athpath.contains(".mpe") || athpath.contains(".mp4") || athpath.contains(".avi")) {
				intent.setDataAndType(Uri.parse(athpath), "video/*");
			} else {
				// Unknown type: open through the online document viewer
				intent.setData(Uri.parse("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(athpath)));
			}
			// Starts the viewer in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}//onclick end

	/**
	 * Sets the shared action name and starts the fetch; the argument order must match the indices
	 * read in AsyncDataViewClass.doInBackground.
	 */
	public void webEventView() {
		webAction = "vieweventmsg";
		AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
		asyncRequestView.execute(myuserid, myusertype, mygrade, mysection, webschoolid, webAction);
	}

	/**
	 * Returns the reply's "success" integer; a reply that is not JSON, or lacks an integer
	 * "success", makes getInt or the constructor throw, which is caught, so the result stays 0 and
	 * reads as failure.
	 */
	private int returnParsedJsonObject(final String result) {
		JSONObject resultObject = null;
		int returnedResult = 0;
		try {
			resultObject = new JSONObject(result);
			returnedResult = resultObject.getInt("success");
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return returnedResult;
	}

	/**
	 * Builds a fresh list on each call, so a reload shows only what the latest reply contains.
	 */
	private void returnParsedJsonEventData(final String result) {
		List<GlobalData> ptmWebList = new ArrayList<GlobalData>();

		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(result);
			// A missing array or a bad entry throws before the adapter is set, leaving the list on
			// screen as it was.
			notificationlist = resultObject.getJSONArray(TAG_NOTIFICATIONLIST);
			for (int i = 0; i < notificationlist.length(); i++) {
				final JSONObject notification = notificationlist.getJSONObject(i);
				int webunqid = Integer.valueOf(notification.getString("unqid"));
				String webnotetype = notification.getString("notetype");
				String webnotedetails = notification.getString("notedetails");
				String webNotedate = notification.getString("notedate");
				int athstatus = Integer.valueOf(notification.getString("athstatus"));
				String athpath = notification.getString("athpath");
				String sharedby = notification.getString("updby");
				String websentby = notification.getString("sentby");
				// Grade and section are joined with no separator, so "10" and "A" give "10A".
				String webgrade = notification.getString("grade") + notification.getString("section");

				final GlobalData task = new GlobalData();
				task.setWebId(webunqid);
				task.setItem1s(myuserid);
				// User types below 4 see the class in the title, e.g. "10A - Exam"; types 4 and up
				// see only "Exam".
				if (Integer.valueOf(myusertype) < 4) {
					task.setItem2s(webgrade+" - "+webnotetype);
				} else {
					task.setItem2s(webnotetype);
				}
				task.setItem3s(webnotedetails);
				task.setItem4s(webNotedate);
				// Slot 7i holds the attachment flag, 5s the path, 6s the uploader id that the
				// delete rule compares, and 7s the sender name.
				task.setItem7i(athstatus);
				task.setItem5s(athpath);
				task.setItem6s(sharedby);
				task.setItem7s(websentby);
				ptmWebList.add(task);
			}
			// Created only after every entry has parsed.
			adapt = new MyAdapterTM(UpcomingEventsActivity.this, R.layout.all_notification_inner_layout, ptmWebList);
			final ListView listTask = (ListView) findViewById(R.id.listAllUCE);
			listTask.setAdapter(adapt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Binds each GlobalData to a row and writes hidden fields that the row buttons read back.
	 */
	private class MyAdapterTM extends ArrayAdapter<GlobalData> {
		Context context;
		int layoutResourceId;
		List<GlobalData> taskList = new ArrayList<GlobalData>();

		public MyAdapterTM(final Context context, final int layoutResourceId, final List<GlobalData> objects) {
			super(context, layoutResourceId, objects);
			this.layoutResourceId = layoutResourceId;
			// Keeps the same list object passed to the superclass, so positions match getCount.
			taskList = objects;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Inflates only when there is no recycled row to reuse.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.all_notification_inner_layout, parent, false);
			}
			final TextView txtuid = (TextView) convertView.findViewById(R.id.txtNoteUid);
			final TextView txtnotetype = (TextView) convertView.findViewById(R.id.txtNotificationType);
			final TextView txtnotesdetails = (TextView) convertView.findViewById(R.id.txtNotificationDetails);
			final TextView txtnotesdates = (TextView) convertView.findViewById(R.id.txtNotificationDate);
			final ImageView imgbtnhwattachment = (ImageView) convertView.findViewById(R.id.imgMsgAttachment);
			final TextView txtathstatus = (TextView) convertView.findViewById(R.id.txtNoteAthStatus);
			final TextView txtathpath = (TextView) convertView.findViewById(R.id.txtNoteAthPath);
			final TextView txtshareid = (TextView) convertView.findViewById(R.id.txtNoteSenderId);
			final ImageButton imgdelete = (ImageButton) convertView.findViewById(R.id.imgNoteDel);
			final TextView txtsendby = (TextView) convertView.findViewById(R.id.txtNotificationSendBy);
			final GlobalData current = taskList.get(position);

			// Hidden copies of id, uploader, flag and path let btnMsgViewAttach and
			// btnDelNotesCont work from the row alone.
			txtuid.setText(String.valueOf(current.getWebId()));
			txtnotetype.setText(current.getItem2s());
			txtnotesdetails.setText(current.getItem3s());
			txtnotesdates.setText(current.getItem4s());
			txtshareid.setText(current.getItem6s());
			if (current.getItem7i() == 1) {
				imgbtnhwattachment.setImageResource(imgid[0]);
			} else {
				imgbtnhwattachment.setImageResource(imgid[1]);
			}
			// Shows the active delete icon when the user uploaded the entry or has type 2, the
			// same test btnDelNotesCont applies.
			if (current.getItem6s().equals(myuserid) || Integer.valueOf(myusertype) == 2) {
				imgdelete.setImageResource(imgid[2]);
			} else {
				imgdelete.setImageResource(imgid[3]);
			}
			txtathstatus.setText(String.valueOf(current.getItem7i()));
			txtathpath.setText(current.getItem5s());
			
			// Only type 2 users see the sender line; this is the only place its visibility is set.
			if (Integer.valueOf(myusertype) == 2){
				txtsendby.setVisibility(View.VISIBLE);
				txtsendby.setText("Sent by :-"+current.getItem7s());
			}
			return convertView;
		}
	}

	/**
	 * Reads the row's hidden id and uploader; users who fail the permission test get no dialog at
	 * all.
	 */
	public void btnDelNotesCont(final View view) {
		final View v = (View) view.getParent();
		final TextView txtshwebid = (TextView) v.findViewById(R.id.txtNoteUid);
		final TextView txtsenderid = (TextView) v.findViewById(R.id.txtNoteSenderId);
		if (txtsenderid.getText().toString().equals(myuserid) || Integer.valueOf(myusertype) == 2) {
		// Stored in the static field so the YES listener reads the id of the row that was clicked.
		delwebid = txtshwebid.getText().toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(UpcomingEventsActivity.this);
		alert.setTitle("Warning!");
		alert.setMessage("Are you sure to delete selceted notification.");
		alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String webAction = "delnotesmsg";
				AsyncDelNotes asyncUpdateObject = new AsyncDelNotes(UpcomingEventsActivity.this);
				// Argument order must match the indices read in AsyncDelNotes.doInBackground.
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
	 * Posts the delete and, on success, triggers a reload of the list.
	 */
	private class AsyncDelNotes extends AsyncTask<String, Void, String> {
		Context context;
		ProgressDialog loading;

		AsyncDelNotes(final Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(final String... params) {
			// Stays empty when the request fails, which onPostExecute reports as a connection
			// failure.
			String result = "";
			String scurl = serverBaseUrl + "m/sc_delnotes.php";
			URL url = null;

			try {
				url = new URL(scurl);
				final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				final OutputStream outputStream = httpURLConnection.getOutputStream();
				final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				// Each key and value is URL-encoded, giving a body such as
				// myuserid=7&authcode=k&contnid=12&webschoolid=3&usertype=2&webaction=delnotesmsg.
				final String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" + URLEncoder.encode("authcode", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" + URLEncoder.encode("contnid", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" + URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&"
						+ URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&" + URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				// Closing the writer completes the request body before the response is read.
				bufferedWriter.close();
				outputStream.close();
				// For an error HTTP status this throws IOException, which is caught below, so the
				// method returns the empty string.
				final InputStream inputStream = httpURLConnection.getInputStream();
				// The response is decoded as UTF-8, and lines are joined without separators.
				// The JSON is parsed as one string.
				final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					result += line;
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
				return result;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable; each branch of onPostExecute dismisses it.
			loading = ProgressDialog.show(UpcomingEventsActivity.this, "Please Wait...", null, true, true);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			System.out.println("Resulted Value: " + result);
			int jsonResult = 0;
			// An empty reply means the request threw or the server sent nothing.
			if (!result.equals("") && result != null) {
				jsonResult = returnParsedJsonObject(result);
				if (jsonResult == 0) {
					Toast.makeText(UpcomingEventsActivity.this, "Failed to delete notification...", Toast.LENGTH_LONG).show();
					loading.dismiss();
				} else {
					// Only a success value of 1 shows the confirmation and reloads; any other
					// non-zero value just closes the dialog.
					if (jsonResult == 1) {
						Toast.makeText(UpcomingEventsActivity.this, "Notification successfully deleted", Toast.LENGTH_SHORT).show();
						// The reload starts its own progress dialog before this one is dismissed.
						webEventView();
					}
					loading.dismiss();
				}

			} else {
				Toast.makeText(UpcomingEventsActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
				loading.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Posts the user's identity and class to the event endpoint and hands a successful reply to
	 * returnParsedJsonEventData.
	 */
	private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
		Context context;
		ProgressDialog loading;

		AsyncDataViewClass(final Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(final String... params) {
			String result = "";
			String scurl = serverBaseUrl + "m/view_events.php";
			URL url = null;

			try {
				url = new URL(scurl);
				final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				final OutputStream outputStream = httpURLConnection.getOutputStream();
				final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				// Keys follow the webEventView argument order, e.g.
				// myuserid=7&usertype=5&usergrade=10&usersection=A&webschoolid=3&webaction=vieweventmsg.
				final String post_data = URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&" + URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&" + URLEncoder.encode("usergrade", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&" + URLEncoder.encode("usersection", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8") + "&" + URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8") + "&" + URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				final InputStream inputStream = httpURLConnection.getInputStream();
				// This uses the same UTF-8 decoding and line joining as the delete request.
				final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					result += line;
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
				return result;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(UpcomingEventsActivity.this, "Please Wait...", null, true, true);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			System.out.println("Resulted Value: " + result);
			int jsonResult = 0;
			// A success value of 0 means the server found no events, and only a value of 1 gets
			// parsed into rows.
			if (!result.equals("") && result != null) {
				jsonResult = returnParsedJsonObject(result);
				if (jsonResult == 0) {
					Toast.makeText(UpcomingEventsActivity.this, "No upcoming events message found.", Toast.LENGTH_SHORT).show();
					loading.dismiss();
				} else if (jsonResult == 1) {
					returnParsedJsonEventData(result);
					loading.dismiss();
				}

			} else {
				Toast.makeText(UpcomingEventsActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
				loading.dismiss();
			}
		}
	}

}//main ends
