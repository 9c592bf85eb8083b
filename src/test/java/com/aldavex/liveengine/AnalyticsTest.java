/*
 * Checks that starting the app and tapping the first channel card log the expected events. A
 * Robolectric shadow on FirebaseAnalytics records each event name in a static list before passing
 * the call through, and the test reads that list. The Mixpanel side is checked by polling its
 * SQLite queue with AppStart.await until a matching row appears.
 */
package com.aldavex.liveengine;

import static com.aldavex.liveengine.fragment.LiveTvFragmentV2Test.card;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's start and a tapped channel card reach Firebase Analytics and Mixpanel's queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AnalyticsTest.RecordingAnalytics.class)
public class AnalyticsTest {

    /** Records each event's name, then lets FirebaseAnalytics log it as usual. */
    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class RecordingAnalytics {
        /**
         * Static and thread-safe so that calls from any thread land in one list. Nothing here
         * clears it, so it holds every name logged since it was created.
         */
        static final List<String> events = new CopyOnWriteArrayList<>();
        @RealObject
        private FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            events.add(name);
            // Going through the reflector with @Direct runs FirebaseAnalytics' own logEvent rather
            // than this shadow again, which would recurse.
            reflector(Logger.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Logger {
            @Direct
            void logEvent(String name, Bundle params);
        }
    }

    /** Whether Mixpanel's queue (its "mixpanel" database) holds an event of this name. */
    private static boolean queued(String event) {
        // Opened read-only on each call, so every poll sees what has been committed so far; the
        // database and cursor both close after the count.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = db.rawQuery("SELECT data FROM events WHERE data LIKE ?", new String[]{"%\"event\":\"" + event + "\"%"})) {
            return events.getCount() > 0;
        } catch (RuntimeException notYetWritten) {
            return false;
        }
    }

    @Test
    public void startAndChannelTapReachAnalytics() throws Exception {
        AppStart.config(true);
        MainActivity main = AppStart.main();
        card(main, 0, R.id.channelContainer).performClick();
        // on mobile data: "this time"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-looper work posted by the dialog choice, so the channel event is logged
        // before the asserts.
        AppStart.idle();
        assertTrue(RecordingAnalytics.events.contains("open_app"));
        assertTrue(RecordingAnalytics.events.contains("open_tv_canal_un"));
        // Checked last and with await, because the queue row can appear after the main looper is
        // already idle.
        AppStart.await(() -> queued("Open App"));
    }
}
