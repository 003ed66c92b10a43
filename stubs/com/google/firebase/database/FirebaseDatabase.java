// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree: a node is a Map of its children or a leaf (String, Long, Double, Boolean); empty nodes
 * do not exist. Writes apply at once, and value listeners hear of each change at, above or below
 * their location on the main thread. This database is local and shares the device's clock, so
 * .info/serverTimeOffset is 0; .info/connected follows the device's network. Offline, as with no
 * server in reach, single reads get no answer and writes stay outstanding until purged.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<ValueEventListener, Query> watches = new LinkedHashMap<>();
    private final List<Runnable> outstandingWrites = new ArrayList<>();
    private Object root;
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Drops the writes made offline; each listener hears WRITE_CANCELED. */
    public synchronized void purgeOutstandingWrites() {
        for (Runnable cancel : outstandingWrites) {
            post(cancel);
        }
        outstandingWrites.clear();
    }

    static boolean online() {
        Context context = ActivityThread.currentApplication();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    synchronized Object read(List<String> names) {
        if (!names.isEmpty() && names.get(0).equals(".info")) {
            String name = String.join("/", names.subList(1, names.size()));
            return name.equals("connected") ? (Object) online() : name.equals("serverTimeOffset") ? (Object) 0L : null;
        }
        return normalize(get(root, names));
    }

    /** Offline, the write waits for a server and is not applied (false); else it is, at once. */
    synchronized boolean write(Map<List<String>, Object> changes, Runnable cancel) {
        if (!online()) {
            outstandingWrites.add(cancel);
            return false;
        }
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = put(root, change.getKey(), 0, normalize(change.getValue()));
        }
        for (Map.Entry<ValueEventListener, Query> watch : new ArrayList<>(watches.entrySet())) {
            for (List<String> names : changes.keySet()) {
                int common = Math.min(names.size(), watch.getValue().names.size());
                if (names.subList(0, common).equals(watch.getValue().names.subList(0, common))) {
                    deliver(watch.getValue(), watch.getKey());
                    break;
                }
            }
        }
        return true;
    }

    synchronized void watch(Query query, ValueEventListener listener) {
        watches.put(listener, query);
    }

    synchronized void unwatch(ValueEventListener listener) {
        watches.remove(listener);
    }

    void deliver(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot();
        post(() -> listener.onDataChange(snapshot));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Keys of one length whose order is the order they were made in. */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return "-" + Long.toString(lastPushTime, 36);
    }

    static List<String> split(String path) {
        List<String> names = new ArrayList<>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    static Object get(Object node, List<String> names) {
        for (String name : names) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    /** Puts the value at names below node, from names[i]; returns the new node, null when empty. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> names, int i, Object value) {
        if (i == names.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = put(children.get(names.get(i)), names, i + 1, value);
        if (child == null) {
            children.remove(names.get(i));
        } else {
            children.put(names.get(i), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** A new copy of the value as the tree keeps it: lists become maps by index, whole numbers Long. */
    static Object normalize(Object value) {
        if (value instanceof List) {
            Map<String, Object> byIndex = new LinkedHashMap<>();
            for (Object item : (List<?>) value) {
                byIndex.put(String.valueOf(byIndex.size()), item);
            }
            value = byIndex;
        }
        if (value instanceof Map) {
            Map<String, Object> children = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
