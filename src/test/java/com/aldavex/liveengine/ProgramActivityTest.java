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
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Replay: the programs grid sorted by order, a program's videos in ProgramActivity (the last
 * 100 of its node), and a video opened in PlayVideoDetailsActivity from its embed page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ProgramActivityTest {

    @Test
    public void replayTabOpensProgramThenVideoPage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_replay);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        // orders 1, 2, 3
        assertEquals("Grand Magazine", text(grid, 0, R.id.replayButton));
        assertEquals("Le Journal", text(grid, 1, R.id.replayButton));
        assertEquals("Soirée Cinéma", text(grid, 2, R.id.replayButton));

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.replayButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(ProgramActivity.class.getName(), started.intent.getComponent().getClassName());

        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Le Journal", ((Toolbar) program.findViewById(R.id.toolbar)).getTitle());
        RecyclerView videos = program.findViewById(R.id.showRecycler);
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("Le Journal du lundi", text(videos, 0, R.id.mainAdapterVideosLatest_title));
        assertEquals("Le Journal du mercredi", text(videos, 2, R.id.mainAdapterVideosLatest_title));

        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        started = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        News news = (News) started.intent.getSerializableExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS);
        assertEquals("Le Journal du mardi", news.getTitle());
        String url = "https://www.dailymotion.com/embed/video/xjournal02";
        assertEquals(url, news.getUrl());

        PlayVideoDetailsActivity page = Robolectric.buildActivity(PlayVideoDetailsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        WebView web = page.findViewById(R.id.new_details_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the progress bar goes once the page is loaded
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.newsDetails_indeterminateProgress).getVisibility());

        // 100 more videos in the node: the open list keeps the last 100 (keys "v1".."v3" come first)
        FirebaseDatabase.getInstance().getReference("replays-videos/prog1").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                Map<String, Object> node = new HashMap<>((Map<String, Object>) data.getValue());
                for (int i = 0; i < 100; i++) {
                    Map<String, Object> video = new HashMap<>();
                    video.put("title", "Archive " + (100 + i));
                    node.put("x" + (100 + i), video);
                }
                data.setValue(node);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, videos.getAdapter().getItemCount());
        videos.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Archive 100", text(videos, 0, R.id.mainAdapterVideosLatest_title));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
