// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): the signed-in user's type,
// which the app only declares; the sign-in service itself is not rebuilt.
package com.google.firebase.auth;

public class FirebaseUser {
}
