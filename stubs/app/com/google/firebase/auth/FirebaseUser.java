package com.google.firebase.auth;

/** Stand-in for Firebase Auth's signed-in user (not served). */
public class FirebaseUser {
    FirebaseUser() {
    }
}
