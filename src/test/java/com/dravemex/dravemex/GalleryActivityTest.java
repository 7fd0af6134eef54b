/*
 * Checks the gallery for a logged-in parent. Once idle() has delivered the replies, it shows three
 * tiles, each holding a decoded bitmap. Tapping the first tile starts an ACTION_VIEW intent for
 * that picture's server URL, typed as an image.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryActivityTest extends AppTestBase {

    @Test
    public void galleryShowsALoadedImageForEachPictureOfTheClassAndATapOpensIt() throws Exception {
        login("parent1", "parent1pw");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();

        GridView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
            assertNotNull(((BitmapDrawable) tile.getDrawable()).getBitmap());
        }

        // In this data the first tile is pic3.png.
        shadowOf(grid).performItemClick(0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "athuploads/greenvalley/GL/pic3.png", open.getDataString());
        assertEquals("image/jpeg", open.getType());
    }
}
