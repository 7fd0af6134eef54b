package com.dravemex.dravemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in at the school chosen in SelectSchoolActivity. AddAppUserLoginActivity runs the same
 * login check to add another user.
 */
public class LoginActivity extends Activity {

    private static final String TAG_USERLIST = "webviewnotificationlist";

    protected String serverBaseUrl, enteredUserID;
    private EditText txtuserid, txtpassword;

    protected ScDbHelper db;
    SessionsMgmt session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Opened without a chosen school (as SessionsMgmt.checkLogin opens it): choose one first.
        if (extras == null || extras.getString(extraPrefix() + "u") == null) {
            startActivity(new Intent(this, SearchSchoolActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new ScDbHelper(this);
        session = new SessionsMgmt(getApplicationContext());

        serverBaseUrl = extras.getString(extraPrefix() + "u");

        TextView txtschoolname = (TextView) findViewById(R.id.txtLoginSchoolName);
        TextView txtschooladdress = (TextView) findViewById(R.id.txtLoginSchoolAddress);
        txtschoolname.setText(extras.getString(extraPrefix() + "s"));
        txtschooladdress.setText(extras.getString(extraPrefix() + "a"));

        txtuserid = (EditText) findViewById(R.id.txtLoginUserid);
        txtpassword = (EditText) findViewById(R.id.txtLoginPassword);
    }

    /**
     * The chosen school's extras are this prefix + "s" (name), "a" (address) and "u" (base url).
     */
    protected String extraPrefix() {
        return "l";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnLogin(View v) {
        enteredUserID = txtuserid.getText().toString();
        String getpassword = txtpassword.getText().toString();

        if (enteredUserID.equals("") || getpassword.equals("")) {
            Toast.makeText(LoginActivity.this, "Please enter user id and password.", Toast.LENGTH_LONG).show();
        } else {
            String sacgcmid = FirebaseInstanceId.getInstance().getToken();
            String scwebaction = "loginck";

            // The login check of AppUsersActivity.AsyncDataClass, against the chosen school's server.
            new AsyncPostClass(LoginActivity.this, serverBaseUrl + "m/checkusers.php") {
                @Override
                void onReply(int jsonResult, String result) {
                    if (jsonResult == 0) {
                        Toast.makeText(LoginActivity.this, "Invalid username or password", Toast.LENGTH_LONG).show();
                    } else if (jsonResult == 9) {
                        Toast.makeText(LoginActivity.this, "User ID is disabled.", Toast.LENGTH_LONG).show();
                    } else if (jsonResult == 2) {
                        Toast.makeText(LoginActivity.this, "Invalid action or password", Toast.LENGTH_LONG).show();
                    } else if (jsonResult == 1) {
                        returnParsedJsonUserData(result);
                    }
                }
            }.execute("userid", enteredUserID, "password", getpassword, "sacgglid", sacgcmid, "scaction", scwebaction);
        }
    }

    /**
     * Stores the checked user as an appusers row, then hands him to loginSucceeded.
     */
    private void returnParsedJsonUserData(String result) {
        try {
            JSONObject user = new JSONObject(result).getJSONArray(TAG_USERLIST).getJSONObject(0);
            String webusername = AppUsersActivity.storeAppUser(db, serverBaseUrl, enteredUserID, user);
            loginSucceeded(user, webusername);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the user's session and opens the home screen as a new task, then the password change
     * when the server asks for one ("prstatus" above 0).
     */
    protected void loginSucceeded(JSONObject user, String webusername) throws JSONException {
        String weblastlogin = user.getString("lastlogin");

        session.createLoginSession(serverBaseUrl, enteredUserID, user.getString("scauthcode"), webusername,
                user.getString("stdregno"), user.getString("sconnectid"), user.getString("schoolname"),
                user.getString("stdgrade"), user.getString("stdsection"), user.getString("usertype"),
                weblastlogin, weblastlogin, weblastlogin, weblastlogin, weblastlogin,
                user.getString("saccesstype"), user.getString("foldername"));

        Intent intent = new Intent(LoginActivity.this, SchoolMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        if (Integer.valueOf(user.getString("prstatus")) > 0) {
            startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
        }
        finish();
    }

    /**
     * Posts the fields (name, value, name, value, ...) form-encoded to sacurl and returns the reply,
     * or "" when the server can't be reached. Serves the AsyncTasks of the screens that the first
     * ones link to (login, home, messages, attendance, exams, bus position, gallery).
     */
    static String postForm(String sacurl, String... fields) {
        String result = "";

        try {
            URL url = new URL(sacurl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

            String post_data = "";
            for (int i = 0; i < fields.length; i += 2) {
                post_data += (i == 0 ? "" : "&") + URLEncoder.encode(fields[i], "UTF-8") + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
            }

            bufferedWriter.write(post_data);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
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

    /**
     * Posts form fields (execute(name, value, ...)) to url behind a progress dialog; an empty reply
     * says "Server connection failed", any other goes to onReply with its "success" code. Serves the
     * screens that postForm serves.
     */
    abstract static class AsyncPostClass extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Activity screen;
        String url;

        AsyncPostClass(Activity screen, String url) {
            this.screen = screen;
            this.url = url;
        }

        @Override
        protected String doInBackground(String... fields) {
            return postForm(url, fields);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(screen, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            loading.dismiss();
            if (result.equals("")) {
                Toast.makeText(screen, "Server connection failed", Toast.LENGTH_LONG).show();
            } else {
                onReply(AppUsersActivity.returnParsedJsonObject(result), result);
            }
        }

        abstract void onReply(int success, String result);
    }
}
