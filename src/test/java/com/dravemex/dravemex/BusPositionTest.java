/*
 * Robolectric tests of bus tracking for an admin. tapRoute opens the route list, taps a row and
 * builds the map screen from the intent that was started; each test then builds that screen's tabs
 * and reads their text. A route with a position shows it in both tabs and loads a map of it into
 * the web view. A route without a position says so in both tabs and loads nothing.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BusPositionTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LoactionMapMainActivity tapRoute(int row) {
        AdminTrackBusActivity buses = Robolectric.buildActivity(AdminTrackBusActivity.class).setup().get();
        // idle() delivers the route list reply before the tap; without it the list would have no
        // rows to click.
        idle();
        shadowOf((ListView) buses.findViewById(R.id.listAdminTrackBus)).performItemClick(row);
        Intent next = shadowOf(buses).getNextStartedActivity();
        return Robolectric.buildActivity(LoactionMapMainActivity.class, next).setup().get();
    }

    @Test
    public void tappedRouteShowsItsReportAndTheMapItsPosition() throws Exception {
        login("admin1", "admin1pw");
        LoactionMapMainActivity screen = tapRoute(0);
        // The first row carries route R1, whose web id is 1.
        assertEquals("R1", screen.exTrackID);
        assertEquals("1", screen.exWebID);

        Activity address = tab(screen, "Location");
        assertEquals("Route R1", text(address, R.id.txtLocRoute));
        assertEquals("Contact Suresh Travels 9876500001", text(address, R.id.txtLocTransporter));
        assertEquals("Status On the way", text(address, R.id.txtLocStatus));
        assertEquals("Updated at 2025-01-07 07:40:00", text(address, R.id.txtLocTime));
        assertEquals("Position 18.5204,73.8567", text(address, R.id.txtLocPosition));

        Activity map = tab(screen, "Map");
        assertEquals("Route R1 at 18.5204,73.8567", text(map, R.id.txtMapPosition));
        // The loaded map address carries the same latitude,longitude pair that the Location tab
        // shows.
        assertEquals("https://maps.google.com/maps?q=18.5204,73.8567",
                shadowOf((WebView) map.findViewById(R.id.webMap)).getLastLoadedUrl());
    }

    @Test
    public void routeWithoutPositionSaysSoAndLoadsNoMap() throws Exception {
        login("admin1", "admin1pw");
        // Row 2 is the third route, R3, which has no reported position.
        LoactionMapMainActivity screen = tapRoute(2);

        assertEquals("No position reported", text(tab(screen, "Location"), R.id.txtLocPosition));
        Activity map = tab(screen, "Map");
        assertEquals("Route R3: no position reported", text(map, R.id.txtMapPosition));
        // A null last URL means the web view was never given an address.
        assertNull(shadowOf((WebView) map.findViewById(R.id.webMap)).getLastLoadedUrl());
    }
}
