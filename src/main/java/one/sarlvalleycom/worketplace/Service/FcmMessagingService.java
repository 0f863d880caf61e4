package one.sarlvalleycom.worketplace.Service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase Cloud Messaging entry point; the platform calls onMessageReceived for each message
 * delivered to this service.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    String TAG;
    String CHANNEL_ID="Worketplace";
    Handler handler;
    String title;
    String message;
    Uri image;
    Intent intent;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }


}
