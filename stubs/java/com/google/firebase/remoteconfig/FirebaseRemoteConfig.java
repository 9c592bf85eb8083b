/*
 * Stand-in for Firebase Remote Config (not the real SDK): the values come from a JSON object in
 * the file named by the system property "firebase.remoteconfig.file" (default
 * stubs/remote_config.json, relative to the working directory), read once on first use. Unknown
 * keys give "" and false, as the real one does before any fetch.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
        // The file's values are returned as soon as the instance exists; the real SDK returns only
        // defaults until a fetched config is activated.
        String file = System.getProperty("firebase.remoteconfig.file", "stubs/remote_config.json");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // strings as they are; objects and arrays as their JSON text
                values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + file + ", every key gives its default", e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * True for "true", "1", "yes", "on" and their like; false otherwise.
     */
    public boolean getBoolean(String key) {
        return getString(key).matches("(?i)1|true|t|yes|y|on");
    }
}
