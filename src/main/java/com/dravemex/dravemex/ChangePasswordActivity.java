/*
 * Lets the logged-in user set a new password. onCreate reads the server address, user id, stored
 * auth key and school id from the session once. btnChangePassword checks the two entries locally
 * and only then posts them with those session values to the school server. The screen closes only
 * when the server answers with success code 1.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes the logged-in user's password; LoginActivity opens it when the server asks for a new one.
 */
public class ChangePasswordActivity extends Activity {

    /**
     * Read once in onCreate; the stored "password" preference is what goes to the server as
     * "authcode".
     */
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
        // The action-bar home button just closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void btnChangePassword(View v) {
        String newpass = txtnewpass.getText().toString();

        // An empty entry, or two entries that differ (for example "abc" and "abd"), gets a Toast
        // and sends nothing.
        if (newpass.equals("") || !newpass.equals(txtrepeatpass.getText().toString())) {
            Toast.makeText(ChangePasswordActivity.this, "Please enter the same new password twice.", Toast.LENGTH_LONG).show();
        } else {
            String webAction = "changepass";
            new LoginActivity.AsyncPostClass(ChangePasswordActivity.this, serverBaseUrl + "m/change_password.php") {
                @Override
                void onReply(int success, String result) {
                    // Any code but 1 keeps the screen open so the user can retry; an empty reply
                    // never reaches here, because AsyncPostClass shows its own connection Toast
                    // for it.
                    if (success == 1) {
                        Toast.makeText(ChangePasswordActivity.this, "Password changed", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, "Failed to change password", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute("myuserid", myuserid, "authcode", myauthkey, "newpassword", newpass, "webschoolid", webschoolid,
                    "webaction", webAction);
        }
    }
}
