package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the list screens: open one, read a row, answer a dialog. */
abstract class ScreenTestBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        idle();
        return a;
    }

    static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Types into the open search dialog and presses Search. */
    static void search(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a row's button and answers YES to the confirmation it opens. */
    static void confirm(Runnable tap) {
        int shown = ShadowDialog.getShownDialogs().size();
        tap.run();
        assertEquals("a confirmation opens", shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a row's button that must do nothing (blank icon). */
    static void tapIgnored(Runnable tap) {
        int shown = ShadowDialog.getShownDialogs().size();
        tap.run();
        assertEquals("no dialog opens", shown, ShadowDialog.getShownDialogs().size());
    }

    static boolean serverHas(String table, String unqid) {
        JSONArray a = server.table(table);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString("unqid").equals(unqid)) return true;
        }
        return false;
    }
}
