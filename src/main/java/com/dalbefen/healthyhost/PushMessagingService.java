package com.dalbefen.healthyhost;

import com.dalbefen.healthyhost.models.PushMessageModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushes that reach the running app and stores each one, unread, for the feed's bell.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushMessageModel.getInstance().addMessage(message.getData().get(PushMessageModel.pushPostId), message.getData().get(PushMessageModel.pushPostType));
    }
}
