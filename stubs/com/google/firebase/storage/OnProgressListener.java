// Stand-in for Firebase Cloud Storage's OnProgressListener (the Firebase SDK can't be had here).
package com.google.firebase.storage;

public interface OnProgressListener<TProgress> {
    void onProgress(TProgress snapshot);
}
