// Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage, not served): the entry point,
// whose objects are kept as files under one local folder (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
