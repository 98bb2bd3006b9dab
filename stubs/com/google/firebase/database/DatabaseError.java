/*
 * Stand-in for the Firebase Realtime Database client: why a read failed (here, the served file
 * could not be read or parsed).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
