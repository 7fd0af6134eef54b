/*
 * Shows a paged list of schools that match a search key, fetched from a web directory, and passes
 * the tapped school to a login screen chosen by a purpose code. onCreate reads the key and the
 * code from the intent extras, and webGetSchoolList then asks for page 1. Each request runs
 * AsyncDataViewClass, which POSTs the key, the page number and the action, and hands the JSON
 * reply to onPostExecute. That method checks "success" and lets returnParsedJsonSchoolData rebuild
 * the list adapter. The field pageno is shared between the button handlers and that callback:
 * handlers change it before the request, and the callback steps it back when a next page comes
 * back empty.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class SelectSchoolActivity extends Activity {
    /**
     * Holds the array from the most recent page that parsed successfully.
     */
    JSONArray schoollist = null;
    private static final String TAG_SCHOOLSLIST = "webschooldata";
    private String exSearchKey, webAction, fpage, exSearchFor;
    /**
     * A 1-based page number sent to the server. It changes before the request finishes, so until
     * the reply arrives it may not match the rows on screen.
     */
    private int pageno;

    /**
     * Callers must use these constants as extra keys, because onCreate reads the search key and
     * the purpose code under exactly these names.
     */
    public static final String EXTRA_SRCHKEY = "sk";
    public static final String EXTRA_SRCHFOR = "xx";

    MyAdapterTM adapt;

    List<GlobalData> list;
    ImageButton btnSsNext, btnSsPrv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null for an intent with no extras. This activity therefore has to be
        // started with both extras set, as SearchSchoolActivity does.
        exSearchKey = extras.getString(EXTRA_SRCHKEY);
        exSearchFor = extras.getString(EXTRA_SRCHFOR);

        btnSsNext = (ImageButton)findViewById(R.id.imgBtnSSNext);
        btnSsPrv = (ImageButton)findViewById(R.id.imgBtnSSPrv);
        // Both paging buttons stay hidden until the first reply decides, from the row count and
        // pageno, whether either applies.
        btnSsNext.setVisibility(View.INVISIBLE);
        btnSsPrv.setVisibility(View.INVISIBLE);

        ListView listSchoolView = (ListView) findViewById(R.id.listSchoolNames);
        listSchoolView.setOnItemClickListener(viewSchoolData);

        webGetSchoolList();
    }

    // Hiding Keypad when user touch out side other then edittext...

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A search from this dialog replaces exSearchKey and restarts at page 1. Unlike
     * SearchSchoolActivity, it does not check a minimum length.
     */
    public void btnTopSsSearch(View v) {
        AlertDialog.Builder buildergrp;
        buildergrp = new AlertDialog.Builder(this);
        buildergrp.setTitle("Search Homework");
        buildergrp.setMessage("Please enter a school name");

        final EditText inputSrchName = new EditText(this);
        buildergrp.setView(inputSrchName);

        buildergrp.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                exSearchKey = inputSrchName.getText().toString();
                // Only a fully empty string is ignored, so a key of spaces is still sent. When the
                // key is empty, the dialog just closes and nothing changes.
                if (!exSearchKey.equalsIgnoreCase("")) {
                    // Before the request starts, the current list is swapped for a single blank
                    // row.
                    clearTtList();

                    webAction = "viewscholdata";
                    pageno=1;
                    fpage = String.valueOf(pageno);

                    AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(SelectSchoolActivity.this);
                    asyncRequestView.execute(exSearchKey, fpage, webAction);
                }
            }
        });

        buildergrp.setNegativeButton("Cancel", null);
        AlertDialog alertgrp = buildergrp.create();
        alertgrp.show();
    }

    /**
     * The school data comes from the tapped row's TextViews rather than from the adapter. Tapping
     * the blank row left by clearTtList therefore sends empty strings. If the purpose code is
     * neither "DL" nor "AU", the tap does nothing.
     */
    AdapterView.OnItemClickListener viewSchoolData = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TextView txtssname = (TextView) view.findViewById(R.id.txtSSname);
            TextView txtssaddress = (TextView) view.findViewById(R.id.txtSSaddress);
            TextView txtssurl = (TextView) view.findViewById(R.id.txtSSurl);

            String ssname = txtssname.getText().toString();
            String ssaddress = txtssaddress.getText().toString();
            String ssurl = txtssurl.getText().toString();

            if(exSearchFor.equals("DL")) {
                Intent loginintent = new Intent(SelectSchoolActivity.this, LoginActivity.class);
                // The login screen gets the keys "ls", "la" and "lu", while the add-user screen
                // below gets "als", "ala" and "alu". Each target has to read its own set.
                loginintent.putExtra("ls", ssname);
                loginintent.putExtra("la", ssaddress);
                loginintent.putExtra("lu", ssurl);

                startActivity(loginintent);
            }
            if(exSearchFor.equals("AU")) {
                Intent loginintent = new Intent(SelectSchoolActivity.this, AddAppUserLoginActivity.class);
                loginintent.putExtra("als", ssname);
                loginintent.putExtra("ala", ssaddress);
                loginintent.putExtra("alu", ssurl);

                startActivity(loginintent);
            }

        }
    };

    /**
     * pageno goes up before the request is sent. If the reply reports no schools, onPostExecute
     * takes it back down and hides Next.
     */
    public void btnssnext(View v) {
        webAction = "viewscholdata";
        pageno = pageno + 1;
        fpage = String.valueOf(pageno);

        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(exSearchKey, fpage, webAction);
    }

    public void btnssprv(View v) {
        webAction = "viewscholdata";
        pageno = pageno - 1;
        fpage = String.valueOf(pageno);

        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(exSearchKey, fpage, webAction);
        // Going from page 2 to page 1 leaves pageno at 1, which is not below 1, so this does not
        // fire. Prev is hidden there by onPostExecute, because a pageno of 1 is not greater than
        // 1.
        if(pageno<1) {
            btnSsPrv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets to page 1 and keeps the current exSearchKey, so getScList reloads the same search
     * from its start.
     */
    public void webGetSchoolList() {
        webAction = "viewscholdata";
        pageno = 1;
        fpage = String.valueOf(pageno);

        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(exSearchKey, fpage, webAction);
    }

    public void getScList(View v) {
        clearTtList();
        webGetSchoolList();
    }

    /**
     * getInt throws when "success" is missing, and the constructor throws on a body that is not
     * JSON. Both cases fall back to 0, so a malformed reply is handled the same way as "no school
     * found".
     */
    private int returnParsedJsonObject(String result) {
        int returnedResult = 0;
        try {
            JSONObject resultObject = new JSONObject(result);
            returnedResult = resultObject.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnedResult;
    }

    private void returnParsedJsonSchoolData(String result) {
        List<GlobalData> ssWebList = new ArrayList<GlobalData>();
        GlobalData task;
        try {
            JSONObject jsonObject = new JSONObject(result);

            schoollist = jsonObject.getJSONArray(TAG_SCHOOLSLIST);
            // Twenty or more rows means a full page, so another page may follow. For example, 20
            // rows show Next and 12 rows hide it.
            if(schoollist.length()>19) {
                btnSsNext.setVisibility(View.VISIBLE);
            } else {
                btnSsNext.setVisibility(View.INVISIBLE);
            }

            // Calculate SI #s
            int visicount = 0;
            if(pageno>1) {
                // Counts the rows on earlier pages at 20 per page. Page 3 starts at 40, so its
                // rows are counted 41 to 60 in the loop.
                visicount = ((pageno -1) * 20);
            }

            // If any entry lacks one of the three fields, getString throws before setAdapter runs.
            // The whole page is then dropped and the list already on screen stays.
            for (int i=0;i<schoollist.length();i++) {
                JSONObject c = schoollist.getJSONObject(i);

                String ssname = c.getString("schoolname");
                String ssaddress = c.getString("schooladrs");
                String ssurl = c.getString("schoolurl");

                visicount++;


                task = new GlobalData();
                task.setItem1s(ssname);
                task.setItem2s(ssaddress);
                task.setItem3s(ssurl);

                ssWebList.add(task);
            }

            // A new adapter replaces the old one on each page, so the list shows only the current
            // page's rows and not a growing list.
            adapt = new MyAdapterTM(this, R.layout.inner_searchschool_layout, ssWebList);
            ListView listTask = (ListView) findViewById(R.id.listSchoolNames);
            listTask.setAdapter(adapt);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one blank row in place of an empty list, which clears the old results while a request
     * is in flight.
     */
    public void clearTtList() {
        List<GlobalData> ttWebList = new ArrayList<GlobalData>();
        GlobalData task;

        task = new GlobalData();
        task.setItem1s("");
        task.setItem2s("");
        task.setItem3s("");

        ttWebList.add(task);

        adapt = new MyAdapterTM(this, R.layout.inner_searchschool_layout, ttWebList);
        ListView listTask = (ListView) findViewById(R.id.listSchoolNames);
        listTask.setAdapter(adapt);
    }

    /**
     * Expects its parameters in the order key, page number, action, matching every execute call in
     * this activity.
     */
    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
        Context context;
        ProgressDialog loading;

        AsyncDataViewClass(Context ctx) {
            context=ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the connection fails before any data is read, and onPostExecute
            // treats an empty result as a failed connection.
            String result = "";
            String searchkey = params[0];
            String pgno = params[1];
            String webaction = params[2];

            // The directory's address is a setting: system property dravemex.directory.
            String sconcturl = System.getProperty("dravemex.directory", "https://schoolapp.example/") + "scappadmin/m_viewschool.php";

            try {
                URL url = new URL(sconcturl);
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                // The body is form-urlencoded in UTF-8.
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));

                // For example, the key "st mary" on page 1 becomes
                // "searchkey=st+mary&pageno=1&webaction=viewscholdata".
                String post_data = URLEncoder.encode("searchkey","UTF-8")+"="+URLEncoder.encode(searchkey,"UTF-8")+"&"
                        +URLEncoder.encode("pageno","UTF-8")+"="+URLEncoder.encode(pgno,"UTF-8")+"&"
                        +URLEncoder.encode("webaction","UTF-8")+"="+URLEncoder.encode(webaction,"UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                // Closing the writer finishes the request body before getInputStream reads the
                // reply.
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));

                String line = "";

                // readLine strips line breaks, so the result is every line joined into one string.
                while((line = bufferedReader.readLine())!=null) {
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
            // Reached only after an exception. If reading failed partway, result can hold the
            // lines read so far.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog can be cancelled. Every path through onPostExecute dismisses it.
            loading = ProgressDialog.show(SelectSchoolActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("Resulted Value: " + result);
            if (result.equals("") || result == null) {
                Toast.makeText(SelectSchoolActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
                loading.dismiss();
                return;
            }

            int jsonResult = returnParsedJsonObject(result);
            // Covers both "success":0 and a reply that could not be parsed.
            if (jsonResult == 0) {
                // Undoes the step made by btnssnext, so a Next that found nothing leaves the user
                // on the last page that had rows.
                if (pageno > 1) {
                    pageno = pageno - 1;
                    btnSsNext.setVisibility(View.INVISIBLE);
                }
                Toast.makeText(SelectSchoolActivity.this, "No school found.", Toast.LENGTH_SHORT).show();
                loading.dismiss();
                return;
            }

            // A "success" value other than 0 or 1 only dismisses the dialog and leaves the list as
            // it was.
            if (jsonResult == 1) {
                returnParsedJsonSchoolData(result);
                // Prev is shown only past page 1, so page 1 never offers it after a successful
                // load.
                if (pageno > 1) {
                    btnSsPrv.setVisibility(View.VISIBLE);
                } else {
                    btnSsPrv.setVisibility(View.INVISIBLE);
                }
            }
            loading.dismiss();

        }
    }

    /**
     * Binds each GlobalData to the three TextViews of the school row, using item1s, item2s and
     * item3s as name, address and URL.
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
            // A row layout is inflated only when the list has no recycled view. A reused view just
            // gets its text replaced.
            if (null == convertView) {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView= inflater.inflate(R.layout.inner_searchschool_layout, parent, false);
            }

            TextView schoolname = (TextView) convertView.findViewById(R.id.txtSSname);
            TextView schooladdress = (TextView) convertView.findViewById(R.id.txtSSaddress);
            TextView schoolurl = (TextView) convertView.findViewById(R.id.txtSSurl);

            GlobalData current = taskList.get(position);

            schoolname.setText(current.getItem1s());
            schooladdress.setText(current.getItem2s());
            schoolurl.setText(current.getItem3s());

            return convertView;
        }
    }
}
