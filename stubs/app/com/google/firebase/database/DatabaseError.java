package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError (not served); the in-memory database never reports one. */
public class DatabaseError {
    private DatabaseError() {
    }
}
