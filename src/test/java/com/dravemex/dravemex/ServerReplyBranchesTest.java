/*
 * Checks the screens' two failure paths against the test server. In the first, a second login of
 * the same user makes the app's session stale: each delete then reports failure, and switching to
 * a stale account logs the app out. In the second, the base URL and the school directory point
 * where nothing answers, and each listed screen shows its connection-failure toast.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the screens show when the server refuses (success 0) or cannot be reached (empty reply). */
public class ServerReplyBranchesTest extends ScreenTestBase {

    /**
     * Posts a fresh loginck for the user, as if from another device. SchoolServer.checkUsers then
     * stores a new random authcode and sacgglid for that user, so the authcode the app saved at
     * its own login no longer matches.
     */
    static void loginElsewhere(String userid) throws Exception {
        post("m/checkusers.php", "userid", userid, "password", userid + "pw", "sacgglid", "other", "scaction", "loginck");
    }

    @Test
    public void deletesAndSwitchesWithASupersededSessionAreRefused() throws Exception {
        login("teacher1", "teacher1pw");
        loginElsewhere("teacher1");
        SchoolAllNotifications notes = open(SchoolAllNotifications.class);
        View note = row(list(notes, R.id.listAllNotes), 12);
        // SchoolServer's delete handlers check the posted authcode through authUser. With the
        // stale code each one answers success 0, and the screen shows its failure toast.
        confirm(() -> notes.btnDelNotesCont(note.findViewById(R.id.imgNoteDel)));
        assertEquals("Failed to delete notification...", ShadowToast.getTextOfLatestToast());
        HomeWorkActivity hw = open(HomeWorkActivity.class);
        View work = row(list(hw, R.id.listAllHW), 0);
        confirm(() -> hw.btnDelHwCnt(work.findViewById(R.id.imgHwDel)));
        assertEquals("Failed to delete assigned homework...", ShadowToast.getTextOfLatestToast());
        ViewSharedPicsActivity pics = open(ViewSharedPicsActivity.class);
        View pic = row(list(pics, R.id.listAllShrPics), 2);
        confirm(() -> pics.btnDelShareCont(pic.findViewById(R.id.imgShareDel)));
        assertEquals("Failed to delete shared picture...", ShadowToast.getTextOfLatestToast());
        // The three refused deletes must have left the server's targeted rows in place.
        assertTrue(serverHas("notes", "15") && serverHas("homework", "5") && serverHas("sharedpics", "2"));

        login("parent2", "parent2pw");
        // Both parents log in, parent1 last, before parent2's session is superseded. The switch
        // below therefore targets an account whose saved authcode is stale.
        login("parent1", "parent1pw");
        loginElsewhere("parent2");
        AppUsersActivity users = open(AppUsersActivity.class);
        ListView lv = list(users, R.id.listAppUsers);
        // The toast is read only after idle(), so the switch's server reply has been handled.
        lv.performItemClick(row(lv, 1), 1, 1);
        idle();
        assertEquals("Invalid session. Please login again.", ShadowToast.getTextOfLatestToast());
        // A refused session ends the app's login as well, not only the switch.
        assertFalse(new SessionsMgmt(users).isLoggedIn());
    }

    @Test
    public void everyScreenReportsAnUnreachableServer() throws Exception {
        login("admin1", "admin1pw");
        login("teacher1", "teacher1pw");
        // Nothing listens on port 1 of the loopback address, so every request the screens make
        // fails to connect. The logins above ran before this change, so each screen opens logged
        // in.
        new SessionsMgmt(RuntimeEnvironment.getApplication()).updateSession(SessionsMgmt.KEY_BASEURL, "http://127.0.0.1:1/");
        for (Class<? extends Activity> screen : List.of(SchoolAllNotifications.class, HomeWorkActivity.class,
                UpcomingEventsActivity.class, ViewSharedPicsActivity.class, PSmessageslistActivity.class,
                AdminMsgActivity.class, AdminTrackBusActivity.class)) {
            // Cleared for each screen, so a toast left by the previous screen cannot pass the
            // check.
            ShadowToast.reset();
            open(screen);
            // The screen's name is the assertion message, so a failure names the screen that
            // missed its toast.
            assertEquals(screen.getSimpleName(), "Server connection failed", ShadowToast.getTextOfLatestToast());
        }
        TeacherTakeAttendanceActivity attendance = open(TeacherTakeAttendanceActivity.class);
        ShadowToast.reset();
        // The attendance screen asks for students only through this handler, not when it opens, so
        // the handler is called here.
        attendance.getTattnStdList(null);
        idle();
        assertEquals("Server connection failed", ShadowToast.getTextOfLatestToast());
        AppUsersActivity users = open(AppUsersActivity.class);
        ListView lv = list(users, R.id.listAppUsers);
        lv.performItemClick(row(lv, 0), 0, 0);
        idle();
        // This screen's message ends with a full stop, unlike the others.
        assertEquals("Server connection failed.", ShadowToast.getTextOfLatestToast());

        // The school directory URL is read from this property. The finally block points it back at
        // the test server so later tests still reach it.
        System.setProperty("dravemex.directory", "http://127.0.0.1:1/");
        try {
            ShadowToast.reset();
            Robolectric.buildActivity(SelectSchoolActivity.class, new Intent().putExtra(SelectSchoolActivity.EXTRA_SRCHKEY, "School")
                    .putExtra(SelectSchoolActivity.EXTRA_SRCHFOR, "DL")).setup();
            idle();
            assertEquals("Server connection failed", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("dravemex.directory", server.baseUrl());
        }
    }
}
