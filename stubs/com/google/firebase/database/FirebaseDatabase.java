package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's realtime database, a server this build can't reach: one JSON-like tree
 * kept in memory for the life of the process. Values are stored as Firebase stores them (whole
 * numbers as Long, lists as maps keyed "0", "1", ..., nothing for null or an empty map) and
 * children are kept in Firebase's key order: integer keys first, then the others as text.
 */
public class FirebaseDatabase {

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIndex(a);
            Integer ib = asIndex(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase m_database;
    private Object m_root;

    public static FirebaseDatabase getInstance() {
        if (m_database == null) {
            m_database = new FirebaseDatabase();
        }
        return m_database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        Object node = m_root;
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return normalize(node);
    }

    synchronized void write(List<String> path, Object value) {
        m_root = write(m_root, path, 0, normalize(value));
    }

    private static Object write(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = write(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** A deep copy in the stored form. */
    static Object normalize(Object value) {
        if (value instanceof Map || value instanceof List || value instanceof Object[]) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    // Keys are stored as given; Firebase rejects keys containing ., #, $, [, ] or
                    // /, which this stub lets through.
                    put(map, String.valueOf(e.getKey()), e.getValue());
                }
            } else {
                List<?> list = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
                for (int i = 0; i < list.size(); i++) {
                    put(map, String.valueOf(i), list.get(i));
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Firebase's setValue also takes plain Java objects, mapping their getters and public
        // fields; this stub throws for them instead.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static void put(TreeMap<String, Object> map, String key, Object value) {
        Object v = normalize(value);
        if (v != null) map.put(key, v);
    }

    static Integer asIndex(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
