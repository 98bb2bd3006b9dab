/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. It serves the
 * JSON tree in the file that the system property "firebase.database.file" names
 * (stubs/database.json when it is not set), read afresh at each request.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
