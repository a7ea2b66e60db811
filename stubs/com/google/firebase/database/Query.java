package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for a Firebase query (see FirebaseDatabase): a path, optionally ordered by a child.
 * Listeners are called on the main thread with the data as it is when they run.
 */
public class Query {

    final FirebaseDatabase m_database;
    final List<String> m_path;
    private final String m_orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        m_database = database;
        m_path = path;
        m_orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(m_database, m_path, path);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = m_path.isEmpty() ? null : m_path.get(m_path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, m_database.read(m_path), m_orderBy));
            }
        });
    }
}
