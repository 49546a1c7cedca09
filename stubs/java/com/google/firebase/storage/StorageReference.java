// Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage, not served): a path in the bucket.
// The bucket is a local folder: the path of UserDetails.Storage_URL when that is a file: URI, else
// <java.io.tmpdir>/firebase-storage; so UserDetails.Storage_URL + path + "?alt=media" addresses the stored file.
package com.google.firebase.storage;

import android.net.Uri;

import com.SYVOVIO.UserDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (child.length() > 0) child.append('/');
            child.append(segment);
        }
        return new StorageReference(child.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, null, uri);
    }

    /**
     * Unlike Firebase, which deletes over the network, this stub completes at once against the
     * local file.
     */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        File file = file();
        if (file.isFile() && file.delete()) {
            source.setResult(null);
        } else {
            source.setException(new FileNotFoundException("nothing stored at " + path));
        }
        return source.getTask();
    }

    /**
     * This stub gives a file: URI to the local file, where Firebase gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<Uri>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("nothing stored at " + path));
        }
        return source.getTask();
    }

    File file() {
        return new File(bucket(), path);
    }

    static File bucket() {
        Uri storage = Uri.parse(UserDetails.Storage_URL);
        if ("file".equals(storage.getScheme())) {
            return new File(storage.getPath());
        }
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }
}
