/*
 * Robolectric tests of writing messages between a parent and a teacher, checked end to end through
 * the test server. loginWithSubjects logs a user in and fills the device store with that user's
 * subjects, which the compose screens need for their spinners. Screens are built while one user is
 * logged in and used after another user logs in. A list opened early is therefore refreshed later
 * to pick up a message the other user sent in between.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PsMessageComposeTest extends AppTestBase {

    /** Logs the user in and stores his subjects (a parent's grade, a teacher's own) as the home screen does. */
    private static void loginWithSubjects(String userid) throws Exception {
        // login returns the user's server record; its usertype, stdgrade and userid choose which
        // subject rows to store.
        JSONObject u = login(userid, userid + "pw");
        JSONArray s = server.table("subjects");
        for (int i = 0; i < s.length(); i++) {
            JSONObject r = s.getJSONObject(i);
            // When usertype is "5", subjects are matched on grade equal to the user's stdgrade;
            // otherwise they are matched on teacherid equal to the userid.
            if (u.getString("usertype").equals("5") ? r.getString("grade").equals(u.getString("stdgrade")) : r.getString("teacherid").equals(userid)) {
                GlobalData g = new GlobalData(0, null, r.getString("subjectname"), r.getString("grade"), userid, r.getString("schoolid"), null, null, null, 0, 0, 0, 0, 0);
                // The webid is set after construction, then the row goes into the device store
                // through ScDbHelper.
                g.setWebId(r.getInt("webid"));
                new ScDbHelper(RuntimeEnvironment.getApplication()).addSubjectNames(g);
            }
        }
    }

    /**
     * The intent's extras reach the activity at setup, and the message text is typed after setup,
     * so a send call that follows sees both.
     */
    private static <T extends Activity> T compose(Class<T> screen, Intent intent, String text) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) a.findViewById(R.id.txtPsMsgText)).setText(text);
        return a;
    }

    /**
     * Builds row 0's view fresh from the adapter, so it shows the list's current data after a
     * refresh.
     */
    private static TextView firstRow(PSmessageslistActivity list, int id) {
        ListView lv = list.findViewById(R.id.listAllpsMsg);
        return lv.getAdapter().getView(0, null, lv).findViewById(id);
    }

    /**
     * The teacher's list is opened before the parent sends, so its first rows come from an earlier
     * sync and only the refresh can show the new message. The sender shows as the student "Arjun
     * Sharma". Clicking that row starts TeacherNewPsMsgActivity, and its intent is reused at 168
     * as the reply's input. The parent's list is opened before the reply is sent, for the same
     * reason.
     */
    @Test
    public void parentWritesToClassTeacherWhoRepliesAndEachListReceivesIt() throws Exception {
        loginWithSubjects("teacher1");
        PSmessageslistActivity teacherList = Robolectric.buildActivity(PSmessageslistActivity.class).setup().get();
        idle();

        loginWithSubjects("parent1");
        QueryActivity query = compose(QueryActivity.class, new Intent().putExtra("rpyes", "NO"), "Please call me");
        Spinner to = query.findViewById(R.id.SpQueryTo);
        // With the parent's subjects stored, the "To" spinner offers "CLASS TEACHER" first and a
        // subject teacher ("Maths TEACHER") after it.
        assertEquals("CLASS TEACHER", to.getSelectedItem());
        assertEquals("Maths TEACHER", to.getItemAtPosition(1));
        query.btnSendQuery(null);
        idle();
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertTrue(query.isFinishing());

        teacherList.findViewById(R.id.txtPsMsgRefresh).performClick();
        idle();
        assertEquals("From : Arjun Sharma", firstRow(teacherList, R.id.txtPsSenderName).getText().toString());
        assertEquals("Please call me", firstRow(teacherList, R.id.txtPsMsgDetails).getText().toString());
        ListView lv = teacherList.findViewById(R.id.listAllpsMsg);
        shadowOf(lv).performItemClick(0);
        Intent reply = shadowOf(teacherList).getNextStartedActivity();
        assertEquals(TeacherNewPsMsgActivity.class.getName(), reply.getComponent().getClassName());

        loginWithSubjects("parent1");
        PSmessageslistActivity parentList = Robolectric.buildActivity(PSmessageslistActivity.class).setup().get();
        idle();

        loginWithSubjects("teacher1");
        TeacherNewPsMsgActivity answer = compose(TeacherNewPsMsgActivity.class, reply, "Will call at 5");
        // The reply intent carries the student's name and the original text, which the screen
        // joins into the "To :" header.
        assertEquals("To : Arjun Sharma\nPlease call me", ((TextView) answer.findViewById(R.id.txtPsReplyTo)).getText().toString());
        answer.btnSendPsMsg(null);
        idle();
        assertTrue(answer.isFinishing());

        parentList.findViewById(R.id.txtPsMsgRefresh).performClick();
        idle();
        assertEquals("From : Ravi Kumar", firstRow(parentList, R.id.txtPsSenderName).getText().toString());
        assertEquals("Will call at 5", firstRow(parentList, R.id.txtPsMsgDetails).getText().toString());
    }

    /**
     * A text of two spaces is refused without contacting the server. before is both the count that
     * must not change and the index where the class message's rows will start.
     */
    @Test
    public void emptyMessageIsRefusedAndClassMessageReachesEachParent() throws Exception {
        loginWithSubjects("teacher1");
        TeacherNewPsMsgActivity screen = compose(TeacherNewPsMsgActivity.class, new Intent().putExtra("rpyes", "NO"), "  ");
        int before = server.table("messages").length();
        screen.btnSendPsMsg(null);
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("messages").length());

        ((Spinner) screen.findViewById(R.id.SpTPsMsgSendAs)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.SpTPsMsgGrade)).setSelection(4);
        ((EditText) screen.findViewById(R.id.txtPsMsgText)).setText("Picnic on Monday");
        // Sending with send-as index 1 and grade index 4 writes one server message for each of
        // parent1, parent2 and parent5, each with sendername "CLASS TEACHER". The loop joins each
        // new row's receiverid, sendername and a space to compare all three rows in one string.
        screen.btnSendPsMsg(null);
        idle();
        JSONArray m = server.table("messages");
        StringBuilder to = new StringBuilder();
        for (int i = before; i < m.length(); i++) {
            to.append(m.getJSONObject(i).getString("receiverid")).append(m.getJSONObject(i).getString("sendername")).append(' ');
        }
        assertEquals("parent1CLASS TEACHER parent2CLASS TEACHER parent5CLASS TEACHER ", to.toString());
    }
}
