/*
 * Tests the push service by feeding it data messages and reading back the notification that
 * Robolectric's NotificationManager records. setUp serves a PNG from an HTTP server on a free
 * local port and registers a launcher receiver for badge broadcasts. setLocalTime shifts the
 * default time zone so the service's clock reads a chosen hour. receive builds a message, delivers
 * it on a worker thread and returns the notification posted with id 0. The tests check the
 * inflated content view, the click intent, the vibration and the badge, and that nothing is posted
 * outside the hours or when notifications are turned off.
 */
package com.aldavex.liveengine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * A data message becomes the notification the service builds, within 09:00-21:00 and while
 * notifications are enabled. The image comes from a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {

    /**
     * Milliseconds in a day; setLocalTime takes times of day modulo this.
     */
    private static final long DAY = 24 * 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager keeps every posted notification, which receive reads
     * back by id.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private HttpServer server;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        // a 48 x 32 PNG as the message's image
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width 48 and height 32 differ, so the width and height checks in the test show that the
        // notification holds this very bitmap.
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so any path in imageUrl gets the same PNG; the
        // length is sent first so the body goes out with a fixed Content-Length.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The port is known only after binding, so the URL is built here.
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
        // a launcher that takes badge broadcasts
        ComponentName badge = new ComponentName("launcher", "launcher.BadgeReceiver");
        ActivityInfo info = new ActivityInfo();
        info.name = badge.getClassName();
        info.packageName = badge.getPackageName();
        // The receiver is registered in the shadow package manager and then given the badge
        // action's filter, so the package manager reports a receiver for badge broadcasts.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for exchanges in progress; each test starts its
        // own server.
        server.stop(0);
    }

    /**
     * The service reads the local time from Calendar/Date: the default time zone is set so that
     * the local time now is hour:minute:20, whatever the machine's zone.
     */
    private static void setLocalTime(int hour, int minute) {
        // Target time of day plus 20 s, minus the current UTC time of day. Example: at 10:00 UTC
        // with a target of 21:00, (75 600 000 + 20 000 − 36 000 000) gives 39 620 000 ms, a zone
        // of UTC+11:00:20 and a local time of 21:00:20.
        long offset = ((hour * 60 + minute) * 60_000L + 20_000L - System.currentTimeMillis() % DAY) % DAY;
        // Java's % keeps the sign, so offset lies in (−DAY, DAY); these two steps move it into
        // [−12 h, 12 h). Example: at 23:00 UTC with a target of 09:00, −50 380 000 becomes 36 020
        // 000 (UTC+10:00:20).
        if (offset >= DAY / 2) offset -= DAY;
        if (offset < -DAY / 2) offset += DAY;
        // A SimpleTimeZone with only a raw offset has no daylight saving, so the shift holds all
        // day.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** Delivers the message off the main thread, as FCM does. */
    private Notification receive(String type, boolean vibrate) throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Data values are strings, so the vibrate flag is sent as "true" or "false".
        RemoteMessage message = new RemoteMessage.Builder("app@fcm").addData("type", type).addData("title", "Titre " + type)
                .addData("shortDescription", "Texte").addData("image", imageUrl).addData("packageName", "org.example.tv")
                .addData("vibrateEnabled", String.valueOf(vibrate)).build();
        // get() blocks until the service returns and rethrows anything it threw inside an
        // ExecutionException, so a failure in the service fails the test.
        Executors.newSingleThreadExecutor().submit(() -> service.onMessageReceived(message)).get();
        // Null when no notification with id 0 was posted; a later post with that id replaces the
        // earlier one.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void storeAndGenericMessagesPostTheirNotification() throws Exception {
        // At 21:00:20 the message is still inside the window, so the upper bound holds to the
        // minute.
        setLocalTime(21, 0);
        Notification store = receive("playstore", true);
        FrameLayout parent = new FrameLayout(app);
        // apply inflates the RemoteViews into real views so that their text and image can be read.
        View shown = store.contentView.apply(app, parent);
        assertEquals("Titre playstore", ((TextView) shown.findViewById(R.id.playstore_notification_title)).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.playstore_notification_picture)).getDrawable()).getBitmap();
        assertEquals(48, image.getWidth());
        Intent open = shadowOf(store.contentIntent).getSavedIntent();
        // A store message opens the store page of the message's packageName.
        assertEquals("market://details?id=org.example.tv", open.getDataString());
        // vibrateEnabled=true gives a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The first broadcast is the badge update, with a count of 1 after one notification.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(1, badge.getIntExtra("badge_count", -1));

        // 09:00:20 checks the lower edge of the window, this time with vibration off.
        setLocalTime(9, 0);
        Notification generic = receive("news", false);
        shown = generic.contentView.apply(app, parent);
        assertEquals("Titre news", ((TextView) shown.findViewById(R.id.generic_notification_title)).getText().toString());
        image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.generic_notification_picture)).getDrawable()).getBitmap();
        assertEquals(32, image.getHeight());
        open = shadowOf(generic.contentIntent).getSavedIntent();
        // A "news" message opens MainActivity rather than the store.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void nothingAfterNinePmOrWhenDisabled() throws Exception {
        // 21:01:20 is past the window, so nothing is posted.
        setLocalTime(21, 1);
        assertNull(receive("news", true));

        setLocalTime(12, 0);
        // commit() writes synchronously, so the service already sees notifications turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notifications", false).commit();
        assertNull(receive("news", true));
        // No badge broadcast either; Robolectric starts each test with an empty broadcast list, so
        // a badge from either message would show here.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
