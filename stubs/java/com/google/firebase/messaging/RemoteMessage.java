// Stand-in for RemoteMessage of Firebase Cloud Messaging (the real one needs a Firebase project and
// its google-services configuration), written from what a notification-showing onMessageReceived
// needs: built from the message Bundle, with getNotification().
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Null when the message has neither a title nor a body. */
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        String image = bundle.getString("gcm.notification.image");
        return new Notification(title, body, image == null ? null : Uri.parse(image));
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
