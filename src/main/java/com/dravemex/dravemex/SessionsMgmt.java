/*
 * Keeps the logged-in user's session in the private SharedPreferences file "RsScApps".
 * createLoginSession writes every field together with a login flag, and isLoggedIn reads that flag
 * back. checkLogin opens LoginActivity when the flag is false, and getUserDetails returns a subset
 * of the stored fields. updateSession overwrites one key, while logoutUser and switchUser erase
 * everything, and logoutUser also opens the school search. All methods share the single Editor
 * made in the constructor, and each write ends in a synchronous commit.
 */
package com.dravemex.dravemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionsMgmt {
    SharedPreferences pref;
    /**
     * One Editor is reused by all methods, so edits from one call stay pending until a commit
     * writes them.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "RsScApps";

    /**
     * When this flag is absent, as after a clear, it reads as false, so a wiped session counts as
     * logged out.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * These public keys let callers read the stored preferences directly or pass a key to
     * updateSession.
     */
    public static final String KEY_BASEURL = "baseurl";

    public static final String KEY_USERID = "userid";
    public static final String KEY_PASS = "password";
    public static final String KEY_NAME = "name";

    public static final String KEY_STUDENTREGNO = "studentregno";


    public static final String KEY_SCHOOLID = "schoolid";
    public static final String KEY_SCHOOLNAME = "schoolname";

    public static final String KEY_STDGRADE = "stdgrade";
    public static final String KEY_STDSECTION = "stdsection";
    public static final String KEY_USERTYPE = "usertype";
    public static final String KEY_NOTC = "notc";
    public static final String KEY_HWC = "hwc";
    public static final String KEY_MSGC = "msgc";
    public static final String KEY_GALC = "galc";
    public static final String KEY_LINKC = "linkc";
    public static final String KEY_ACCESSLEVEL = "saccesslevel";
    public static final String KEY_FOLDERNAME = "sfoldername";

    public SessionsMgmt(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession(String baseurl, String userid, String password,
                                   String name, String studentregno, String schoolid,
                                   String schoolname, String stdgrade, String stdsection,
                                   String usertype, String notc, String hwc, String msgc,
                                   String galc, String linkc, String saccesslevel, String sfoldername){

        // Every field and the login flag go into one commit, and an Editor commit applies all of
        // them together.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_BASEURL, baseurl);

        editor.putString(KEY_USERID, userid);
        editor.putString(KEY_PASS, password);
        editor.putString(KEY_NAME, name);

        editor.putString(KEY_STUDENTREGNO, studentregno);
        editor.putString(KEY_SCHOOLID, schoolid);
        editor.putString(KEY_SCHOOLNAME, schoolname);

        editor.putString(KEY_STDGRADE, stdgrade);
        editor.putString(KEY_STDSECTION, stdsection);
        editor.putString(KEY_USERTYPE, usertype);
        editor.putString(KEY_NOTC, notc);
        editor.putString(KEY_HWC, hwc);
        editor.putString(KEY_MSGC, msgc);
        editor.putString(KEY_GALC, galc);
        editor.putString(KEY_LINKC, linkc);
        editor.putString(KEY_ACCESSLEVEL, saccesslevel);
        editor.putString(KEY_FOLDERNAME, sfoldername);

        // commit writes to storage synchronously and blocks the calling thread until it finishes.
        editor.commit();
    }

    /**
     * LoginActivity is started only when the flag is false. The caller keeps running after this
     * returns. FLAG_ACTIVITY_NEW_TASK is needed when _context is not an Activity.
     */
    public void checkLogin(){
        if(!this.isLoggedIn()){
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting Login Activity
            _context.startActivity(i);
        }
    }

    /**
     * Returns exactly seven keys. Any value never stored comes back as null, and the base URL,
     * user ID and counters are not included.
     */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_PASS, pref.getString(KEY_PASS, null));
        user.put(KEY_SCHOOLID, pref.getString(KEY_SCHOOLID, null));
        user.put(KEY_SCHOOLNAME, pref.getString(KEY_SCHOOLNAME, null));
        user.put(KEY_STDGRADE, pref.getString(KEY_STDGRADE, null));
        user.put(KEY_STDSECTION, pref.getString(KEY_STDSECTION, null));
        user.put(KEY_USERTYPE, pref.getString(KEY_USERTYPE, null));
        return user;
    }

    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing also removes the login flag, so isLoggedIn returns false from here on.
        editor.commit();

        // After logout redirect user to the school search
        Intent i = new Intent(_context, SearchSchoolActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting School Search Activity
        _context.startActivity(i);
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Wipes the same data as logoutUser but does not navigate, so the caller chooses the next
     * screen.
     */
    public void switchUser(){
        editor.clear();
        editor.commit();
    }

    /**
     * Accepts any key, including ones not defined here. A null value removes the key, because
     * SharedPreferences treats a null string that way.
     */
    public void updateSession(String updkey, String keyvalue) {
        editor.putString(updkey, keyvalue);
        editor.commit();
    }
}
