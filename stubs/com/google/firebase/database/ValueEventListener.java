package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client: receives the answer to a read.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
