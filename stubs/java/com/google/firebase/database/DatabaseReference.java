// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database, not served): a location
// in the database, kept as a legacy com.firebase.client.Firebase reference, which also makes the push keys.
package com.google.firebase.database;

import com.firebase.client.Firebase;

public class DatabaseReference {

    private final Firebase ref;

    DatabaseReference(Firebase ref) {
        this.ref = ref;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(ref.child(pathString));
    }

    public DatabaseReference push() {
        return new DatabaseReference(ref.push());
    }

    public String getKey() {
        return ref.getKey();
    }
}
