// Stand-in for FirebaseMessaging of Firebase Cloud Messaging (the real one needs a Firebase project
// and its google-services configuration), written from its callers only: getInstance(),
// getToken() and subscribeToTopic(String), each returning an already completed Task. getToken()
// fails with tokenFailure while a test sets it, as the real one does with no network.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    // Generated on the device, once per process.
    private static final String TOKEN = UUID.randomUUID().toString();

    private final Set<String> topics = new HashSet<>();
    private Exception tokenFailure;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return tokenFailure == null ? Tasks.forResult(TOKEN) : Tasks.forException(tokenFailure);
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }
}
