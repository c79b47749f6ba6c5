package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Cloud Messaging, which can't run here (README): only the members the app calls.
 * No messaging service stands behind it, so every call completes as failed: the app gets no token
 * and no topic subscription.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new IllegalStateException("No messaging service: topic " + topic));
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("No messaging service"));
    }
}
