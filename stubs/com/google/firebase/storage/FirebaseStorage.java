// Stand-in for Firebase Cloud Storage (its SDK and servers can't be had here): each bucket is a
// folder firebasestorage/<bucket> under java.io.tmpdir, and each object a file in it.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final String BUCKET = "taltetia.appspot.com";

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        // Fixed here; Firebase reads the default bucket from the app's options.
        return new StorageReference(BUCKET, "");
    }

    /** A reference from a "gs://<bucket>/<path>" URL. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://") || url.length() == 5) throw new IllegalArgumentException("URL do Storage inválida: " + url);
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "") : new StorageReference(rest.substring(0, slash), rest.substring(slash + 1));
    }
}
