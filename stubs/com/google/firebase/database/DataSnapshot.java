// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

import java.util.Map;

/** A copy of a node's value: a Map of its children, a leaf (String, Long, Double, Boolean) or null. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return convert(value, type);
    }

    /** The value as that kind (String, int/Integer, Double or Boolean), or null when it is not one. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        Object converted = null;
        if (type == String.class && value instanceof String) {
            converted = value;
        } else if ((type == int.class || type == Integer.class) && value instanceof Number) {
            converted = ((Number) value).intValue();
        } else if ((type == double.class || type == Double.class) && value instanceof Number) {
            converted = ((Number) value).doubleValue();
        } else if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            converted = value;
        }
        return (T) converted;
    }
}
