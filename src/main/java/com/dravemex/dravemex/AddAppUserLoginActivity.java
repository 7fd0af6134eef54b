package com.dravemex.dravemex;

import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The login check of LoginActivity at the school chosen for a new user (extras "als", "ala",
 * "alu"); it adds the user and keeps the current session.
 */
public class AddAppUserLoginActivity extends LoginActivity {

    @Override
    protected String extraPrefix() {
        return "al";
    }

    /**
     * Says who was added and returns to the app users list, recreated so it lists him.
     */
    @Override
    protected void loginSucceeded(JSONObject user, String webusername) {
        Toast.makeText(AddAppUserLoginActivity.this, "Added " + webusername, Toast.LENGTH_LONG).show();

        Intent intent = new Intent(AddAppUserLoginActivity.this, AppUsersActivity.class);
        // CLEAR_TOP closes the search screens above the list and starts the list anew.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
