/*
 * Checks that the manifest routes Firebase messaging events to DraveMexMsgService. It also checks
 * that a data message with a "message" field posts exactly one notification, whose text is that
 * field and whose tap opens SchoolMainActivity.
 */
package com.dravemex.dravemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraveMexMsgServiceTest {

    @Test
    public void pushedMessageBecomesANotificationThatOpensTheHomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest hands the push service's events to DraveMexMsgService.
        ResolveInfo registered = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(DraveMexMsgService.class.getName(), registered.serviceInfo.name);

        DraveMexMsgService service = Robolectric.setupService(DraveMexMsgService.class);
        // The message is passed straight to onMessageReceived, without any delivery through
        // Firebase.
        service.onMessageReceived(new RemoteMessage.Builder().addData("message", "School closed tomorrow").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("School closed tomorrow", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the pending intent shows which screen a tap on the notification
        // starts.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SchoolMainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
