// Stand-in for Firebase Realtime Database's DatabaseException (the Firebase SDK can't be had here).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
