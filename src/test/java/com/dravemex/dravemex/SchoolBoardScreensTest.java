/*
 * Robolectric tests of the school search screen and the school board lists: notices, homework,
 * events and shared pictures. Each list test logs in, opens the screen, pages or searches it
 * through the search dialog helper, and checks which delete icons are live. The tests confirm that
 * a blank icon opens no dialog and leaves the server row in place. A live icon opens a
 * confirmation, and after YES the row is gone from the server table and the list refills.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding a school, and the school's notices, homework, events and shared pictures. */
public class SchoolBoardScreensTest extends ScreenTestBase {

    /**
     * The search key and the "search for" value arrive as intent extras. The matching schools come
     * back 20 per page, so 23 matches leave 3 on page two, where the next button is hidden.
     */
    @Test
    public void findSchoolPagesSearchesAndOpensItsLogin() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectSchoolActivity.class)
                .putExtra(SelectSchoolActivity.EXTRA_SRCHKEY, "School").putExtra(SelectSchoolActivity.EXTRA_SRCHFOR, "DL");
        SelectSchoolActivity screen = Robolectric.buildActivity(SelectSchoolActivity.class, in).setup().get();
        idle();
        ListView lv = list(screen, R.id.listSchoolNames);
        assertEquals(20, lv.getCount());
        assertEquals("Green Valley Public School", text(row(lv, 0), R.id.txtSSname));
        assertEquals(View.VISIBLE, screen.btnSsNext.getVisibility());

        screen.btnssnext(null);
        idle();
        assertEquals(3, lv.getCount());
        assertEquals("Westfield School", text(row(lv, 0), R.id.txtSSname));
        assertEquals(View.VISIBLE, screen.btnSsPrv.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnSsNext.getVisibility());

        screen.btnTopSsSearch(null);
        // A search with no match only shows a toast. A later search for "River" replaces the list
        // with the single matching school.
        search("Nowhere");
        assertEquals("No school found.", ShadowToast.getTextOfLatestToast());
        screen.btnTopSsSearch(null);
        search("River");
        assertEquals(1, lv.getCount());
        assertEquals("River Lane, Nashik", text(row(lv, 0), R.id.txtSSaddress));

        // Picking a school starts LoginActivity with the school's name in "ls" and the server's
        // base URL in "lu".
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Riverside High School", login.getStringExtra("ls"));
        assertEquals(server.baseUrl(), login.getStringExtra("lu"));
    }

    /**
     * The parent sees 25 class notices, newest first: page one runs from notice 25 down, and page
     * two holds notices 5 to 1. Going back shows 20 rows and hides the previous button again.
     */
    @Test
    public void noticesPageBy20SearchAndRefuseDeletingAnotherUsersNotice() throws Exception {
        login("parent1", "parent1pw");
        SchoolAllNotifications screen = open(SchoolAllNotifications.class);
        ListView lv = list(screen, R.id.listAllNotes);
        assertEquals(20, lv.getCount());
        assertEquals("Class 5A notice 25", text(row(lv, 0), R.id.txtNotificationDetails));
        assertEquals(View.VISIBLE, screen.btnNotesNext.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnNotesPrv.getVisibility());

        screen.btnallnotesnext(null);
        idle();
        assertEquals(5, lv.getCount());
        assertEquals("Class 5A notice 5", text(row(lv, 0), R.id.txtNotificationDetails));
        assertEquals("Class 5A notice 1", text(row(lv, 4), R.id.txtNotificationDetails));
        assertEquals(View.VISIBLE, screen.btnNotesPrv.getVisibility());
        assertEquals(View.INVISIBLE, screen.btnNotesNext.getVisibility());
        screen.btnallnotesprv(null);
        idle();
        assertEquals(20, lv.getCount());
        assertEquals(View.INVISIBLE, screen.btnNotesPrv.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_top_search);
        search("Fees");
        assertEquals(4, lv.getCount());
        // This row view is kept after later searches change the list, since it was inflated on its
        // own and keeps notice 24's data.
        View teachers = row(lv, 0);
        assertEquals("Fees", text(teachers, R.id.txtNotificationType));
        assertEquals("Class 5A notice 24", text(teachers, R.id.txtNotificationDetails));
        shadowOf(screen).clickMenuItem(R.id.action_top_search);
        // A search with no match shows the toast "No new messages " with its trailing space.
        search("Picnic");
        assertEquals("No new messages ", ShadowToast.getTextOfLatestToast());

        // A parent's delete icon on a teacher's notice is blank and does nothing.
        assertEquals(R.drawable.ic_delete_blank, icon(teachers, R.id.imgNoteDel));
        // A blank icon opens no dialog, so notice 24 must still be on the server.
        tapIgnored(() -> screen.btnDelNotesCont(teachers.findViewById(R.id.imgNoteDel)));
        assertTrue(serverHas("notes", "24"));
    }

    /**
     * The teacher's list mixes the admin's notices, which have blank icons, with the teacher's
     * own. Deleting own notice 15 at row 12 removes it from the server. After the list refills,
     * row 12 holds notice 14.
     */
    @Test
    public void teacherDeletesOwnNoticeButNotTheAdmins() throws Exception {
        login("teacher1", "teacher1pw");
        SchoolAllNotifications screen = open(SchoolAllNotifications.class);
        ListView lv = list(screen, R.id.listAllNotes);
        View admins = row(lv, 0);
        assertEquals("6B - Exam", text(admins, R.id.txtNotificationType));
        assertEquals(R.drawable.ic_delete_blank, icon(admins, R.id.imgNoteDel));
        tapIgnored(() -> screen.btnDelNotesCont(admins.findViewById(R.id.imgNoteDel)));

        View own = row(lv, 12);
        assertEquals("Class 5A notice 15", text(own, R.id.txtNotificationDetails));
        assertEquals(R.drawable.ic_delete, icon(own, R.id.imgNoteDel));
        confirm(() -> screen.btnDelNotesCont(own.findViewById(R.id.imgNoteDel)));
        assertEquals("Notification successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(serverHas("notes", "15"));
        assertEquals("Class 5A notice 14", text(row(lv, 12), R.id.txtNotificationDetails));
    }

    @Test
    public void homeworkListsSearchesBySubjectAndATeacherDeletes() throws Exception {
        login("parent1", "parent1pw");
        HomeWorkActivity screen = open(HomeWorkActivity.class);
        ListView lv = list(screen, R.id.listAllHW);
        assertEquals(4, lv.getCount());
        View first = row(lv, 0);
        assertEquals("Science", text(first, R.id.txtHWType));
        assertEquals("Assigned by :- Meena Iyer", text(first, R.id.txtHWAssignedBy));
        assertEquals(R.drawable.ic_delete_blank, icon(first, R.id.imgHwDel));
        tapIgnored(() -> screen.btnDelHwCnt(first.findViewById(R.id.imgHwDel)));
        // The attachment opens an intent whose data is the base URL plus the upload path, with a
        // zip type.
        screen.btnHwViewAttach(row(lv, 1).findViewById(R.id.imgHwAttachment));
        Intent zip = shadowOf(screen).getNextStartedActivity();
        assertEquals(server.baseUrl() + "athuploads/greenvalley/HW/water_cycle.zip", zip.getDataString());
        assertEquals("application/zip", zip.getType());

        shadowOf(screen).clickMenuItem(R.id.action_top_search);
        // A subject search keeps only that subject's homework: 2 rows for "Maths". An unknown
        // subject shows "No Homework found." instead.
        search("Maths");
        assertEquals(2, lv.getCount());
        assertEquals("Learn tables 12 to 15", text(row(lv, 0), R.id.txtHWDetails));
        shadowOf(screen).clickMenuItem(R.id.action_top_search);
        search("History");
        assertEquals("No Homework found.", ShadowToast.getTextOfLatestToast());

        login("teacher1", "teacher1pw");
        HomeWorkActivity teachers = open(HomeWorkActivity.class);
        ListView tl = list(teachers, R.id.listAllHW);
        View english = row(tl, 0);
        assertEquals("6B  English", text(english, R.id.txtHWType));
        // The teacher's own homework has a live icon. Deleting it removes the homework with unqid
        // 5, and the list reloads to 4 rows.
        confirm(() -> teachers.btnDelHwCnt(english.findViewById(R.id.imgHwDel)));
        assertEquals("Homework successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(serverHas("homework", "5"));
        assertEquals(4, tl.getCount());
    }

    /**
     * Events are read from the same "notes" table as notices, which is why the deleted event is
     * checked as notes unqid 30. The teacher's list still shows 3 rows after the delete.
     */
    @Test
    public void eventsListAndTheirOwnerDeletes() throws Exception {
        login("parent1", "parent1pw");
        UpcomingEventsActivity parents = open(UpcomingEventsActivity.class);
        ListView lv = list(parents, R.id.listAllUCE);
        assertEquals(3, lv.getCount());
        assertEquals("Field Trip", text(row(lv, 0), R.id.txtNotificationType));
        parents.btnMsgViewAttach(row(lv, 1).findViewById(R.id.imgMsgAttachment));
        assertEquals("application/zip", shadowOf(parents).getNextStartedActivity().getType());

        login("teacher1", "teacher1pw");
        UpcomingEventsActivity screen = open(UpcomingEventsActivity.class);
        lv = list(screen, R.id.listAllUCE);
        View others = row(lv, 0);
        View own = row(lv, 1);
        assertEquals("6B - Annual Day", text(others, R.id.txtNotificationType));
        tapIgnored(() -> screen.btnDelNotesCont(others.findViewById(R.id.imgNoteDel)));
        assertEquals("Trip to the planetarium", text(own, R.id.txtNotificationDetails));
        confirm(() -> screen.btnDelNotesCont(own.findViewById(R.id.imgNoteDel)));
        assertEquals("Notification successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(serverHas("notes", "30"));
        assertEquals(3, lv.getCount());
    }

    /**
     * The owner's picture opens with ACTION_VIEW on its upload URL. The owner may delete only that
     * row, leaving 2. An admin gets a live icon even on another user's picture and deletes unqid
     * 4.
     */
    @Test
    public void sharedPicturesOpenAndDeleteOwnAndAnAdminDeletesAnyones() throws Exception {
        login("parent1", "parent1pw");
        ViewSharedPicsActivity screen = open(ViewSharedPicsActivity.class);
        ListView lv = list(screen, R.id.listAllShrPics);
        assertEquals(3, lv.getCount());
        View own = row(lv, 0);
        assertEquals("My science model", text(own, R.id.txtShareDetails));

        screen.btnMsgViewAttach(own.findViewById(R.id.imgShareAttachment));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "athuploads/greenvalley/GL/pic3.png", view.getDataString());
        assertEquals("image/jpeg", view.getType());

        View teachers = row(lv, 1);
        assertEquals(R.drawable.ic_delete_blank, icon(teachers, R.id.imgShareDel));
        tapIgnored(() -> screen.btnDelShareCont(teachers.findViewById(R.id.imgShareDel)));
        confirm(() -> screen.btnDelShareCont(own.findViewById(R.id.imgShareDel)));
        assertEquals("Shared picture successfully deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(serverHas("sharedpics", "3"));
        assertEquals(2, lv.getCount());

        login("admin1", "admin1pw");
        ViewSharedPicsActivity admins = open(ViewSharedPicsActivity.class);
        View garden = row(list(admins, R.id.listAllShrPics), 0);
        assertEquals("Class 6B garden visit", text(garden, R.id.txtShareDetails));
        assertEquals(R.drawable.ic_delete, icon(garden, R.id.imgShareDel));
        confirm(() -> admins.btnDelShareCont(garden.findViewById(R.id.imgShareDel)));
        assertFalse(serverHas("sharedpics", "4"));
    }
}
