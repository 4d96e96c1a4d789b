// Stand-in for Firebase Realtime Database's DatabaseError (the Firebase SDK can't be had here):
// the reason a write of the in-memory database was refused.
package com.google.firebase.database;

/**
 * This has no error code, unlike Firebase's DatabaseError, which has getCode().
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
