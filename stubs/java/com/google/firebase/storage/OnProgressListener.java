// Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage, not served): the listener
// an UploadTask calls, on the main thread, as its bytes are sent.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
