// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/** A transaction's view of a node, or of a child of it; writes change the transaction's copy. */
public class MutableData {
    private final Object[] holder;
    private final List<String> names;

    MutableData(Object value) {
        this(new Object[] { value }, new ArrayList<>());
    }

    private MutableData(Object[] holder, List<String> names) {
        this.holder = holder;
        this.names = names;
    }

    Object value() {
        return holder[0];
    }

    public Object getValue() {
        return FirebaseDatabase.get(holder[0], names);
    }

    public <T> T getValue(Class<T> type) {
        return DataSnapshot.convert(getValue(), type);
    }

    public MutableData child(String path) {
        List<String> childNames = new ArrayList<>(names);
        childNames.addAll(FirebaseDatabase.split(path));
        return new MutableData(holder, childNames);
    }

    public void setValue(Object value) {
        holder[0] = FirebaseDatabase.put(holder[0], names, 0, FirebaseDatabase.normalize(value));
    }
}
