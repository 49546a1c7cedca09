// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database, not served): hands on
// to the legacy client com.firebase.client.Firebase on the same database, UserDetails.Firebase_URL.
package com.google.firebase.database;

import com.SYVOVIO.UserDetails;
import com.firebase.client.Firebase;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(new Firebase(UserDetails.Firebase_URL + "/" + path));
    }
}
