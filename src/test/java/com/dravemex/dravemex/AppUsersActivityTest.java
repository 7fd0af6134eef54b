/*
 * Robolectric tests of the list of accounts kept on the device. With two accounts logged in,
 * tapping the other row moves the session to it, opens the home screen and finishes the list.
 * Deleting the only account ends the session, empties the stored accounts and opens the school
 * search. Both tests log in through the server first, so the list and the session hold real rows.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The users kept on this device: switching between them and deleting them. */
public class AppUsersActivityTest extends ScreenTestBase {

    /**
     * A new SessionsMgmt each time reads the preferences as they stand after the action under
     * test.
     */
    static SessionsMgmt session() {
        return new SessionsMgmt(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tappingAnotherUserSwitchesTheSessionToHim() throws Exception {
        // The later login becomes the current session, so row 1 is checked; row 0, unchecked,
        // belongs to parent2.
        login("parent2", "parent2pw");
        login("parent1", "parent1pw");
        AppUsersActivity screen = open(AppUsersActivity.class);
        ListView lv = list(screen, R.id.listAppUsers);
        assertEquals(2, lv.getCount());
        View priya = row(lv, 0);
        assertEquals("Priya Nair", text(priya, R.id.txtAppUserName));
        assertEquals(R.drawable.attach_blank, icon(priya, R.id.imgAppUserChecked));
        assertEquals(R.drawable.ic_checked, icon(row(lv, 1), R.id.imgAppUserChecked));

        lv.performItemClick(priya, 0, 0);
        idle();
        assertEquals("parent2", session().pref.getString(SessionsMgmt.KEY_USERID, null));
        assertEquals("Priya Nair", session().pref.getString(SessionsMgmt.KEY_NAME, null));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(SchoolMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingTheLastUserLogsOut() throws Exception {
        login("parent1", "parent1pw");
        AppUsersActivity screen = open(AppUsersActivity.class);
        ViewGroup only = (ViewGroup) row(list(screen, R.id.listAppUsers), 0);
        // The row's last child is passed as the view of the tapped delete button.
        confirm(() -> screen.btnDelAppUser(only.getChildAt(only.getChildCount() - 1)));
        assertFalse(session().isLoggedIn());
        assertTrue(new ScDbHelper(screen).getAllAppUsers().isEmpty());
        // The search is read from the application's shadow rather than the screen's, because it is
        // started from the application context.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchSchoolActivity.class.getName(), search.getComponent().getClassName());
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
