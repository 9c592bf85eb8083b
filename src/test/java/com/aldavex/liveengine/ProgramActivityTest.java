/*
 * Drives the replay flow end to end in one test: MainActivity's replay tab, then ProgramActivity
 * for a chosen program, then PlayVideoDetailsActivity for one video. Each screen is built from the
 * intent the previous one recorded through its shadow, so nothing is really launched. Database
 * changes go through transact, which runs a transaction on a path and idles the main looper so
 * listeners have seen the new value before the next check. archives builds the larger video node
 * that those transactions write, and text reads one row's label. The steps depend on their order,
 * because later checks reuse the controllers, views and view models built earlier.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.aldavex.liveengine.viewmodel.ProgramViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Replay: the programs grid sorted by order, a program's videos in ProgramActivity (the last
 * 100 of its node), and a video opened in PlayVideoDetailsActivity from its embed page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ProgramActivityTest {

    @Test
    public void replayTabOpensProgramThenVideoPage() {
        // Both first-run notices are marked as already shown, so MainActivity opens without them.
        // commit writes synchronously, so the flags are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during setup, so the first screen is settled before the tab
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        navigation.setSelectedItemId(R.id.action_replay);
        // A second idle lets the replay tab bind its grid before the grid's adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        // Three programs are in the node, and the labels below check that the grid lists them by
        // ascending order.
        assertEquals(3, grid.getAdapter().getItemCount());
        // orders 1, 2, 3
        assertEquals("Grand Magazine", text(grid, 0, R.id.replayButton));
        assertEquals("Le Journal", text(grid, 1, R.id.replayButton));
        assertEquals("Soirée Cinéma", text(grid, 2, R.id.replayButton));

        // Clicking the second program's button must start ProgramActivity for result with request
        // code 200, which the shadow records instead of launching.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replayButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(ProgramActivity.class.getName(), started.intent.getComponent().getClassName());

        // The recorded intent is replayed into a new controller, so ProgramActivity gets the
        // extras the click set. The controller is kept for the later pause, resume and destroy.
        ActivityController<ProgramActivity> programController = Robolectric.buildActivity(ProgramActivity.class, started.intent).setup();
        ProgramActivity program = programController.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Le Journal", ((Toolbar) program.findViewById(R.id.toolbar)).getTitle());
        RecyclerView videos = program.findViewById(R.id.showRecycler);
        // The program has three videos: row 0 is Monday and row 2 is Wednesday, and row 1 is the
        // one opened next.
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("Le Journal du lundi", text(videos, 0, R.id.mainAdapterVideosLatest_title));
        assertEquals("Le Journal du mercredi", text(videos, 2, R.id.mainAdapterVideosLatest_title));

        // Tapping the middle row passes the video as a serialized News extra, again with request
        // code 200.
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        started = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        News news = (News) started.intent.getSerializableExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS);
        assertEquals("Le Journal du mardi", news.getTitle());
        // The News carries the embed page URL, and the details page must load exactly that string.
        String url = "https://www.dailymotion.com/embed/video/xjournal02";
        assertEquals(url, news.getUrl());

        PlayVideoDetailsActivity page = Robolectric.buildActivity(PlayVideoDetailsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing being false shows that the page accepted the extra rather than closing at
        // once.
        assertFalse(page.isFinishing());
        WebView web = page.findViewById(R.id.new_details_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the progress bar goes once the page is loaded
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.newsDetails_indeterminateProgress).getVisibility());

        // a news page whose node has no count yet starts it at 1
        news.setId("replays/xjournal02");
        // A second details page is built from a bare intent that carries the News with its id set.
        // That id picks the path under news/ whose viewCount is read back below.
        Robolectric.buildActivity(PlayVideoDetailsActivity.class, new Intent().putExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS, news)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // transact with an identity change returns the stored value and leaves it as it is. The
        // database hands whole numbers back as Long, which is why the expected value is 1L.
        assertEquals(1L, transact("news/replays/xjournal02/viewCount", count -> count));

        // back from a pause, 100 more videos in the node: the list keeps the last 100 (keys
        // "v1".."v3" come first)
        programController.pause().resume();
        // archives(node, 100) adds x100 to x199 beside v1 to v3, which makes 103 children. Keeping
        // the last 100 by key drops the three v entries.
        transact("replays-videos/prog1", node -> archives(node, 100));
        assertEquals(100, videos.getAdapter().getItemCount());
        // Scrolling to the top and idling lays out row 0, so its view holder exists for text.
        videos.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is x100, the first key left after the three v keys are dropped.
        assertEquals("Archive 100", text(videos, 0, R.id.mainAdapterVideosLatest_title));

        // once the program screen is gone, its list follows the node no more
        ProgramViewModel programVideos = ViewModelProviders.of(program).get(ProgramViewModel.class);
        programController.pause().stop().destroy();
        // Adding x200 to x299 would change the last 100. The first title staying at Archive 100
        // shows that the listener was removed on destroy.
        transact("replays-videos/prog1", node -> archives(node, 200));
        assertEquals("Archive 100", programVideos.getProgramVideoLiveData().getValue().getFirst().getTitle());

        // the replay grid left for another tab is updated no more
        navigation.setSelectedItemId(R.id.action_live_tv);
        shadowOf(Looper.getMainLooper()).idle();
        // setValue on the main thread notifies active observers right away, so the count can be
        // checked without idling.
        ViewModelProviders.of(main).get(MainViewModel.class).getReplayTVLiveData().setValue(new ArrayList<>());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** Sets the node at path to change(its value) in a transaction; returns the value it had. */
    private static Object transact(String path, UnaryOperator<Object> change) {
        // A one-element array lets the anonymous handler pass the old value out, because inner
        // classes capture only effectively final locals.
        Object[] found = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                // The value is recorded before the change is applied. A missing node reads as null
                // here, which is the case the view-count check relies on.
                found[0] = data.getValue();
                data.setValue(change.apply(found[0]));
                // The change is always committed. onComplete stays empty because the result is
                // read from found after idling, not from the callback.
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        // Idling lets the transaction and the listeners it fires run before returning. found[0] is
        // still null if doTransaction has not run by then.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    /** The videos node with 100 more videos, "Archive <from>" onwards under keys "x<from>"... */
    private static Map<String, Object> archives(Object videos, int from) {
        // The current node is copied into a new map so the value passed in stays unchanged. The
        // node must be a map of keys to children, and a null node makes this constructor throw.
        Map<String, Object> node = new HashMap<>((Map<String, Object>) videos);
        // The loop writes keys x<from> to x<from+99>; for a from of 100 that is x100 to x199, and
        // each child holds only a title.
        for (int i = from; i < from + 100; i++) {
            node.put("x" + i, Collections.singletonMap("title", "Archive " + i));
        }
        return node;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and this line
     * then throws. That is why row 0 is scrolled into view first and the test uses a tall screen.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
