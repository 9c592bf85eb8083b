/*
 * Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and sets
 * in the local JSON-file database (not the real SDK).
 */
package com.google.firebase.database;

public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    /**
     * String, Long, Double, Boolean, Map or List; null when there is no value.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    public void setValue(Object value) {
        node = FirebaseDatabase.toNode(value);
    }
}
