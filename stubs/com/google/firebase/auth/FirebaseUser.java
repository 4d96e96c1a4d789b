// Stand-in for Firebase Authentication's FirebaseUser (the Firebase SDK can't be had here): an
// account of the in-memory FirebaseAuth. No mail is sent: once sendEmailVerification has completed,
// the link counts as followed and the email as verified.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;
    private volatile boolean emailVerified;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        return done(true);
    }

    public Task<Void> reload() {
        return done(false);
    }

    private Task<Void> done(final boolean verify) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The flag is set at once, so isEmailVerified turns true without reload(), which
            // Firebase needs.
            if (verify) emailVerified = true;
            source.setResult(null);
        });
        return source.getTask();
    }
}
