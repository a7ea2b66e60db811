package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService): the push's data,
 * its string values by key.
 */
public class RemoteMessage {

    private final Map<String, String> m_data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) m_data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return m_data;
    }
}
