/*
 * Robolectric tests of launching and logging in against the test server. They cover the launcher
 * with and without a session, the home screen for each user type, login after a school search,
 * refused logins, the forced password change and adding a second account. The helpers chain
 * screens the way a user does: select and chooseSchool lead to a login screen, logIn fills it in
 * and submits it, and home builds SchoolMainActivity and delivers its replies. Each step builds
 * the next activity from the intent the previous one started. idle() is called wherever a server
 * reply must arrive before the asserts.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher, logging in, the password change and adding another account. */
public class LoginActivityTest extends AppTestBase {

    /**
     * Both read the same application storage that the activities write, so they see the result of
     * each action.
     */
    private final SessionsMgmt session = new SessionsMgmt(RuntimeEnvironment.getApplication());
    private final ScDbHelper db = new ScDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void launcherOpensTheSchoolSearchWithoutSessionAndTheHomeScreenWithOne() throws Exception {
        // No idle() is needed here, because without a session the activity starts the search
        // before making any request.
        SchoolMainActivity none = Robolectric.buildActivity(SchoolMainActivity.class).setup().get();
        assertEquals(SearchSchoolActivity.class.getName(), nextScreen(none));
        assertTrue(none.isFinishing());

        // login stores the session and the account directly, without going through the login
        // screen.
        login("teacher1", "teacher1pw");
        SchoolMainActivity home = home();
        assertEquals("Green Valley Public School", text(home, R.id.txtMainSchoolName));
        assertEquals("Ravi Kumar", text(home, R.id.txtMainUserName));
        // A teacher (type 3) gets the attendance button but not bus tracking.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMainAttendance).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnMainTrackBus).getVisibility());
        home.btnMessages(null);
        assertEquals(PSmessageslistActivity.class.getName(), nextScreen(home));
        // Maths and English were stored from the first home screen's reply.
        assertArrayEquals(new String[]{"Maths", "English"}, db.getHwSubject("teacher1", "5", "1"));

        // The next start fetches only the subjects added since.
        server.table("subjects").put(new JSONObject().put("webid", "4").put("schoolid", "1").put("grade", "6")
                .put("section", "B").put("subjectname", "History").put("teacherid", "teacher1"));
        // The second home screen posts the highest stored subject id, so only the new row comes
        // back; the unchanged first array shows the old rows were not stored twice.
        home();
        assertArrayEquals(new String[]{"Maths", "English"}, db.getHwSubject("teacher1", "5", "1"));
        assertArrayEquals(new String[]{"History"}, db.getHwSubject("teacher1", "6", "1"));
    }

