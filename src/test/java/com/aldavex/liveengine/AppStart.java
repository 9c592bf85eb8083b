/*
 * Drives app start in two steps that must run in order. config runs the splash screen, which saves
 * the config, and keeps the intent it started. main then builds MainActivity with that intent. The
 * static next field is the only state the two steps share, so each main() reuses the intent from
 * the latest config(). The other helpers idle the main looper, poll for a condition, simulate
 * coming back from a YouTube link and search a view tree by text.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavex.liveengine.utils.YoutubeUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the app as a user does: the launcher saves the sample app config, then MainActivity. */
public final class AppStart {

    /**
     * The intent the splash screen started last; every main() call uses it until config() runs
     * again.
     */
    private static Intent next;

    /** Runs the launcher; returns the "prefs" file it filled, to adjust before main(). */
    public static SharedPreferences config(boolean noticesSeen) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both notice flags are stored before the splash screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("drag_and_drop_dialog_shown", noticesSeen)
                .putBoolean("restriction_popup_shown", noticesSeen).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Lets the splash screen's posted work run, so it has started its next activity before
        // that intent is read.
        idle();
        next = shadowOf(splash).getNextStartedActivity();
        // Handed back after the launcher has written it, so a caller's edits override the saved
        // values and are seen by the next main().
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Leaves for a live YouTube link as a channel card does (request 200 or 201) and comes back. */
    public static void returnFrom(MainActivity main, int requestCode) {
        // The boolean is true only for request code 201, and the same code is sent along so that
        // the returned result carries it.
        YoutubeUtils.playLiveTvStreaming(main, "https://www.youtube.com/watch?v=live", true, requestCode == 201, requestCode);
        // Delivers RESULT_CANCELED for the activity just started, as if the user backed out, which
        // runs MainActivity's result handling for that request code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds: the stand-ins answer on their own threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, idling the looper each round so callbacks
        // posted from other threads get run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    /** The shown view under root whose text starts with the given one, or null. */
    public static TextView find(View root, String text) {
        // Depth-first in child order. A view needs both the prefix match and isShown(), so hidden
        // views with matching text are skipped and the search goes on.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
