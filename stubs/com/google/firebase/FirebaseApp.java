package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (Firebase isn't served for this build): it keeps the
 * application context that the storage and instance-id stand-ins work in.
 */
public class FirebaseApp {

    private static FirebaseApp m_app;
    private final Context m_context;

    private FirebaseApp(Context context) {
        m_context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        if (m_app == null) {
            m_app = new FirebaseApp(context);
        }
        return m_app;
    }

    public static FirebaseApp getInstance() {
        if (m_app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.");
        }
        return m_app;
    }

    public Context getApplicationContext() {
        return m_context;
    }
}
