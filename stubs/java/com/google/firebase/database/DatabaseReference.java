/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: one path of the local JSON-file
 * database (not the real SDK).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    /**
     * path may hold several keys separated by '/'.
     */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Runs on the main thread: doTransaction gets the current value; on success the value is
     * written and onComplete(null, true, snapshot) follows. An exception thrown by doTransaction
     * aborts it: nothing is written and onComplete gets the error.
     */
    public void runTransaction(Transaction.Handler handler) {
        database.post(() -> {
            Object node;
            try {
                // doTransaction is called exactly once, with the local value; the real SDK may
                // call it several times, first with a cached or null value, and not on the main
                // thread.
                Transaction.Result result = handler.doTransaction(new MutableData(FirebaseDatabase.valueAt(database.root(), path)));
                node = result.data.node;
            } catch (Exception e) {
                handler.onComplete(DatabaseError.fromException(e), false, null);
                return;
            }
            database.write(path, node);
            handler.onComplete(null, true, new DataSnapshot(key(), node));
        });
    }
}
