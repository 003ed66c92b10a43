// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> names) {
        super(db, names);
    }

    public DatabaseReference child(String path) {
        List<String> childNames = new ArrayList<>(names);
        childNames.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(db, childNames);
    }

    public String getKey() {
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(names, value), listener);
    }

    public void removeValue() {
        setValue(null);
    }

    /** Each key is a path below this location; all of them are written as one change. */
    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            changes.put(child(value.getKey()).names, value.getValue());
        }
        write(changes, listener);
    }

    public void runTransaction(Transaction.Handler handler) {
        DataSnapshot committed;
        synchronized (db) {
            Transaction.Result result = handler.doTransaction(new MutableData(db.read(names)));
            setValue(result.data.value());
            committed = new DataSnapshot(db.read(names));
        }
        FirebaseDatabase.post(() -> handler.onComplete(null, true, committed));
    }

    /** The listener hears that the write was applied, or, offline, that it was canceled. */
    private void write(Map<List<String>, Object> changes, CompletionListener listener) {
        CompletionListener done = listener != null ? listener : (error, ref) -> { };
        if (db.write(changes, () -> done.onComplete(new DatabaseError(DatabaseError.WRITE_CANCELED, "The write was canceled"), this))) {
            FirebaseDatabase.post(() -> done.onComplete(null, this));
        }
    }
}
