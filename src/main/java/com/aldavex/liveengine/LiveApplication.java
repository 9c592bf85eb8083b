/*
 * Process-wide state for the app. onCreate starts the default Firebase app before any activity
 * runs. Two stream tokens are held in memory through setters and are lost when the process ends.
 * getUniqueID reads or creates an install identifier in the default shared preferences.
 */
package com.aldavex.liveengine;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Keeps the stream tokens from the "config" node, and the id of this install.
 */
public class LiveApplication extends Application {

    /**
     * Key of the install id in the default shared preferences.
     */
    private static final String UNIQUE_ID = "unique_id";

    /**
     * Held only in memory; a new process starts with null until a setter runs again.
     */
    private String yacineToken;
    private String hoolaToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // The default FirebaseApp, from the google_app_id strings; Firebase's init provider does
        // the same where the library manifests are merged.
        FirebaseApp.initializeApp(this);
    }

    public void setYacineToken(String yacineToken) {
        this.yacineToken = yacineToken;
    }

    public void setHoolaToken(String hoolaToken) {
        this.hoolaToken = hoolaToken;
    }

    /**
     * A random UUID made on the first call and kept in the default preferences, so it stays the
     * same until the app data is cleared.
     */
    public String getUniqueID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String id = prefs.getString(UNIQUE_ID, null);
        // Null only when nothing is stored yet, such as on the first call after install or after
        // the app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once, so a second call right after gets the same id back.
            prefs.edit().putString(UNIQUE_ID, id).apply();
        }
        return id;
    }
}
