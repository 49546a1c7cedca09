// Stand-in for Firebase Cloud Storage (com.google.firebase:firebase-storage, not served): an upload to a
// StorageReference. Once the caller's code has run, the main thread copies the bytes into a session file
// (reporting progress as it goes), moves it to the object's file and completes a play-services Task, whose
// success or failure listeners then run on the main thread too, after every progress listener.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the library's UploadTask, which is itself a Task with pause, resume and cancel, this
 * class is not a Task and offers only these three listener methods.
 */
public class UploadTask {

    private static final int CHUNK = 256 * 1024;

    private final StorageReference reference;
    private final File session;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<TaskSnapshot>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new ArrayList<OnProgressListener<? super TaskSnapshot>>();
    private final long total;

    UploadTask(StorageReference reference, final byte[] bytes, final Uri uri) {
        this.reference = reference;
        this.session = new File(new File(StorageReference.bucket(), ".upload-sessions"), UUID.randomUUID().toString());
        if (bytes != null) {
            total = bytes.length;
        } else if ("file".equals(uri.getScheme())) {
            total = new File(uri.getPath()).length();
        } else {
            total = -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(bytes, uri);
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /**
     * The copy runs on the main thread here; Firebase uploads on its own worker threads and only
     * delivers callbacks to the main thread.
     */
    private void upload(byte[] bytes, Uri uri) {
        long transferred = 0;
        try {
            session.getParentFile().mkdirs();
            InputStream in;
            if (bytes != null) {
                in = new ByteArrayInputStream(bytes);
            } else if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(session)) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    transferred += n;
                    TaskSnapshot progress = new TaskSnapshot(transferred);
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(progress);
                    }
                }
            }
            File object = reference.file();
            object.getParentFile().mkdirs();
            Files.move(session.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | SecurityException e) {
            session.delete();
            source.setException(e);
            return;
        }
        source.setResult(new TaskSnapshot(transferred));
    }

    public class TaskSnapshot {

        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return reference;
        }

        /**
         * This stub returns a file: URI to the local session file, which is moved away after
         * success; Firebase returns a resumable upload session URL.
         */
        public Uri getUploadSessionUri() {
            return Uri.fromFile(session);
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
