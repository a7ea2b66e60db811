package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging's service (FCM is a server that can't be had here, and the
 * served firebase-messaging wants AndroidX): as FCM does, a push reaches the app as an intent to
 * the service whose extras are the push's data; on a worker thread it becomes the RemoteMessage
 * handed to onMessageReceived.
 */
public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();
        onMessageReceived(new RemoteMessage(data == null ? new Bundle() : data));
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
