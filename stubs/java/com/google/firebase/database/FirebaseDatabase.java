/*
 * Stand-in for Firebase Realtime Database: a local JSON-file database (not the real SDK).
 * The tree is read once, on first use, from the file named by the system property
 * "firebase.database.file" (default stubs/data.json, relative to the working directory).
 * Writes stay in memory; the file is never written.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static FirebaseDatabase instance;

    /**
     * Child order: keys that read as 32-bit integers first, by number, then the others as text.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    // A node is a String, Long, Double, Boolean or a TreeMap of child nodes (arrays are maps
    // keyed "0", "1", ...). Nodes are never changed in place: a write copies the maps on its path,
    // so a snapshot keeps the value it was taken with.
    private Object root;
    private boolean loaded;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object root() {
        if (!loaded) {
            loaded = true;
            String file = System.getProperty("firebase.database.file", "stubs/data.json");
            try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                root = read(reader);
                Log.d(TAG, "loaded " + file);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot read " + file + ", the database is empty", e);
            }
        }
        return root;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Replaces the node at path (null removes it); listeners whose data changed are told after.
     */
    void write(List<String> path, Object node) {
        synchronized (this) {
            root = setAt(root(), path, 0, node);
        }
        for (Registration r : registrations) post(r::deliver);
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll(castMap(node));
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The listener is first called on the main thread after this returns, then after each write
     * that changes the query's data.
     */
    void register(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
        // Nothing here ever calls onCancelled, unlike the real SDK, which calls it when the
        // security rules deny a listen.
        Registration r = new Registration(query, valueListener, childListener);
        registrations.add(r);
        post(r::deliver);
    }

    /**
     * The listener is told nothing more, including a first call still pending.
     */
    void unregister(Object listener) {
        registrations.removeIf(r -> r.valueListener == listener || r.childListener == listener);
    }

    private class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /**
         * Hands the listener the query's current data if it differs from what it was last given.
         */
        void deliver() {
            if (!registrations.contains(this)) return;
            Object now = query.valueIn(root());
            if (delivered && Objects.equals(last, now)) return;
            Object before = last;
            delivered = true;
            last = now;
            if (valueListener != null) {
                valueListener.onDataChange(new DataSnapshot(query.key(), now));
                return;
            }
            Map<String, Object> old = before instanceof Map ? castMap(before) : new TreeMap<>(KEY_ORDER);
            Map<String, Object> current = now instanceof Map ? castMap(now) : new TreeMap<>(KEY_ORDER);
            String previous = null;
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                String key = entry.getKey();
                DataSnapshot child = new DataSnapshot(key, entry.getValue());
                if (!old.containsKey(key)) childListener.onChildAdded(child, previous);
                else if (!Objects.equals(old.get(key), entry.getValue())) childListener.onChildChanged(child, previous);
                previous = key;
            }
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!current.containsKey(entry.getKey())) childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * Reads JSON into nodes: integers become Long, other numbers Double; nulls and empty objects
     * are left out, as Firebase stores no empty node.
     */
    private static Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            boolean array = token == JsonToken.BEGIN_ARRAY;
            if (array) reader.beginArray();
            else reader.beginObject();
            int index = 0;
            while (reader.hasNext()) {
                String key = array ? String.valueOf(index++) : reader.nextName();
                Object child = read(reader);
                if (child != null) map.put(key, child);
            }
            if (array) reader.endArray();
            else reader.endObject();
            return map.isEmpty() ? null : map;
        }
        switch (token) {
            case STRING:
                return reader.nextString();
            case NUMBER:
                return number(reader.nextString());
            case BOOLEAN:
                return reader.nextBoolean();
            default:
                reader.nextNull();
                return null;
        }
    }

    private static Object number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    /**
     * A value given by the app (MutableData.setValue) as a node.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) putNode(map, String.valueOf(i), list.get(i));
            } else {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putNode(map, String.valueOf(entry.getKey()), entry.getValue());
            }
            return map.isEmpty() ? null : map;
        }
        // A bean or any other type ends here with IllegalArgumentException; the real SDK writes a
        // bean through its getters and throws DatabaseException only for a type it cannot map.
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    private static void putNode(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) map.put(key, node);
    }

    /**
     * A node as the SDK hands it out: a List when the keys are array indexes (gaps as null),
     * else a HashMap; leaves as they are.
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = castMap(node);
        int max = -1;
        boolean indexes = true;
        for (String key : map.keySet()) {
            Integer index = asIndex(key);
            if (index == null || index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        // A map exactly half filled also becomes a List here: keys "1" and "3" give size 2 and max
        // 3, and 3 < 4, so the result is [null, a, null, b]. The real SDK needs more than half of
        // the slots filled and gives a Map for this case.
        if (indexes && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> entry : map.entrySet()) list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) plain.put(entry.getKey(), toPlain(entry.getValue()));
        return plain;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Integer asIndex(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
