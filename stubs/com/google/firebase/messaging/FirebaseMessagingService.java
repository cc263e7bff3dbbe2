// Stand-in for Firebase Cloud Messaging's service (a push service): the system never delivers a
// message or a token here; subclasses get the two callbacks, which do nothing in this base.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
