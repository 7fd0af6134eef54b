/*
 * Drives the school search screen under Robolectric. A two-letter key is refused with a toast and
 * starts nothing. A longer key starts the school list screen, carrying the key and the search kind
 * as extras.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchSchoolActivityTest {

    @Test
    public void shortKeyIsRefusedAndLongerOneOpensTheDirectory() {
        SearchSchoolActivity screen = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
        EditText key = screen.findViewById(R.id.txtSrchSchoolName);

        key.setText("ab");
        // The handler is called directly with a null view, since no button click takes part.
        screen.btnSearchSchool(null);
        assertEquals("Please enter a name to search.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        key.setText("River");
        screen.btnSearchSchool(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectSchoolActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("River", next.getStringExtra(SelectSchoolActivity.EXTRA_SRCHKEY));
        // Besides the key, the search kind "DL" must go along under its own extra.
        assertEquals("DL", next.getStringExtra(SelectSchoolActivity.EXTRA_SRCHFOR));
    }
}
