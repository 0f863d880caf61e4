/*
 * Turns each incoming push message that has a notification payload into a system notification that
 * opens DashboardActivity when tapped. It adds the message's image when one can be downloaded and
 * posts the notification under an id taken from the clock.
 */
package one.sarlvalleycom.worketplace.Service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import one.sarlvalleycom.worketplace.DashboardActivity;
import one.sarlvalleycom.worketplace.R;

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
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification payload and are ignored here.
        if (notification == null) {
            return;
        }
        // These fields are overwritten on every message, so they hold only the latest message's
        // values.
        title = notification.getTitle();
        message = notification.getBody();
        image = notification.getImageUrl();
        intent = new Intent(getApplicationContext(), DashboardActivity.class);
        // Request code 0 with an identical intent each time means every notification's tap action
        // maps to the same PendingIntent, which opens DashboardActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_logo_v2)
                .setColor(getResources().getColor(R.color.color))
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (image != null) {
            // The platform calls this method off the main thread, so the image is fetched here.
            try (InputStream in = new URL(image.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                builder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The cast keeps the low 32 bits of the millisecond clock, so 4294967297 becomes 1. Two
        // messages posted in the same millisecond get the same id, and the second replaces the
        // first.
        NotificationManagerCompat.from(getApplicationContext()).notify((int) System.currentTimeMillis(), builder.build());
    }


}
