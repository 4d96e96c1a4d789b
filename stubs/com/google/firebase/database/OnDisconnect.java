// Stand-in for Firebase Realtime Database's OnDisconnect (the Firebase SDK can't be had here).
// The operation is accepted and kept; the in-memory database never disconnects within a process,
// so it never runs.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> setValue(Object value) {
        // The value is dropped; only the Task completes.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
