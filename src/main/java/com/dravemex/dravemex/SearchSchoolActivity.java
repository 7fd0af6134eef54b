/*
 * Collects a school search key from a text field and, once it has at least three characters, opens
 * SelectSchoolActivity with that key and the purpose code returned by searchFor(). Subclasses can
 * override searchFor() to send a different code. A touch anywhere on the screen hides the soft
 * keyboard while any view has focus.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class SearchSchoolActivity extends Activity {
    private EditText txtSrchSchoolKey;
    private String srchkey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school);

        txtSrchSchoolKey = (EditText)findViewById(R.id.txtSrchSchoolName);
    }

    // Hiding Keypad when user touch out side other then edittext...

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs for every touch before it is dispatched, including touches on the text field
        // itself. The null check matters because hiding the keyboard needs the window token of a
        // focused view.
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void btnSearchSchool(View v) {
        srchkey = txtSrchSchoolKey.getText().toString();

        // An empty key also has a length under three, so any key of 0 to 2 characters gets the
        // toast. For example, "ab" is rejected and "abc" is sent on.
        if (srchkey.equals("") || (srchkey.length()<3)) {
            Toast.makeText(SearchSchoolActivity.this, "Please enter a name to search.", Toast.LENGTH_LONG).show();
        } else {
            Intent viewschools = new Intent(this, SelectSchoolActivity.class);
            viewschools.putExtra(SelectSchoolActivity.EXTRA_SRCHKEY, srchkey);
            // searchFor() is called on the running instance, so an overriding subclass sends its
            // own code through this same method.
            viewschools.putExtra(SelectSchoolActivity.EXTRA_SRCHFOR, searchFor());

            startActivity(viewschools);
        }
    }

    /**
     * What the chosen school is for: "DL" a login; AddAppUserSearchScActivity adds a user ("AU").
     */
    protected String searchFor() {
        return "DL";
    }
}
