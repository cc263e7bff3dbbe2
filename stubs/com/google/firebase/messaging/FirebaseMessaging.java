// Stand-in for Firebase Cloud Messaging's entry point (a push service): keeps the topics the app
// subscribes to; nothing is sent to a server.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The topic is only recorded, while Firebase's call returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
