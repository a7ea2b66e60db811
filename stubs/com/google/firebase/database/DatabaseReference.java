package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase location (see FirebaseDatabase). Writes apply at once and their tasks
 * complete successfully; push() keys sort in the order they were made.
 */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long m_pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public String getKey() {
        return m_path.isEmpty() ? null : m_path.get(m_path.size() - 1);
    }

    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(m_path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) p.add(key);
        }
        return new DatabaseReference(m_database, p);
    }

    public DatabaseReference push() {
        // Firebase makes the last 12 characters random; here a process-wide counter fills them.
        return child(encode(System.currentTimeMillis(), 8) + encode(nextCount(), 12));
    }

    public Task<Void> setValue(Object value) {
        m_database.write(m_path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            // Written one path at a time, unchecked; Firebase rejects an update where one path
            // lies under another.
            child(e.getKey()).setValue(e.getValue());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static synchronized long nextCount() {
        return m_pushCount++;
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }
}
