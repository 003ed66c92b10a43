// Working replacement for the Firebase Realtime Database (a server not to be had here): one tree in memory.
package com.google.firebase.database;

public class DatabaseError {
    public static final int WRITE_CANCELED = -25;

    private final int code;
    private final String message;

    public DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
