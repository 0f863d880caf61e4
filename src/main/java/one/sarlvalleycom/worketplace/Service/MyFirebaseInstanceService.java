/*
 * Reacts to a new messaging token by subscribing the app to the "all" topic and logging the token
 * twice, once under TAG and once from sendRegistrationToServer.
 */
package one.sarlvalleycom.worketplace.Service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceService extends FirebaseMessagingService {


    private static final String TAG= "MyFirebaseInstance";


    @Override
    public void onNewToken( String token) {
        super.onNewToken(token);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // Get new FCM registration token (none when the task failed, e.g. with no network)
            if (!task.isSuccessful()) return;
            final String token1 = task.getResult();
        });

        // This runs on every token refresh, so the topic subscription is renewed with each new
        // token.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d("token:",token.toString());
    }
}
