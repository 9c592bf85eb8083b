/*
 * Stand-in for Firebase Realtime Database's DatabaseError, as the local JSON-file database
 * reports it (not the real SDK).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    static DatabaseError fromException(Throwable e) {
        return new DatabaseError("The transaction was aborted: " + e);
    }

    @Override
    public String toString() {
        return message;
    }
}
