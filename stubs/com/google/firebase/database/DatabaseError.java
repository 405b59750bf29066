// Stand-in for Firebase Realtime Database (not served here): the device's JSON file could not be read or
// written.
package com.google.firebase.database;

public class DatabaseError {
    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public RuntimeException toException() {
        return new RuntimeException(cause.getMessage(), cause);
    }
}
