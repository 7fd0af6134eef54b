package com.dravemex.dravemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/**
 * The app's start (README): starts the school server stand-in, points the school directory at it,
 * opens the launcher activity from the manifest under Robolectric and reports each screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.start(0);
        System.setProperty("dravemex.directory", server.baseUrl());
        System.out.println("School server stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String opened = "Launcher";
        for (int i = 0; intent != null && i < 5; i++) {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println(opened + ": " + screen.getClass().getSimpleName() + " opened, title \"" + screen.getTitle() + "\"");
            intent = shadowOf(screen).getNextStartedActivity();
            opened = "Then";
        }
        server.stop();
    }
}
