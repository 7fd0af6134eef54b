/*
 * Robolectric tests of the user's message list and the admin's paged message screens, run against
 * the test server's data. Each test logs in, then opens a screen through open(), which builds the
 * activity and idles. Rows are then read through row() and text(), which inflate a fresh row view
 * from the list's adapter. A later login switches the user for screens opened after it, so the
 * order of the login and open calls is part of each test.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A user's messages (synced into the app's store) and the admin's message pages. */
public class MessageScreensTest extends ScreenTestBase {

    /**
     * The first open both syncs and shows received messages: 4 rows, labelled "From :", with row 0
     * "Follow-up message 16" and row 3 "Noted — get well soon".
     */
    @Test
    public void syncStoresTheUsersMessagesOnceAndFiltersThem() throws Exception {
        login("parent1", "parent1pw");
        PSmessageslistActivity screen = open(PSmessageslistActivity.class);
        ListView lv = list(screen, R.id.listAllpsMsg);
        assertEquals("Message updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Received Messages", screen.txtpsmsgview.getText().toString());
        assertEquals(4, lv.getCount());
        assertEquals("From : Anita Rao", text(row(lv, 0), R.id.txtPsSenderName));
        assertEquals("Follow-up message 16", text(row(lv, 0), R.id.txtPsMsgDetails));
        assertEquals("Noted \u2014 get well soon", text(row(lv, 3), R.id.txtPsMsgDetails));

        // The menu refills the same ListView, so lv stays valid and now holds the 4 sent rows,
        // labelled "Sent to :" instead of "From :".
        shadowOf(screen).clickMenuItem(R.id.action_ViewSentPsMsg);
        assertEquals(4, lv.getCount());
        assertEquals("Sent to : Ravi Kumar", text(row(lv, 0), R.id.txtPsSenderName));
        assertEquals("Follow-up message 13", text(row(lv, 0), R.id.txtPsMsgDetails));

        // A refresh asks only for messages after the last stored one: nothing new, nothing doubled.
        ((TextView) screen.findViewById(R.id.txtPsMsgRefresh)).performClick();
        // The refresh result is checked only after idle(), so the toast read next is the refresh's
        // own and not the sync toast from opening.
        idle();
        assertEquals("No new messages ", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.action_ViewAllPsMsg);
        assertEquals("All Messages", screen.txtpsmsgview.getText().toString());
        // 8 is the 4 received rows plus the 4 sent rows, so the refresh added no copies of
        // messages already stored.
        assertEquals(8, lv.getCount());
    }

    /**
     * parent1 syncs first, so the store already holds that user's messages when teacher1 reads it
     * on the same device. teacher1 must still see only 13, and parent1 must see 8 again
     * afterwards.
     */
    @Test
    public void storedMessagesAreReadPerUserOfTheDevice() throws Exception {
        login("parent1", "parent1pw");
        open(PSmessageslistActivity.class);
        login("teacher1", "teacher1pw");
        PSmessageslistActivity teachers = open(PSmessageslistActivity.class);
        ListView lv = list(teachers, R.id.listAllpsMsg);
        shadowOf(teachers).clickMenuItem(R.id.action_ViewAllPsMsg);
        assertEquals("All, teacher1's 13", 13, lv.getCount());

        login("parent1", "parent1pw");
        PSmessageslistActivity parents = open(PSmessageslistActivity.class);
        shadowOf(parents).clickMenuItem(R.id.action_ViewAllPsMsg);
        assertEquals("All, parent1's 8", 8, list(parents, R.id.listAllpsMsg).getCount());
    }

    /**
     * The admin screen pages by 20 rows. "All" holds 23 messages, so page two holds 3. The sent
     * view (11) and the received view (12) also add up to 23.
     */
    @Test
    public void adminPagesAllSentAndReceivedMessages() throws Exception {
        login("admin1", "admin1pw");
        AdminMsgActivity screen = open(AdminMsgActivity.class);
        ListView lv = list(screen, R.id.listAdminMsg);
        assertEquals("All Messages", screen.txtpsmsgview.getText().toString());
        assertEquals(20, lv.getCount());
        assertEquals("Sent by : Anita Rao To Arjun Sharma 5A", text(row(lv, 0), R.id.txtAdminPsSenderName));
        assertEquals("Message - Follow-up message 16", text(row(lv, 0), R.id.txtAdminPsMsgDetails));
        assertEquals(View.VISIBLE, screen.btnMsgNext.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnMsgPrv.getVisibility());

        // The button handler is called directly with a null view, so it must not use its argument.
        screen.btnadminmsgnext(null);
        idle();
        assertEquals(3, lv.getCount());
        assertEquals("Message - Arjun was unwell today", text(row(lv, 2), R.id.txtAdminPsMsgDetails));
        assertEquals(View.VISIBLE, screen.btnMsgPrv.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnMsgNext.getVisibility());

        // Switching the filter starts again at page one, which is why the previous button is
        // hidden again.
        shadowOf(screen).clickMenuItem(R.id.action_AdminViewSentPsMsg);
        idle();
        assertEquals("Messages sent to students", screen.txtpsmsgview.getText().toString());
        assertEquals(11, lv.getCount());
        assertEquals(View.INVISIBLE, screen.btnMsgPrv.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_AdminViewReceivedPsMsg);
        idle();
        assertEquals(12, lv.getCount());
        assertEquals("Sent by : Priya Nair 5A To Ravi Kumar", text(row(lv, 0), R.id.txtAdminPsSenderName));
    }
}
