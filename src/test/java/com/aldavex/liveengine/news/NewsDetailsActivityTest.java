/*
 * Opens the news tab through NewsContainerFragmentTest's helpers and taps the first actualites
 * news, then replays the recorded intent into NewsDetailsActivity. The first test checks title,
 * loaded URL, the progress view, the Firebase view count, sharing and the favourite toggle across
 * a reopened screen. Favourite changes run on AsyncTask's serial executor, so finishBackgroundWork
 * drains it before the menu item or the Room database is read. The second test builds a News
 * absent from the sample data and checks that its count starts at 1.
 */
package com.aldavex.liveengine.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.fragment.NewsContainerFragmentTest;
import com.aldavex.liveengine.model.News;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The news page: a tapped news opens on its URL with its title, counts one more view in the
 * database, shares, and keeps a favourite in Room that a reopened page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewsDetailsActivityTest {

    @Test
    public void tapOpensPageCountsViewSharesAndKeepsFavourite() throws Exception {
        MainActivity main = NewsContainerFragmentTest.openNewsTab();
        RecyclerView news = NewsContainerFragmentTest.list(main, "actualites");
        news.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainAdapterVideosLatest_container).performClick();
        // Robolectric only records the start, so the intent and request code are read back here
        // and the page is built from them below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);

        ActivityController<NewsDetailsActivity> controller = Robolectric.buildActivity(NewsDetailsActivity.class, started.intent).setup();
        NewsDetailsActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals("Le nouveau pont ouvre à la circulation", toolbar.getTitle().toString());
        WebView web = page.findViewById(R.id.new_details_web_view);
        assertEquals("http://127.0.0.1:8080/news/n1.html", shadowOf(web).getLastLoadedUrl());
        View progress = page.findViewById(R.id.newsDetails_indeterminateProgress);
        // The WebChromeClient is called directly: 40 must leave the progress view shown and 100
        // must hide it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // the sample count was 120
        assertEquals(121L, valueAt("news/actualites/n1/viewCount"));

        toolbar.getMenu().performIdentifierAction(R.id.menu_action_share, 0);
        // Taking the chooser off the queue leaves none pending for the favourite steps.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://127.0.0.1:8080/news/n1.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        toolbar.getMenu().performIdentifierAction(R.id.menu_action_fav, 0);
        finishBackgroundWork();
        // The first screen is fully torn down, so the reopened one can only learn the favourite
        // from what was stored.
        controller.pause().stop().destroy();

        NewsDetailsActivity reopened = Robolectric.buildActivity(NewsDetailsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened screen's favourite lookup also runs on the serial executor and must finish
        // before the menu item is read.
        finishBackgroundWork();
        MenuItem fav = ((Toolbar) reopened.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_fav);
        assertTrue(fav.isChecked());
        // ConstantState is compared because each getDrawable call returns a new Drawable while
        // loads of one resource share a constant state.
        assertSame(icon(reopened, R.drawable.ic_bookmark_black), fav.getIcon().getConstantState());

        // one tap on the reopened favourite removes it
        ((Toolbar) reopened.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_action_fav, 0);
        finishBackgroundWork();
        assertFalse(fav.isChecked());
        assertSame(icon(reopened, R.drawable.ic_bookmark_border), fav.getIcon().getConstantState());
        // A second Room instance on the same database name, with main-thread queries allowed, lets
        // the DAO be called synchronously here.
        AppDatabase db = Room.databaseBuilder(reopened.getApplication(), AppDatabase.class, "app_database").allowMainThreadQueries().build();
        // The favourite is keyed by the news URL, so after the second tap no row for it may
        // remain.
        assertTrue(db.newsDao().loadAllByIds("http://127.0.0.1:8080/news/n1.html").isEmpty());
    }

    @Test
    public void firstViewOfANewsCountsOne() {
        News fresh = new News();
        // The view count path below is built from this id, news/ followed by actualites/n9.
        fresh.setId("actualites/n9");
        fresh.setUrl("http://127.0.0.1:8080/news/n9.html");
        Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra(NewsDetailsActivity.KEY_EXTRA_NEWS, fresh)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No count exists at that path beforehand, so the first view writes 1.
        assertEquals(1L, valueAt("news/actualites/n9/viewCount"));
    }

    private static Object valueAt(String path) {
        // A one-element array lets the anonymous listener hand the value back out of its callback.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling runs the listener's callback; if it never runs, or the read is cancelled, null is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static Drawable.ConstantState icon(Context context, int id) {
        return ContextCompat.getDrawable(context, id).getConstantState();
    }

    /** Waits for the tasks on AsyncTask's serial executor, then runs what they posted back. */
    private static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling then runs what those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
