/*
 * Wraps a key and a node of the in-memory tree; getValue copies nested maps into new HashMaps and
 * ArrayLists, child walks slash-separated keys through nested maps, and getChildren sorts only
 * when a child to order by was given, otherwise keeping the stored map's iteration order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase snapshot (see FirebaseDatabase). getValue gives what Firebase gives:
 * HashMap, ArrayList (for keys 0..n, most of them present), String, Long, Double or Boolean.
 * Children come in key order, or ordered by a child's value after a query's orderByChild.
 */
public class DataSnapshot {

    private final String m_key;
    private final Object m_value;
    private final String m_orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        m_key = key;
        m_value = value;
        m_orderBy = orderBy;
    }

    public String getKey() {
        return m_key;
    }

    public Object getValue() {
        return export(m_value);
    }

    public DataSnapshot child(String path) {
        Object node = m_value;
        String key = m_key;
        for (String k : path.split("/")) {
            if (k.isEmpty()) continue;
            node = node instanceof Map ? ((Map) node).get(k) : null;
            key = k;
        }
        return new DataSnapshot(key, node, null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (m_value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) m_value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
            }
        }
        if (m_orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int c = compareValues(a.child(m_orderBy).m_value, b.child(m_orderBy).m_value);
                    return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.m_key, b.m_key);
                }
            });
        }
        return children;
    }

    /** Firebase's order: no value, false, true, numbers, text, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return ra - rb;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Object export(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = (Map<String, Object>) value;
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = FirebaseDatabase.asIndex(key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), export(e.getValue()));
            }
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), export(e.getValue()));
        }
        return copy;
    }
}
