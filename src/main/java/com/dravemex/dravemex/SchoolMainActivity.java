package com.dravemex.dravemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMainActivity extends Activity {

    public void btnExamResults(View v){
        // Read here from the session, so the button works whatever onCreate has set.
        SessionsMgmt examsession = new SessionsMgmt(getApplicationContext());
        AsyncExamSessions asyncRequestView = new AsyncExamSessions(this);
        asyncRequestView.execute(examsession.pref.getString("baseurl", null), examsession.pref.getString("schoolid", null),
                examsession.pref.getString("userid", null), "viewexamsessions");
    }

    private int returnParsedJsonObject(String result){
        int returnedResult = 0;
        try {
            JSONObject resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnedResult;
    }

    /**
     * Offers the school's exam sessions; the one picked opens GraphMainActivity with its name, start
     * date and the action its tabs post.
     */
    private void returnParsedJsonExamSessions(String result){
        try {
            JSONArray examlist = new JSONObject(result).getJSONArray("webexamsessions");
            final String[] esnames = new String[examlist.length()];
            final String[] esdates = new String[examlist.length()];
            String[] items = new String[examlist.length()];
            for (int i = 0; i < examlist.length(); i++) {
                JSONObject c = examlist.getJSONObject(i);
                esnames[i] = c.getString("examname");
                esdates[i] = c.getString("startdate");
                items[i] = esnames[i] + " (" + esdates[i] + ")";
            }
            AlertDialog.Builder buildergrp = new AlertDialog.Builder(SchoolMainActivity.this);
            buildergrp.setTitle("Exam Results");
            buildergrp.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent graphintent = new Intent(SchoolMainActivity.this, GraphMainActivity.class);
                    graphintent.putExtra(GraphMainActivity.EXTRA_ESNAME, esnames[i]);
                    graphintent.putExtra(GraphMainActivity.EXTRA_EXAMSTARTDATE, esdates[i]);
                    graphintent.putExtra(GraphMainActivity.EXTRA_ACTION, "viewexammarks");
                    startActivity(graphintent);
                }
            });
            buildergrp.setNegativeButton("Cancel", null);
            buildergrp.create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class AsyncExamSessions extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;

        AsyncExamSessions(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String scurl = params[0] + "m/view_examsessions.php";
            try {
                URL url = new URL(scurl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                String post_data = URLEncoder.encode("webschoolid", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8") + "&"
                        + URLEncoder.encode("myuserid", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8") + "&"
                        + URLEncoder.encode("webaction", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;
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
            loading = ProgressDialog.show(SchoolMainActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            if (!result.equals("")) {
                int jsonResult = returnParsedJsonObject(result);
                if (jsonResult == 0) {
                    Toast.makeText(SchoolMainActivity.this, "No exam results found.", Toast.LENGTH_SHORT).show();
                } else if (jsonResult == 1) {
                    returnParsedJsonExamSessions(result);
                }
            } else {
                Toast.makeText(SchoolMainActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
            }
            loading.dismiss();
        }
    }
}
