// Stand-in for Firebase Authentication's AuthResult (the Firebase SDK can't be had here).
package com.google.firebase.auth;

/**
 * This is a class here, whereas in Firebase AuthResult is an interface.
 */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
