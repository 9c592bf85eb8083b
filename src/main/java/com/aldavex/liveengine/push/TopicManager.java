/*
 * Creating an instance starts a subscription of this device to the app's notification topic, after
 * which messages sent to that topic reach it. The call is asynchronous: the constructor returns at
 * once and the completion listener only logs whether it succeeded.
 */
package com.aldavex.liveengine.push;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.aldavex.liveengine.R;

/**
 * Subscribes the app to its notification topic when created. The topic name is the string
 * resource notification_topic, read through the default FirebaseApp's context, which
 * FirebaseMessaging needs anyway.
 */
public class TopicManager {

    public TopicManager() {
        // FirebaseApp.getInstance throws IllegalStateException if the default app has not been
        // initialized yet, so this must run after Firebase setup.
        String topic = FirebaseApp.getInstance().getApplicationContext().getString(R.string.notification_topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> Log.d("TopicManager", "subscribed to " + topic + ": " + task.isSuccessful()));
    }
}
