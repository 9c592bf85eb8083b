/*
 * Stand-in for Firebase Realtime Database's Query: a read of one path of the local JSON-file
 * database (not the real SDK). Listeners are called on the main thread.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    // 0 means no limit
    private final int limitLast;

    Query(FirebaseDatabase database, List<String> path, int limitLast) {
        this.database = database;
        this.path = path;
        this.limitLast = limitLast;
    }

    /**
     * Keeps only the last n children in key order.
     */
    public Query limitToLast(int limit) {
        // A limit of 0 or less means no limit here; the real SDK rejects it with
        // IllegalArgumentException.
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener, null);
        return listener;
    }

    /**
     * The listener is called no more, also for a change already waiting to be delivered.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(() -> listener.onDataChange(new DataSnapshot(key(), valueIn(database.root()))));
    }

    /**
     * onChildAdded is called for each existing child in order, then for each change under this
     * path.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, null, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    Object valueIn(Object root) {
        Object node = FirebaseDatabase.valueAt(root, path);
        if (limitLast <= 0 || !(node instanceof Map)) return node;
        Map<String, Object> children = FirebaseDatabase.castMap(node);
        TreeMap<String, Object> last = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        int skip = children.size() - limitLast;
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            if (skip-- <= 0) last.put(entry.getKey(), entry.getValue());
        }
        return last;
    }
}
