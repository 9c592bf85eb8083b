/*
 * Builds MainActivity, swaps ReplayContainerFragment into its container and asks MainViewModel for
 * one channel's shows, then checks the tab strip and the pages. A Firebase transaction on
 * replays/canal un then raises one show's order and adds a show, and the test checks that the tabs
 * reorder and that every attached page still lists the show its tab names. Replacing the fragment
 * at the end checks that the strip hides again. The main looper is idled for a second after each
 * step so the delayed rebuild runs.
 */
package com.aldavex.liveengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;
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

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The channel-show tabs: ReplayContainerFragment in MainActivity, fed by
 * MainViewModel.retrieveChannelShowVideo, one tab a show of replays/canal un in order, each
 * listing its videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ReplayContainerFragmentTest {

    @Test
    public void channelShowsBecomeOrderedTabs() {
        // commit() writes synchronously, so both flags are stored before buildActivity below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling first lets the work MainActivity posts at startup run before the fragment is
        // swapped in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReplayContainerFragment.newInstance()).commitNow();
        ViewModelProviders.of(activity).get(MainViewModel.class).retrieveChannelShowVideo("Canal Un");
        // the tabs are rebuilt 500 ms after the shows arrive
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // by the order of each show's first video, not by key
        assertEquals("journal", tabs.getTabAt(0).getText());
        assertEquals("documentaire", tabs.getTabAt(1).getText());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 0 is current when the pager is first built, so its view exists without scrolling.
        RecyclerView journal = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals(2, journal.getAdapter().getItemCount());
        assertEquals("Journal de 20h", ((TextView) journal.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.mainAdapterVideosLatest_title)).getText().toString());
        pager.setCurrentItem(1, false);
        // Idling after making page 1 current lets its fragment create the view read next.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView documentaire = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals(1, documentaire.getAdapter().getItemCount());

        // back from a pause, journal moves last and a new show shares documentaire's order
        controller.pause().resume();
        FirebaseDatabase.getInstance().getReference("replays/canal un").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                // The whole channel node arrives as nested maps: show name, then video key, then
                // that video's fields; the raw Map cast is unchecked.
                Map<String, Map<String, Map<String, Object>>> shows = (Map) data.getValue();
                // Order 3 puts journal's only video after documentaire's.
                shows.get("journal").get("v1").put("order", 3);
                // The copy keeps documentaire's v1 untouched while giving magazine the same order
                // with its own title.
                Map<String, Object> video = new HashMap<>(shows.get("documentaire").get("v1"));
                video.put("title", "Le magazine");
                shows.put("magazine", Collections.singletonMap("v1", video));
                data.setValue(shows);
                // Returning success commits the edit; onComplete is left empty because the result
                // is checked through the tabs.
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, tabs.getTabCount());
        // Only journal's place is asserted; documentaire and magazine share an order, so their
        // relative place is not checked.
        assertEquals("journal", tabs.getTabAt(2).getText());
        Map<String, String> firstVideo = new HashMap<>();
        firstVideo.put("journal", "Journal de 20h");
        firstVideo.put("documentaire", "Les oasis du sud");
        firstVideo.put("magazine", "Le magazine");
        // each page lists the show named on its tab; the current page is the one at scrollX
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            // Each child's offset from the scroll position, in page widths, is added to the
            // current item. With current item 1 and page width W, scrollX is W: a child at left 0
            // gives 1 + (0 - W) / W = 0, and one at left 2W gives 1 + (2W - W) / W = 2.
            int position = pager.getCurrentItem() + (page.getLeft() - pager.getScrollX()) / pager.getWidth();
            CharSequence show = tabs.getTabAt(position).getText();
            // The first row's title must be the first video of the show named on that position's
            // tab.
            assertEquals(firstVideo.get(show), ((TextView) page.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.mainAdapterVideosLatest_title)).getText().toString());
        }

        // another fragment in the container hides the strip again
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReplayTvFragment.newInstance()).commitNow();
        // The strip's visibility follows which fragment holds the container, not the pager's
        // content.
        assertEquals(View.GONE, tabs.getVisibility());
    }
}
