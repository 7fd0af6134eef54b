/*
 * Robolectric tests of exam results reached from the home screen. pickFirstExam presses the
 * button, delivers the sessions reply, picks the first dialog entry and builds GraphMainActivity
 * from the intent that was started. rows turns a marks tab's list into one line of text. One test
 * checks a parent's marks in both tabs; the other checks the two empty cases.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamResultsTest extends AppTestBase {

    /** From the home screen's exam results button, picks the first exam session; the graphs screen. */
    private static GraphMainActivity pickFirstExam() {
        SchoolMainActivity home = Robolectric.buildActivity(SchoolMainActivity.class).setup().get();
        home.btnExamResults(null);
        // idle() delivers the sessions reply, and that reply builds the dialog read on the next
        // line.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent graphs = shadowOf(home).getNextStartedActivity();
        assertEquals("Term 1", graphs.getStringExtra(GraphMainActivity.EXTRA_ESNAME));
        assertEquals("2024-09-16", graphs.getStringExtra(GraphMainActivity.EXTRA_EXAMSTARTDATE));
        return Robolectric.buildActivity(GraphMainActivity.class, graphs).setup().get();
    }

    /** Each row of a marks tab: subject, marks, and the bar when shown. */
    private static String rows(Activity tab) {
        ListView list = tab.findViewById(R.id.listGraphMarks);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view inflates a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            ProgressBar bar = row.findViewById(R.id.barGraphMarks);
            s.append(((TextView) row.findViewById(R.id.txtGraphSubject)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtGraphMarks)).getText())
                    .append(bar.getVisibility() == View.VISIBLE ? " bar " + bar.getProgress() + "/" + bar.getMax() : "").append(';');
        }
        return s.toString();
    }

    @Test
    public void parentPicksAnExamAndBothTabsShowHisMarks() throws Exception {
        login("parent1", "parent1pw");
        GraphMainActivity graphs = pickFirstExam();

        assertEquals("Maths 78 / 100;Science 85 / 100;English 90 / 100;", rows(tab(graphs, "Marks Obtained")));
        assertEquals("Maths 78 / 100 bar 78/100;Science 85 / 100 bar 85/100;English 90 / 100 bar 90/100;",
                rows(tab(graphs, "Graph")));
    }

    @Test
    public void noExamSessionsOrNoMarksGiveAToast() throws Exception {
        // This account gets no exam sessions, so the button shows a toast and starts nothing.
        login("parent21", "parent21pw");
        SchoolMainActivity home = Robolectric.buildActivity(SchoolMainActivity.class).setup().get();
        home.btnExamResults(null);
        idle();
        assertEquals("No exam results found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Logging in another account replaces the session that the next home screen reads.
        login("parent3", "parent3pw");
        // This user does have sessions, but the picked one has no marks, so the tab shows a toast
        // and sets no adapter.
        Activity marks = tab(pickFirstExam(), "Marks Obtained");
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) marks.findViewById(R.id.listGraphMarks)).getAdapter());
    }
}
