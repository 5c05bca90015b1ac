package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's Query (not served): a location of the in-memory database to listen to. */
public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }
}
