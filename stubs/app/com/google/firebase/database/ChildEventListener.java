package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's ChildEventListener (not served). The in-memory
 * database passes null as previousChildName and never calls onChildMoved or onCancelled.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
