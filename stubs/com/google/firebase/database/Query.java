// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location with an order, bounds and limits. Children order by key (keys that are 32-bit
 * integers first, numerically, then the others as strings) or by a child's value (none, booleans,
 * numbers, strings, nodes; ties by key). Bounds are inclusive; limits apply after them.
 */
public class Query implements Cloneable {
    final FirebaseDatabase db;
    final List<String> names;
    private String orderChild;
    private Object start;
    private Object end;
    private String endKey;
    private int first;
    private int last;

    Query(FirebaseDatabase db, List<String> names) {
        this.db = db;
        this.names = names;
    }

    private Query copy() {
        try {
            return (Query) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Repeated orderBy calls replace the order here, while Firebase throws when a query already
     * has one.
     */
    public Query orderByChild(String name) {
        Query query = copy();
        query.orderChild = name;
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderChild = null;
        return query;
    }

    public Query startAt(String value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    /** Up to the value, and of the children at that value those with keys up to key. */
    public Query endAt(double value, String key) {
        Query query = copy();
        query.end = value;
        query.endKey = key;
        return query;
    }

    /**
     * A limit of zero or less here means no limit, and a second limit is accepted, while Firebase
     * throws on a limit that isn't positive or on a query that already has a limit.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.first = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.last = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // When offline, this stub never calls the listener, while Firebase answers from its local
        // cache or calls it once data arrives.
        if (FirebaseDatabase.online()) {
            db.deliver(this, listener);
        }
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.watch(this, listener);
        db.deliver(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unwatch(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = db.read(names);
        if (!(value instanceof Map)) {
            return new DataSnapshot(value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        children.sort((a, b) -> {
            int order = orderChild == null ? 0 : compareValues(orderValue(a), orderValue(b));
            return order != 0 ? order : compareKeys(a.getKey(), b.getKey());
        });
        children.removeIf(child -> (start != null && compareToBound(child, start) < 0) || (end != null && compareToEnd(child) > 0));
        if (first > 0) {
            children = children.subList(0, Math.min(first, children.size()));
        }
        if (last > 0) {
            children = children.subList(Math.max(0, children.size() - last), children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderChild) : null;
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        return orderChild == null ? compareKeys(child.getKey(), String.valueOf(bound)) : compareValues(orderValue(child), bound);
    }

    private int compareToEnd(Map.Entry<String, Object> child) {
        int order = compareToBound(child, end);
        return (order == 0 && endKey != null) ? compareKeys(child.getKey(), endKey) : order;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0 || rank(a) == 0 || rank(a) == 4) {
            return order;
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static int compareKeys(String a, String b) {
        Integer intA = intKey(a);
        Integer intB = intKey(b);
        if (intA != null && intB != null) {
            return Integer.compare(intA, intB);
        } else if (intA != null || intB != null) {
            return intA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            Integer value = Integer.valueOf(key);
            return value.toString().equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
