/*
 * Runs the radio flow against a local HttpServer that setUp starts for each test and tearDown
 * stops. RadioService is created by hand and registered as the binder bindService returns; because
 * Robolectric only records startService, runStartedService hands the recorded intent to the
 * service's onStartCommand. openRadio rewrites the radio's stream and logo URLs to the server's
 * port before building the player. idleUntil mixes main-looper idling with real sleeps, since
 * playback and logo loading run on real threads.
 */
package com.aldavex.liveengine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.service.MediaNotificationManager;
import com.aldavex.liveengine.service.PlaybackStatus;
import com.aldavex.liveengine.service.RadioManager;
import com.aldavex.liveengine.service.RadioService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Radio: from the radio tab a tap opens the player, RadioService plays the first stream from
 * a 127.0.0.1 server with its notification, the play button pauses, back "Oui" keeps it playing,
 * the notification reopens the screen with the current status, "Non" stops it; a stream that
 * fails shows "No Stream".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RadioPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Raised before each startCommand, so delivered starts get ids 1, 2, 3 and so on within one
     * test.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Radio Centre's stream is a minute of µ-law WAV, the logos a small PNG; any other path
        // answers a page, no stream.
        byte[] wav = muLawWav(60);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x1565C0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once and the same bytes answer every logo request.
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port on the loopback address; openRadio reads it
        // back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            boolean radio = path.equals("/radio/centre.mp3");
            boolean logo = path.startsWith("/logos/");
            // Every other path, the second radio's stream included, gets the HTML page with status
            // 200, which the player is expected to reject as a stream.
            byte[] body = radio ? wav : logo ? png.toByteArray() : "<html>not found</html>".getBytes();
            ex.getResponseHeaders().add("Content-Type", radio ? "audio/wav" : logo ? "image/png" : "text/html");
            // The length sent is the exact body size, so the response is not chunked.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            } catch (Exception ignored) {
                // the player closed the connection
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void tapPlaysPausesKeepsInBackgroundAndStops() throws Exception {
        MainActivity main = radioTab(null);
        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        // At 360dp wide in portrait the grid has 2 columns; tvShowsFourColumns checks the
        // landscape case.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        // The service is created here so that RadioManager's bindService connects to it.
        ServiceController<RadioService> sc = Robolectric.buildService(RadioService.class).create();
        RadioService service = sc.get();
        // Registering the created service's binder under its component makes RadioManager's
        // bindService connect to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));

        ActivityController<RadioPlayerActivity> pc = openRadio(main, 0);
        RadioPlayerActivity player = pc.get();
        assertEquals("Radio Centre", ((TextView) player.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) player.findViewById(R.id.radio_logo)).getDrawable());
        assertEquals(1, ((ViewGroup) player.findViewById(R.id.visualizer_view)).getChildCount());
        // RadioManager's start was only recorded; it reaches the service here.
        runStartedService(sc);
        assertTrue(idleUntil(() -> PlaybackStatus.PLAYING.equals(service.getStatus())));
        ImageButton trigger = player.findViewById(R.id.playTrigger);
        assertIcon(R.drawable.ic_pause_black, trigger);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up by the id the notification manager posts it under.
        Notification notification = shadowOf(nm).getNotification(MediaNotificationManager.NOTIFICATION_ID);
        assertEquals("Radio Centre", notification.extras.getString(Notification.EXTRA_TITLE));

        // The play button posts 12L: pause, then play again.
        trigger.performClick();
        assertTrue(idleUntil(() -> PlaybackStatus.PAUSED.equals(service.getStatus())));
        assertIcon(R.drawable.ic_play_arrow_black, trigger);
        trigger.performClick();
        assertTrue(idleUntil(() -> PlaybackStatus.PLAYING.equals(service.getStatus())));

        // "Oui": the screen closes and unbinds, the radio goes on.
        answerBack(player, DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
        // The screen is taken through pause, stop and destroy so any unbinding on the way runs
        // before the service is checked.
        pc.pause().stop().destroy();
        // A condition that is always false makes this wait the full second, giving a wrongly
        // scheduled stop time to show.
        idleUntil(() -> false, 1000);
        assertEquals(PlaybackStatus.PLAYING, service.getStatus());
        // Connections are matched by their enclosing class, so any connection class nested in
        // RadioManager still bound fails the test.
        assertTrue(shadowOf(app).getBoundServiceConnections().stream()
                .noneMatch(c -> c.getClass().getEnclosingClass() == RadioManager.class));

        // The notification reopens the screen, which shows the current status.
        notification = shadowOf(nm).getNotification(MediaNotificationManager.NOTIFICATION_ID);
        // The saved intent of the notification's PendingIntent is what a tap would deliver.
        Intent fromNotif = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<RadioPlayerActivity> pc2 = Robolectric.buildActivity(RadioPlayerActivity.class, fromNotif).setup();
        RadioPlayerActivity player2 = pc2.get();
        // runStartedService cleared the earlier starts, so a non-null result here means the
        // reopened screen asked for a new start.
        assertTrue(idleUntil(() -> radioStart() != null));
        runStartedService(sc);
        // Half a second of waiting gives a wrong status change room to happen before PLAYING is
        // asserted.
        idleUntil(() -> false, 500);
        assertEquals(PlaybackStatus.PLAYING, service.getStatus());
        assertIcon(R.drawable.ic_pause_black, player2.findViewById(R.id.playTrigger));

        // "Non": the service stops and removes the notification; from the notification, home opens.
        answerBack(player2, DialogInterface.BUTTON_NEGATIVE);
        // The stop is only recorded until this delivers it.
        runStartedService(sc);
        assertTrue(idleUntil(() -> PlaybackStatus.STOPPED.equals(service.getStatus())));
        // isStoppedBySelf is true only if the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(MediaNotificationManager.NOTIFICATION_ID));
        // The screen was opened from the notification, so its close must start MainActivity.
        Intent home = shadowOf(player2).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // A stream that fails: "No Stream".
        ShadowToast.reset();
        // MainActivity is started again with the home intent, and the radio at position 1 is
        // opened.
        ActivityController<RadioPlayerActivity> pc3 = openRadio(radioTab(home), 1);
        runStartedService(sc);
        assertTrue(idleUntil(() -> "No Stream".equals(ShadowToast.getTextOfLatestToast())));
        // The status is checked after the toast, so the failure has already been reported.
        assertEquals(PlaybackStatus.ERROR, service.getStatus());
        assertIcon(R.drawable.ic_play_arrow_black, pc3.get().findViewById(R.id.playTrigger));
    }

    /** The screen was left before its logo came and has been collected. */
    @Test
    public void logoLoadedAfterTheScreenWasCollectedIsDropped() {
        // The activity is only constructed and never set up, so the task holds the sole other link
        // to it.
        RadioPlayerActivity gone = new RadioPlayerActivity();
        RadioPlayerActivity.LoadBitmapAsynctask task = new RadioPlayerActivity.LoadBitmapAsynctask(gone);
        WeakReference<RadioPlayerActivity> collected = new WeakReference<>(gone);
        gone = null;
        // Up to 100 collections are requested; the loop stops as soon as the activity is gone.
        for (int i = 0; i < 100 && collected.get() != null; i++) {
            System.gc();
        }
        // The activity can be collected while the task is still reachable, so the task does not
        // hold it strongly.
        assertNull(collected.get());
        // With the activity gone, onPostExecute must return without throwing.
        task.onPostExecute(null);
    }

    @Test
    public void tvShowsFourColumns() {
        // a TV: the screen is wider than high when the app starts
        RuntimeEnvironment.setQualifiers("+w640dp-h360dp-land");
        RecyclerView grid = radioTab(null).findViewById(R.id.live_tv_recycler);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    private MainActivity radioTab(Intent intent) {
        // A null intent builds MainActivity with the default launch intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_radio);
        // Idling after the selection lets the radio fragment lay out its grid before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Taps a radio of the grid and opens the player with the intent the adapter made, its stream
     * and logo moved from the sample data's port to the test server's; returns once the logo is loaded and
     * RadioManager has started the service.
     */
    private ActivityController<RadioPlayerActivity> openRadio(MainActivity main, int position) throws Exception {
        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.channelContainer).performClick();
        // The player is started for a result, so the intent is read from the for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Radio radio = (Radio) intent.getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA);
        // With a server port of 54321, ":8080/" becomes ":54321/", turning a link ending
        // ":8080/radio/centre.mp3" into one ending ":54321/radio/centre.mp3"; only the first
        // stream and the logo are rewritten.
        String port = ":" + server.getAddress().getPort() + "/";
        radio.setLogo(radio.getLogo().replace(":8080/", port));
        radio.getStreams().get(0).setLink(radio.getStreams().get(0).getLink().replace(":8080/", port));
        // Putting the edited radio back keeps the intent right whether or not the extra was handed
        // out as a copy.
        intent.putExtra(RadioPlayerActivity.RADIO_EXTRA, radio);
        ActivityController<RadioPlayerActivity> pc = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup();
        // Waits, up to 20 seconds, for RadioManager's start so runStartedService has an intent to
        // deliver.
        assertTrue(idleUntil(() -> radioStart() != null));
        return pc;
    }

    /** The first start of RadioService the app asked for, or null (Firebase starts its own services). */
    private Intent radioStart() {
        // The list also holds starts from other components, so only RadioService's component is
        // matched; the first match is returned.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (new ComponentName(app, RadioService.class).equals(intent.getComponent())) return intent;
        }
        return null;
    }

    /** Hands the intent the app last started to the service, as the system would. */
    private void runStartedService(ServiceController<RadioService> sc) {
        Intent intent = radioStart();
        // bindService is recorded as a start too: drop that copy.
        shadowOf(app).clearStartedServices();
        // startCommand delivers the intent as the system would, with a new start id each time.
        sc.withIntent(intent).startCommand(0, ++startId);
    }

    private void answerBack(RadioPlayerActivity player, int button) {
        // The back press must open an AlertDialog; the cast below fails otherwise.
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click runs whatever the chosen answer posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertIcon(int drawable, ImageButton trigger) {
        // The icon is checked by the resource id its drawable was created from, not by pixels.
        assertEquals(drawable, shadowOf(trigger.getDrawable()).getCreatedFromResId());
    }

    /** Idles the main looper in 100 ms steps while real time passes for the player's threads. */
    private static boolean idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // The deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock 100 ms while sleeping only 20 ms for real, so
            // looper time runs about five times faster than the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met in the final sleep still counts.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds leaves room for real network reads and decoder startup on a slow machine.
        return idleUntil(done, 20_000);
    }

    /** 8 kHz mono µ-law WAV (format 7) of silence. */
    private static byte[] muLawWav(int seconds) {
        // One byte per sample at 8000 samples a second gives 8000 bytes per second of audio.
        int n = 8000 * seconds;
        // RIFF fields are little-endian; the 44 bytes are the RIFF, fmt and data headers before
        // the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus n, so
        // 480,036 for 60 seconds.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        // The fmt chunk is 16 bytes: format 7, 1 channel, 8000 samples a second, 8000 bytes a
        // second, 1-byte blocks and 8 bits a sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 7).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(n);
        byte[] data = new byte[n];
        // Every sample byte gets the same value, so the whole stream is one constant level.
        Arrays.fill(data, (byte) 0xFF);
        b.put(data);
        return b.array();
    }
}
