/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), because
 * Firebase Auth is not served here and sign-in services are not rebuilt. The app only declares a
 * field of this type.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
