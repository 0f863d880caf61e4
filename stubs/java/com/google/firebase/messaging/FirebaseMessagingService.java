// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (the real one needs a Firebase
// project and its google-services configuration), written from its callers only: a Service whose
// onMessageReceived(RemoteMessage) and onNewToken(String) subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
