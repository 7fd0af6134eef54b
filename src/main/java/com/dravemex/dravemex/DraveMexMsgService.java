/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived takes
 * the "message" entry of the data payload and passes it to showNotification, which builds a
 * notification whose tap opens SchoolMainActivity.
 */
package com.dravemex.dravemex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DraveMexMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the "message" key of the data map is read; if it is absent, the map lookup yields
        // null and the notification is built with no body text.
        showNotification(remoteMessage.getData().get("message"));
    }

    private void showNotification(String message) {
        Intent i = new Intent(this, SchoolMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle("School App Connect")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notes_fcm)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every message uses notification id 0, so each new one replaces the one before instead of
        // stacking.
        manager.notify(0, builder.build());


    }
}
