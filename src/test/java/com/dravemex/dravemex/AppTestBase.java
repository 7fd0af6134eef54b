package com.dravemex.dravemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schoolserver.SchoolServer;

/** Runs the app's screens against the school server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = SchoolServer.start(0);
        }
        System.setProperty("dravemex.directory", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
        // AsyncTasks run inline in execute(); idle() then delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in, as the app's AsyncTasks do, and returns the reply. */
    protected static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /**
     * Logs a user in through the server's login check and keeps him as the app does after a
     * login: an appusers row and the session. Returns the server's user row.
     */
    protected static JSONObject login(String userid, String password) throws Exception {
        JSONObject u = post("m/checkusers.php", "userid", userid, "password", password, "sacgglid", "t", "scaction", "loginck")
                .getJSONArray("webviewnotificationlist").getJSONObject(0);
        AppUsersActivity.storeAppUser(new ScDbHelper(RuntimeEnvironment.getApplication()), server.baseUrl(), userid, u);
        String t = u.getString("lastlogin");
        new SessionsMgmt(RuntimeEnvironment.getApplication()).createLoginSession(server.baseUrl(), userid,
                u.getString("scauthcode"), u.getString("name"), u.getString("stdregno"), u.getString("sconnectid"),
                u.getString("schoolname"), u.getString("stdgrade"), u.getString("stdsection"), u.getString("usertype"),
                t, t, t, t, t, u.getString("saccesstype"), u.getString("foldername"));
        return u;
    }

    /** Builds the activity of a tab of a TabActivity (Robolectric starts none) and delivers its replies. */
    protected static Activity tab(TabActivity screen, String tag) throws Exception {
        Intent content = shadowOf(shadowOf(screen.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Activity a = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content)
                .setup().get();
        idle();
        return a;
    }
}
