package com.aldavex.liveengine.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shares the "prefs" file with AdsUtil, so keys added here must not clash with the ad keys.
 */
public class ConfigUtil {
    // Storage preference identifier
    static final String PRONOSTICS_CONFIG = "pronostics";
    static final String FAVORITE_TEAM_CONFIG = "favorite_team_config";
    static final String ON_BOARDING_DISPLAYED_CONFIG = "on_boarding_config";

    static final String PREFS = "prefs";
    /**
     * Decide if the onboarding screen should be displayed
     *
     * @return boolean
     */
    public static boolean showOnboardingScreen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to false, so the onboarding screen shows until updateOnboardingStatus stores
        // true.
        return !prefs.getBoolean(ON_BOARDING_DISPLAYED_CONFIG, false);
    }

    public static void updateOnboardingStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ON_BOARDING_DISPLAYED_CONFIG, true);
        editor.apply();
    }
    /**
     * Open the store page of this application
     */
    public static void openStore(Context context) {
        // Determination of parameters related to the application, and other necessary for start.
        final String appPackageName = context.getPackageName();
        // The market: scheme opens the Play Store app. If no activity handles it, the web store
        // page is opened instead.
        try {
            // Start Intent "android.intent.action.VIEW" with an address "market://details?id="+appPackageName, that according to the specified type of this data, should be open in Google Play.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // Start any browser Intent "android.intent.action.VIEW" with a url information "https://play.google.com/store/apps/details?id="+appPackageName.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google" + ".com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Share Application on Social Networks or better on popular apps installed in device.
     *
     * @param body    Description of application to be sharing
     * @param subject What's title application
     */
    public static void shareContent(Context context, String body, String subject) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A chooser makes the user pick the target app each time. The subject is also used as the
        // chooser title.
        context.startActivity(Intent.createChooser(sendIntent, subject));
    }

    /**
     * Return the saved user pronostics
     */
    public static List<String> getPronostics(Context context) {
        // Stored as one comma-joined string. With nothing saved, "".split gives one empty element,
        // so the list is never empty. Arrays.asList returns a fixed-size list.
        return Arrays.asList(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PRONOSTICS_CONFIG, "").split(
                        ","));
    }

    /**
     * Update user pronostics
     *
     * @param pronosticValue "fsdfsfsdf-team_1"
     */
    public static void setPronostics(Context context, String pronosticValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String[] pronostics = prefs.getString(PRONOSTICS_CONFIG, "").split(",");
        // Copied into an ArrayList because the Arrays.asList list cannot grow.
        List<String> pronosticList = new ArrayList<>(Arrays.asList(pronostics));
        pronosticList.add(pronosticValue);
        // From an empty store, adding "x" saves ",x", which reads back as ["", "x"]. A value
        // containing a comma comes back as several entries.
        String pronosticsListString = TextUtils.join(",", pronosticList.toArray());
        prefs.edit().putString(PRONOSTICS_CONFIG, pronosticsListString).apply();
    }


    /**
     * Clear user pronostics
     *
     * @param pronosticValue "fsdfsfsdf-team_1"
     */
    public static void clearPronostics(Context context, String pronosticValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String[] pronostics = prefs.getString(PRONOSTICS_CONFIG, "").split(",");
        List<String> pronosticList = new ArrayList<>(Arrays.asList(pronostics));
        pronosticList.add(pronosticValue);
        TextUtils.join(",", pronosticList.toArray());
        // The whole stored list is reset to an empty string; getPronostics then returns a single
        // empty entry.
        prefs.edit().putString(PRONOSTICS_CONFIG, "").apply();
    }
}
