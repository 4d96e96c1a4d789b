// Stand-in for Firebase Authentication (its SDK and servers can't be had here): accounts with email
// and password kept in memory for the process. Results come as Tasks completed on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return complete(() -> {
            String key = email.trim().toLowerCase(Locale.ROOT);
            // These failures are plain Exceptions, and the email's form is never checked. Firebase
            // fails with FirebaseAuthUserCollisionException, FirebaseAuthWeakPasswordException or
            // FirebaseAuthInvalidCredentialsException.
            if (accounts.containsKey(key)) throw new Exception("Este e-mail já está em uso por outra conta.");
            if (password.length() < 6) throw new Exception("A senha deve ter pelo menos 6 caracteres.");
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            FirebaseUser user = new FirebaseUser(uid.toString(), email.trim(), password);
            accounts.put(key, user);
            return user;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return complete(() -> {
            FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
            // Firebase fails these cases with FirebaseAuthInvalidUserException and
            // FirebaseAuthInvalidCredentialsException, but here they are plain Exceptions.
            if (user == null) throw new Exception("Não há conta com este e-mail.");
            if (!user.password.equals(password)) throw new Exception("Senha incorreta.");
            return user;
        });
    }

    private interface Step {
        FirebaseUser run() throws Exception;
    }

    /** Runs the step on the main thread; on success its user becomes the current one. */
    private Task<AuthResult> complete(final Step step) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                FirebaseUser user;
                synchronized (this) {
                    user = currentUser = step.run();
                }
                source.setResult(new AuthResult(user));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