    @Test
    public void homeScreenFollowsTheUserType() throws Exception {
        login("parent1", "parent1pw");
        // A parent gets no attendance button, and three subjects are stored from the reply.
        SchoolMainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.btnMainAttendance).getVisibility());
        assertArrayEquals(new String[]{"Maths", "Science", "English"}, db.getHwSubject("parent1", "5", "1"));

        // Logging in again replaces the session, so the next home screen is built for the admin.
        login("admin1", "admin1pw");
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMainAttendance).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMainTrackBus).getVisibility());
        home.btnMessages(null);
        // For an admin, the messages button opens the admin message screen.
        assertEquals(AdminMsgActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void loginAtTheChosenSchoolOpensTheHomeScreen() throws Exception {
        Intent toLogin = chooseSchool(select("Green Valley", "DL"));
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity screen = logIn(LoginActivity.class, toLogin, "parent1", "parent1pw");
        assertEquals("Green Valley Public School", text(screen, R.id.txtLoginSchoolName));

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(SchoolMainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK means the search and login screens are gone from the back stack once home
        // opens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The login started no screen other than the home screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        // The session keeps the server's authcode under the "password" key, not the typed
        // password.
        String authcode = serverUser("parent1").getString("authcode");
        assertEquals("parent1", session.pref.getString("userid", null));
        assertEquals(authcode, session.pref.getString("password", null));
        assertEquals("5", session.pref.getString("stdgrade", null));
        // A successful login also adds exactly one account to the device list, with the authcode
        // as its fourth item.
        List<GlobalData> users = db.getAllAppUsers();
        assertEquals(1, users.size());
        assertEquals("Arjun Sharma", users.get(0).getItem1s());
        assertEquals(authcode, users.get(0).getItem4s());

        // Building home from the started intent and delivering its reply shows the new user's
        // name.
        SchoolMainActivity main = Robolectric.buildActivity(SchoolMainActivity.class, home).setup().get();
        idle();
        assertEquals("Arjun Sharma", text(main, R.id.txtMainUserName));
    }

    @Test
    public void refusedLoginsKeepNobodyLoggedIn() {
        LoginActivity bare = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login screen opened without a chosen school sends the user to the search.
        assertEquals(SearchSchoolActivity.class.getName(), nextScreen(bare));

        Intent toLogin = chooseSchool(select("Green Valley", "DL"));
        LoginActivity screen = logIn(LoginActivity.class, toLogin, "parent1", "");
        // Each refusal ends in a toast; an empty password, a wrong password and a disabled account
        // each give a different message.
        assertEquals("Please enter user id and password.", ShadowToast.getTextOfLatestToast());
        screen = logIn(LoginActivity.class, toLogin, "parent1", "wrongpw");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        screen = logIn(LoginActivity.class, toLogin, "parent4", "parent4pw");
        assertEquals("User ID is disabled.", ShadowToast.getTextOfLatestToast());

        // None of the three attempts started a screen, stored a session or added an account.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(session.isLoggedIn());
        assertTrue(db.getAllAppUsers().isEmpty());
    }

    @Test
    public void firstLoginChangesThePasswordThenTheNewOneLogsIn() throws Exception {
        Intent toLogin = chooseSchool(select("Green Valley", "DL"));
        LoginActivity screen = logIn(LoginActivity.class, toLogin, "parent5", "parent5pw");
        // This account's first login starts the password change screen first and then the home
        // screen.
        Intent toChange = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), toChange.getComponent().getClassName());
        assertEquals(SchoolMainActivity.class.getName(), nextScreen(screen));

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();
        ((EditText) change.findViewById(R.id.txtNewPassword)).setText("sara2025");
        ((EditText) change.findViewById(R.id.txtRepeatPassword)).setText("sara2052");
        // The two new fields differ, so the change is refused and the server keeps the old
        // password.
        change.btnChangePassword(null);
        idle();
        assertEquals("Please enter the same new password twice.", ShadowToast.getTextOfLatestToast());
        assertEquals("parent5pw", serverUser("parent5").getString("password"));

        ((EditText) change.findViewById(R.id.txtRepeatPassword)).setText("sara2025");
        change.btnChangePassword(null);
        idle();
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // After the change the server's prstatus is "0", and the next login goes straight to home
        // without the change screen.
        assertEquals("0", serverUser("parent5").getString("prstatus"));

        screen = logIn(LoginActivity.class, toLogin, "parent5", "sara2025");
        assertEquals(SchoolMainActivity.class.getName(), nextScreen(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addedUserIsListedBesideTheCurrentOneAndCanBeSwitchedTo() throws Exception {
        login("parent1", "parent1pw");
        AppUsersActivity users = Robolectric.buildActivity(AppUsersActivity.class).setup().get();
        // The menu item starts the add-account school search.
        shadowOf(users).clickMenuItem(R.id.action_add_app_user);
        Intent toSearch = shadowOf(users).getNextStartedActivity();
        AddAppUserSearchScActivity search = Robolectric.buildActivity(AddAppUserSearchScActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.txtSrchSchoolName)).setText("Riverside");
        search.btnSearchSchool(null);

        // The search starts SelectSchoolActivity, and chooseSchool builds it from that intent.
        Intent toLogin = chooseSchool(shadowOf(search).getNextStartedActivity());
        assertEquals(AddAppUserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        AddAppUserLoginActivity add = logIn(AddAppUserLoginActivity.class, toLogin, "parent21", "parent21pw");
        assertEquals("Riverside High School", text(add, R.id.txtLoginSchoolName));
        assertEquals("Added Neha Gupta", ShadowToast.getTextOfLatestToast());
        // Adding an account leaves the session on the current user.
        assertEquals("parent1", session.pref.getString("userid", null));

        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(AppUsersActivity.class.getName(), back.getComponent().getClassName());
        AppUsersActivity list = Robolectric.buildActivity(AppUsersActivity.class, back).setup().get();
        ListView lv = list.findViewById(R.id.listAppUsers);
        // The list now holds both accounts, with the added one second.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Neha Gupta", ((GlobalData) lv.getAdapter().getItem(1)).getItem1s());

        // Tapping the added account switches the session to it, including its school id.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle();
        assertEquals("parent21", session.pref.getString("userid", null));
        assertEquals("2", session.pref.getString("schoolid", null));
        assertEquals(SchoolMainActivity.class.getName(), nextScreen(list));
    }

    private static Intent select(String key, String srchFor) {
        // Builds the intent the school search would send, carrying the search key and the second
        // search field.
        return new Intent(RuntimeEnvironment.getApplication(), SelectSchoolActivity.class)
                .putExtra(SelectSchoolActivity.EXTRA_SRCHKEY, key).putExtra(SelectSchoolActivity.EXTRA_SRCHFOR, srchFor);
    }

    /** Lists the schools SelectSchoolActivity finds and taps the first; returns the screen it opens. */
    private static Intent chooseSchool(Intent toSelect) {
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, toSelect).setup().get();
        idle();
        ListView lv = select.findViewById(R.id.listSchoolNames);
        // getView builds the row handed to performItemClick; position 0 is the first school found.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return shadowOf(select).getNextStartedActivity();
    }

    /**
     * The type bound lets one helper drive both LoginActivity and AddAppUserLoginActivity, which
     * share the fields and btnLogin.
     */
    private static <T extends LoginActivity> T logIn(Class<T> screen, Intent intent, String userid, String password) {
        T login = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) login.findViewById(R.id.txtLoginUserid)).setText(userid);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
        login.btnLogin(null);
        // idle() delivers the login reply, so its toast, the stored data and the next screen can
        // be checked.
        idle();
        return login;
    }

    private static SchoolMainActivity home() {
        SchoolMainActivity home = Robolectric.buildActivity(SchoolMainActivity.class).setup().get();
        idle();
        return home;
    }

    private static String nextScreen(Activity from) {
        // Throws a NullPointerException when no screen was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user row straight from the server's users table, and returns null when no row has
     * that id.
     */
    private static JSONObject serverUser(String userid) throws Exception {
        for (int i = 0; i < server.table("users").length(); i++) {
            JSONObject u = server.table("users").getJSONObject(i);
            if (u.getString("userid").equals(userid)) return u;
        }
        return null;
    }
}
