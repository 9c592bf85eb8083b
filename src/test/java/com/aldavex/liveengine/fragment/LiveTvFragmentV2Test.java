/*
 * Tests the live TV tab against real HTTP. A local HttpServer on a free port answers every /live/
 * path with a two-segment HLS playlist or MP3 bytes and logs each path asked for. The sample
 * database file is copied with its port 8080 address rewritten to that port. start builds
 * MainActivity on mobile data or Wi-Fi with the notices acknowledged and clears the log. card
 * makes a strip card's views exist, and assertPlays polls through waitFor until the playlist and
 * the first segment have been fetched. These helpers are public static so LiveTvAdapterTest reuses
 * them. The server and the rewritten file are shared by every test in the class.
 */
package com.aldavex.liveengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.ExoPlayerFullScreenActivity;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.view.MyPlayerView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.google.android.exoplayer2.MediaItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The live TV tab that MainActivity shows first, on the sample channels. A local server serves
 * each /live/ link as an HLS playlist of two MP3 segments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTvFragmentV2Test {

    /**
     * The server starts once for the class, is shared by all tests and is stopped in stopServer.
     */
    private static HttpServer server;
    /**
     * Scheme, host and port with no trailing slash, so paths such as /live/canal-un.m3u8 are
     * appended directly.
     */
    private static String base;
    /** The paths the server was asked for. */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Serves the sample streams on a free port; the database reads the sample data with that port. */
    @BeforeClass
    public static void serveStreams() throws Exception {
        // X.m3u8 lists X-0.mp3 and X-1.mp3, each 240 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz)
        ByteBuffer mp3 = ByteBuffer.allocate(240 * 417);
        while (mp3.hasRemaining()) mp3.put(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0}).put(new byte[413]);
        // Port 0 lets the system pick a free port, which is read back after start. A backlog of 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler covers every path under /live/. Anything not ending in .m3u8 gets the same
        // MP3 buffer, so both segments of every channel are identical.
        server.createContext("/live/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The path is logged before the answer, on the server's thread. requests is a
            // CopyOnWriteArrayList because the test thread reads it while this thread adds to it.
            requests.add(path);
            // The name is the last path element without .m3u8. For /live/canal-un.m3u8 that is
            // canal-un, and the playlist lists canal-un-0.mp3 and canal-un-1.mp3 relative to the
            // playlist URL.
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".m3u8", "");
            // Each 417-byte frame is a 4-byte header followed by 413 zero bytes, so the buffer
            // fills exactly. ENDLIST marks the playlist as complete, which gives the player a
            // fixed duration to report.
            byte[] body = !path.endsWith(".m3u8") ? mp3.array() : ("#EXTM3U\n#EXT-X-TARGETDURATION:7\n#EXTINF:6.27,\n" + name
                    + "-0.mp3\n#EXTINF:6.27,\n" + name + "-1.mp3\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            // Sending the exact length makes the response fixed-length rather than chunked.
            ex.sendResponseHeaders(200, body.length);
            // If the client closes before reading every byte, the exception from the write is
            // ignored.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            } catch (Exception ignored) {
            }
        });
        server.start();
        // getPort returns the port that was chosen for port 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The rewritten copy goes into a temp file that is deleted when the JVM exits.
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // The source path is the firebase.database.file property, or stubs/data.json if it is
        // unset. Every occurrence of the fixed local address on port 8080 becomes base.
        String sample = new String(Files.readAllBytes(new File(System.getProperty("firebase.database.file", "stubs/data.json")).toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), sample.replace("http://127.0.0.1:8080", base).getBytes(StandardCharsets.UTF_8));
        // The property now points at the copy, so data loaded by the tests carries the server's
        // real port.
        System.setProperty("firebase.database.file", data.getPath());
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server at once without waiting for exchanges in progress.
        server.stop(0);
    }

    /** MainActivity with its notices acknowledged, on Wi-Fi or on mobile data (Robolectric's default). */
    public static ActivityController<MainActivity> start(boolean wifi) throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        // ViewModelProviders keeps the first test's Application in a static factory: drop it, so
        // MainViewModel reads this test's preferences
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // setAccessible makes the private static field writable. The null target is ignored
        // because the field is static.
        factory.setAccessible(true);
        factory.set(null, null);
        // commit writes synchronously, so MainViewModel reads the flags when the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
        // Only true changes the network. A false call after a true one in the same test therefore
        // keeps Wi-Fi.
        if (wifi) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        // Clearing the log here means requests holds only what this activity and later ones ask
        // for.
        requests.clear();
        // setup runs the activity through create, start, resume and visible, and idling then runs
        // the work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, each time advancing the looper 10 ms and sleeping 10 ms of real
        // time so the server and player threads make progress. That is about 5 s of real time. On
        // timeout it returns without an error and leaves the failure to the caller's asserts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The link the player was given, or null. */
    public static String link(MyPlayerView view) {
        MediaItem item = view.getPlayer().getCurrentMediaItem();
        // A player with nothing set has no current item, and that case gives null.
        return item == null ? null : item.playbackProperties.uri.toString();
    }

    /**
     * Plays from the local server: the link is the expected one, the player reads its playlist (the
     * duration is the playlist's) and fetches the first segment, with no error. Robolectric has no
     * MP3 decoder, so it stays buffering.
     */
    private static void assertPlays(MyPlayerView view, String path) throws InterruptedException {
        assertEquals(base + path, link(view));
        // /live/canal-un.m3u8 becomes /live/canal-un-0.mp3, which is the path the server logs for
        // the first segment.
        String segment = path.replace(".m3u8", "-0.mp3");
        // The duration is positive only once the playlist has been parsed, so waiting on both
        // conditions covers the playlist and the segment fetch.
        waitFor(() -> requests.contains(segment) && view.getPlayer().getDuration() > 0);
        assertTrue(requests.contains(path));
        assertTrue(requests.contains(segment));
        // Two EXTINF entries of 6.27 s each give 6270 + 6270 = 12540 ms.
        assertEquals(12540, view.getPlayer().getDuration());
        // No load or playlist error is reported, even though no audio is ever decoded.
        assertNull(view.getPlayer().getPlayerError());
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Titles are read in the order held by the channels LiveData.
        for (Channel channel : ViewModelProviders.of(activity).get(MainViewModel.class).getChannelsLiveData().getValue()) {
            titles.add(channel.getTitle());
        }
        return titles;
    }

    /** A view of the card at this position, once the strip is scrolled to it. */
    public static View card(MainActivity activity, int position, int id) {
        RecyclerView picker = activity.findViewById(R.id.picker);
        picker.scrollToPosition(position);
        // scrollToPosition alone only requests a layout. Measuring at the strip's exact width and
        // at most 1000 px high, then laying out, binds the card now so its holder is not null.
        picker.measure(View.MeasureSpec.makeMeasureSpec(picker.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        picker.layout(picker.getLeft(), picker.getTop(), picker.getRight(), picker.getTop() + picker.getMeasuredHeight());
        return picker.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listFollowsVisibilityRulesAndSavedOrderAndFirstChannelAutoplays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The saved positions put Canal Un at 0 and Sport Direct at 1, and the remaining channels
        // keep their default order after them.
        app.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).edit().putInt("Canal Un", 0).putInt("Sport Direct", 1).commit();
        // on mobile data: the hidden channel that needs unlocking out, the hidden store channel in,
        // nothing plays
        MainActivity mobile = start(false).get();
        assertEquals(Arrays.asList("Canal Un", "Sport Direct", "Canal Deux", "Info Plus", "Canal VLC", "Canal Vide"), titles(mobile));
        // On mobile data the player gets no channel at start, so link is null.
        assertNull(link(mobile.findViewById(R.id.exoplayer)));

        // on Wi-Fi the first one plays its best stream (FAILED dropped, fewest failures first)
        MainActivity wifi = start(true).get();
        // start(true) builds a second MainActivity within the same test, and its player is the one
        // checked.
        assertPlays(wifi.findViewById(R.id.exoplayer), "/live/canal-un.m3u8");
        // The player frame shows once a channel plays.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.main_media_frame).getVisibility());
    }

    @Test
    public void tapPlaysFirstUsableHlsStreamAndOffersYoutube() throws Exception {
        MainActivity activity = start(true).get();
        MyPlayerView player = activity.findViewById(R.id.exoplayer);
        View youtube = activity.findViewById(R.id.youtube_version);
        // Position 1 is Canal Deux, whose channel carries a YouTube link, so the YouTube button
        // appears.
        card(activity, 1, R.id.channelContainer).performClick();
        assertPlays(player, "/live/canal-deux.m3u8");
        assertEquals(View.VISIBLE, youtube.getVisibility());
        youtube.performClick();
        // The YouTube button starts a view intent for result with request code 200. The cast route
        // button below uses 201 with the same link.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(base + "/youtube/canal-deux-live", started.intent.getDataString());
        activity.findViewById(R.id.media_route_button_youtube).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        assertEquals(base + "/youtube/canal-deux-live", started.intent.getDataString());

        // Canal Un already played at the Wi-Fi start, so the log is cleared to make assertPlays
        // prove a fresh fetch.
        requests.clear();
        card(activity, 0, R.id.channelContainer).performClick();
        // Switching to Canal Un hides the YouTube button.
        assertEquals(View.GONE, youtube.getVisibility());
        assertPlays(player, "/live/canal-un.m3u8");
    }

    @Test
    public void dragOfALaterCardKeepsTheWholeOrderAtTheNextStart() throws Exception {
        MainActivity activity = start(false).get();
        RecyclerView picker = activity.findViewById(R.id.picker);
        // card scrolls and lays out the strip so the holders at positions 1 and 2 exist for
        // onMove.
        card(activity, 1, R.id.channelContainer);
        // on a fresh list, Info Plus dragged one card left, over Canal Deux
        new SwipeAndDragHelper((SwipeAndDragHelper.ActionCompletionContract) picker.getAdapter()).onMove(picker,
                picker.findViewHolderForAdapterPosition(2), picker.findViewHolderForAdapterPosition(1));
        // A new MainActivity reads the saved positions. The whole order was stored, not only the
        // two cards that swapped, so Sport Direct, Canal VLC and Canal Vide keep their places.
        assertEquals(Arrays.asList("Canal Un", "Info Plus", "Canal Deux", "Sport Direct", "Canal VLC", "Canal Vide"), titles(start(false).get()));
    }

    @Test
    public void fullscreenDialogTakesThePlayerAndGivesItBack() throws Exception {
        MainActivity activity = start(true).get();
        MyPlayerView player = activity.findViewById(R.id.exoplayer);
        ViewGroup frame = activity.findViewById(R.id.main_media_frame);
        // The full-screen button of card 0 moves the player view into a dialog.
        card(activity, 0, R.id.fullScreenButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(player, dialog.findViewById(R.id.exoplayer));
        // The empty frame shows that the view was moved, not copied.
        assertEquals(0, frame.getChildCount());
        // Landscape is requested while the dialog is open, and portrait once it closes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_close).getVisibility());
        assertPlays(player, "/live/canal-un.m3u8");

        player.findViewById(R.id.exo_close).performClick();
        assertFalse(dialog.isShowing());
        // assertSame on the parent shows that the same player view was put back into the frame.
        assertSame(frame, player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.exo_close).getVisibility());
        // Moving the view between parents left the player without an error.
        assertNull(player.getPlayer().getPlayerError());
    }

    @Test
    public void boxTvModeOpensFullScreenActivityAndPlaysAgainOnReturn() throws Exception {
        // is_activity_fullscreen in the prefs file makes the fullscreen control open an activity
        // instead of the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_activity_fullscreen", true).commit();
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        MyPlayerView player = activity.findViewById(R.id.exoplayer);
        activity.findViewById(R.id.fullscreen).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, started.requestCode);
        assertEquals(ExoPlayerFullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        // The channel travels as a serialized extra keyed by the Channel class name.
        assertEquals("Canal Un", ((Channel) started.intent.getSerializableExtra(Channel.class.getName())).getTitle());

        controller.pause().stop();
        // After stop, MainActivity's player has no media item while the other activity plays.
        assertNull(link(player));
        // Built from the recorded intent, the full-screen activity plays the channel it was sent.
        ActivityController<ExoPlayerFullScreenActivity> fullscreen = Robolectric.buildActivity(ExoPlayerFullScreenActivity.class, started.intent).setup();
        assertPlays(fullscreen.get().findViewById(R.id.exoplayer), "/live/canal-un.m3u8");
        // Back finishes the activity, and destroy runs its teardown before MainActivity comes
        // back.
        fullscreen.get().onBackPressed();
        assertTrue(fullscreen.get().isFinishing());
        fullscreen.pause().stop().destroy();

        // restart and start bring MainActivity back. The log is cleared so that playing again must
        // fetch anew.
        controller.restart().start();
        requests.clear();
        // The result arrives before resume, as it does when an activity returns to its caller.
        // RESULT_CANCELED with no data is what back produces.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertPlays(player, "/live/canal-un.m3u8");
    }

    @Test
    public void bannerGoesIntoItsContainerForTheProvider() throws Exception {
        // With ad_provider_banner unset, the container holds a single com.facebook.ads.AdView.
        ViewGroup fan = start(false).get().findViewById(R.id.banner_container);
        assertEquals(1, fan.getChildCount());
        assertTrue(fan.getChildAt(0) instanceof com.facebook.ads.AdView);

        // ADMOB in ad_provider_banner makes the next MainActivity put the Google Mobile Ads view
        // in the container, again as its only child.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("ad_provider_banner", "ADMOB").commit();
        ViewGroup admob = start(false).get().findViewById(R.id.banner_container);
        assertEquals(1, admob.getChildCount());
        assertTrue(admob.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
