package com.dravemex.dravemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes the logged-in user's password; LoginActivity opens it when the server asks for a new one.
 */
public class ChangePasswordActivity extends Activity {

    private String serverBaseUrl, myuserid, myauthkey, webschoolid;
    private EditText txtnewpass, txtrepeatpass;

    SessionsMgmt session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionsMgmt(getApplicationContext());

        serverBaseUrl = session.pref.getString("baseurl", null);
        myuserid = session.pref.getString("userid", null);
        myauthkey = session.pref.getString("password", null);
        webschoolid = session.pref.getString("schoolid", null);

        txtnewpass = (EditText) findViewById(R.id.txtNewPassword);
        txtrepeatpass = (EditText) findViewById(R.id.txtRepeatPassword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnChangePassword(View v) {
        String newpass = txtnewpass.getText().toString();

        if (newpass.equals("") || !newpass.equals(txtrepeatpass.getText().toString())) {
            Toast.makeText(ChangePasswordActivity.this, "Please enter the same new password twice.", Toast.LENGTH_LONG).show();
        } else {
            String webAction = "changepass";
            AsyncChangePassword asyncUpdateObject = new AsyncChangePassword(ChangePasswordActivity.this);
            asyncUpdateObject.execute(myuserid, myauthkey, newpass, webschoolid, webAction);
        }
    }

    private class AsyncChangePassword extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;

        AsyncChangePassword(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            return LoginActivity.postForm(serverBaseUrl + "m/change_password.php", "myuserid", params[0], "authcode", params[1],
                    "newpassword", params[2], "webschoolid", params[3], "webaction", params[4]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(ChangePasswordActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading.dismiss();

            if (result.equals("")) {
                Toast.makeText(ChangePasswordActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
            } else if (AppUsersActivity.returnParsedJsonObject(result) == 1) {
                Toast.makeText(ChangePasswordActivity.this, "Password changed", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ChangePasswordActivity.this, "Failed to change password", Toast.LENGTH_LONG).show();
            }
        }
    }
}
