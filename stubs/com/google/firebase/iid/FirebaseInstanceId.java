package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (the real one needs Google's messaging server): this
 * device's push token is made once and kept in the app's preferences.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId m_instance;

    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance();
        if (m_instance == null) {
            m_instance = new FirebaseInstanceId();
        }
        return m_instance;
    }

    public String getToken() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_instance_id", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
