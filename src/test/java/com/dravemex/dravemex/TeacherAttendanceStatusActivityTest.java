/*
 * Runs the whole attendance flow under Robolectric. A teacher loads grade 5 section A, ticks rows
 * present, presses Done, and submits on the status screen, which is built from the intent Done
 * started. The tests then read the server's attendance table and the screens. They check the saved
 * record, the return to the home screen, and a later reload that still uses the teacher's own
 * school.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TeacherAttendanceStatusActivityTest extends AppTestBase {

    /** Loads grade 5 section A and ticks the given rows present. */
    private static ListView load5A(TeacherTakeAttendanceActivity take, int... present) {
        ((Spinner) take.findViewById(R.id.SpTatnGrade)).setSelection(4);
        take.getTattnStdList(null);
        idle();
        ListView lv = take.findViewById(R.id.listTantList);
        // getView with a null convertView builds the row for position i. Clicking that row's
        // checkbox ticks the student present.
        for (int i : present) lv.getAdapter().getView(i, null, lv).findViewById(R.id.chkStdPresent).performClick();
        return lv;
    }

    /** Done, then submit on the status screen; returns that screen. */
    private static TeacherAttendanceStatusActivity doneAndSubmit(TeacherTakeAttendanceActivity take) {
        take.getTattnStdDone(null);
        TeacherAttendanceStatusActivity status = Robolectric.buildActivity(TeacherAttendanceStatusActivity.class,
                shadowOf(take).getNextStartedActivity()).setup().get();
        status.btnTattnSubmit(null);
        idle();
        return status;
    }

    @Test
    public void takenAttendanceIsShownAndRecorded() throws Exception {
        login("teacher1", "teacher1pw");
        TeacherTakeAttendanceActivity take = Robolectric.buildActivity(TeacherTakeAttendanceActivity.class).setup().get();
        load5A(take, 0, 2);
        TeacherAttendanceStatusActivity status = doneAndSubmit(take);

        String shown = ((TextView) status.findViewById(R.id.txtTAtnStatus)).getText().toString();
        // Rows 0 and 2 were ticked. Of three students two are present, and Priya Nair, row 1, is
        // the one absentee.
        assertTrue(shown, shown.startsWith("Class : 5 A") && shown.endsWith("Total Student : 3\nPresent : 2\nAbsent :\nPriya Nair"));
        JSONArray a = server.table("attendance");
        assertEquals(1, a.length());
        JSONObject r = a.getJSONObject(0);
        // The record holds teacher1's school id 1, the class, the counts, the absentee names and
        // the submitting user as updby.
        assertEquals("1 5 A 3 2 Priya Nair teacher1", String.join(" ", r.getString("schoolid"), r.getString("grade"), r.getString("section"),
                r.getString("totalstd"), r.getString("presentstd"), r.getString("absentstd"), r.getString("updby")));
        Intent home = shadowOf(status).getNextStartedActivity();
        assertEquals(SchoolMainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen starts in a new, cleared task and the status screen finishes, so Back
        // cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(status.isFinishing());
    }

    @Test
    public void afterDoneTheClassIsLoadedAgainFromTheUsersOwnSchool() throws Exception {
        login("teacher21", "teacher21pw");
        TeacherTakeAttendanceActivity take = Robolectric.buildActivity(TeacherTakeAttendanceActivity.class).setup().get();
        load5A(take, 0);
        doneAndSubmit(take);
        // teacher21's record is saved under school 2, where the one unticked student of 5A is
        // Vikram Joshi.
        assertEquals("2 Vikram Joshi", server.table("attendance").getJSONObject(0).getString("schoolid") + " "
                + server.table("attendance").getJSONObject(0).getString("absentstd"));

        // Loading again with no ticks must still query school 2. Its 5A has two students, and
        // SchoolServer sorts them by name, so Neha Gupta comes first.
        ListView lv = load5A(take);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Neha Gupta", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txtAttnStdname)).getText().toString());
    }
}
