// Stand-in for Google's push service base class (Firebase Cloud Messaging), which can't run here.
// A subclass declared in the manifest with the com.google.firebase.MESSAGING_EVENT filter is
// handed each pushed message through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
