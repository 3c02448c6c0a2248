package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's topic subscriptions (the push service is not reachable here): keeps the
 * topics the app subscribes to in memory.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
