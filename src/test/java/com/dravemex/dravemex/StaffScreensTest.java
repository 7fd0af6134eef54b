/*
 * Exercises two staff screens against the test server. The teacher's attendance screen refuses
 * Done when nothing is loaded and reports a class with no students. For grade 5 section A it
 * counts the total and the ticks, then starts the status screen with the class, date, counts and
 * absentees as extras. The admin's bus list shows each route's details and opens a map only for a
 * bus that has a position.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A teacher's attendance and the admin's bus tracking. */
public class StaffScreensTest extends ScreenTestBase {

    @Test
    public void attendanceLoadsAClassAndDoneHandsOnTotalsAndAbsentees() throws Exception {
        login("teacher1", "teacher1pw");
        TeacherTakeAttendanceActivity screen = open(TeacherTakeAttendanceActivity.class);
        // Done before any class is loaded has nothing to send.
        screen.getTattnStdDone(null);
        assertEquals("Nothing to update.", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.SpTatnGrade)).setSelection(11);
        // Spinner position 11 picks a class with no students. SchoolServer then replies with an
        // empty list and success 0, and the screen shows its toast.
        screen.getTattnStdList(null);
        idle();
        assertEquals("Student details not available.", ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.SpTatnGrade)).setSelection(4);
        ((Spinner) screen.findViewById(R.id.SpTatnSection)).setSelection(0);
        ((EditText) screen.findViewById(R.id.txtTatnDate)).setText("06-01-2025");
        screen.getTattnStdList(null);
        idle();
        ListView lv = list(screen, R.id.listTantList);
        // Grade position 4 gives grade 5 (see sgt1 below) and section position 0 gives A. That
        // class holds three active students.
        assertEquals("Total Student : 3", ((TextView) screen.findViewById(R.id.txtTAtnStdTotal)).getText().toString());
        View priya = row(lv, 1);
        assertEquals("Priya Nair", text(priya, R.id.txtAttnStdname));
        // Ticking one row's checkbox updates the present count at once, before Done is pressed.
        priya.findViewById(R.id.chkStdPresent).performClick();
        assertEquals("Present : 1", ((TextView) screen.findViewById(R.id.txtTAtnStdPresent)).getText().toString());

        screen.getTattnStdDone(null);
        Intent status = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherAttendanceStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("5", status.getStringExtra("sgt1"));
        assertEquals("A", status.getStringExtra("sc1"));
        assertEquals("06-01-2025", status.getStringExtra("sc2"));
        // at1 is the total and at2 the present count. The two unticked students are the absentees.
        assertEquals("3", status.getStringExtra("at1"));
        assertEquals("1", status.getStringExtra("at2"));
        // at3 puts a newline before each absentee, which gives the leading newline. at4 joins the
        // same names with colons.
        assertEquals("\nArjun Sharma\nSara Khan", status.getStringExtra("at3"));
        assertEquals("Arjun Sharma:Sara Khan", status.getStringExtra("at4"));
    }

    @Test
    public void busRoutesListAndAPositionOpensTheMap() throws Exception {
        login("admin1", "admin1pw");
        AdminTrackBusActivity screen = open(AdminTrackBusActivity.class);
        ListView lv = list(screen, R.id.listAdminTrackBus);
        // The admin sees all three routes of the school.
        assertEquals(3, lv.getCount());
        View r1 = row(lv, 0);
        assertEquals("R1", text(r1, R.id.txtAdminTrackRoute));
        assertEquals("Contact Suresh Travels 9876500001", text(r1, R.id.txtAdminTrackCname));
        assertEquals("Status On the way", text(r1, R.id.txtAdminTrackStatus));

        screen.btnAdminViewLocation(r1.findViewById(R.id.imgAdminBtnViewLocation));
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent carries the route's latitude and longitude as a geo query and is
        // addressed to the Google Maps package.
        assertEquals("geo:0,0?q=18.5204,73.8567", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        // A bus that has not started has no position (0,0): nothing opens.
        View r3 = row(lv, 2);
        assertEquals("Status Not started", text(r3, R.id.txtAdminTrackStatus));
        screen.btnAdminViewLocation(r3.findViewById(R.id.imgAdminBtnViewLocation));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
