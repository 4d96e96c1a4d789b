// Stand-in for Firebase Cloud Storage's StorageReference (the Firebase SDK can't be had here): an
// object of FirebaseStorage, kept as a file. Work is done on the main thread, where Tasks complete.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(new File(System.getProperty("java.io.tmpdir"), "firebasestorage/" + bucket), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), bytes, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // The metadata is ignored; Firebase stores its content type with the object.
        return new UploadTask(file(), null, new File(uri.getPath()));
    }

    /** A file: Uri of the object; fails when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            if (file.isFile()) source.setResult(Uri.fromFile(file));
            else source.setException(missing());
        });
        return source.getTask();
    }

    public Task<Void> delete() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = file();
            if (file.isFile() && file.delete()) source.setResult(null);
            else source.setException(missing());
        });
        return source.getTask();
    }

    /**
     * Firebase fails with a StorageException here, not this type.
     */
    private Exception missing() {
        return new FileNotFoundException("Objeto não existe: gs://" + bucket + "/" + path);
    }
}
