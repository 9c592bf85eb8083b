/*
 * Starts MainActivity directly, without the launcher, after writing show_live_tv and show_replay
 * to the prefs file. It checks which fragment fills the container and which bottom tabs are
 * visible. Other tests switch tabs and follow the tab strip and app bar, flip orientation to
 * follow the is_tv flag, and check that MainViewModel's database listeners stop with their use.
 * Data is written through the put helper, which runs a transaction and then idles the looper.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.fragment.NewsContainerFragment;
import com.aldavex.liveengine.fragment.RadioFragment;
import com.aldavex.liveengine.fragment.ReplayTvFragment;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The first tab follows show_live_tv and show_replay; switching tabs; the TV flag; the model's listeners. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test, so the notice dialogs never appear over the screens under test.
     */
    @Before
    public void acknowledgeNotices() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("drag_and_drop_dialog_shown", true)
                .putBoolean("restriction_popup_shown", true).commit();
    }

    /**
     * Builds the activity with no intent, unlike AppStart.main. The two display values are written
     * first so they are in place when the activity starts.
     */
    private MainActivity start(String showLiveTv, String showReplay) {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("show_live_tv", showLiveTv).putString("show_replay", showReplay).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment in R.id.container is the one the selected tab shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstTabFollowsConfig() {
        MainActivity live = start("true", "visible");
        Menu menu = ((BottomNavigationView) live.findViewById(R.id.bottomNavigation)).getMenu();
        assertTrue(shown(live) instanceof LiveTvFragmentV2);
        assertTrue(menu.getItem(0).isVisible() && menu.getItem(2).isVisible());

        // An empty show_live_tv hides the live tab, and radio opens first.
        MainActivity radio = start("", "visible");
        menu = ((BottomNavigationView) radio.findViewById(R.id.bottomNavigation)).getMenu();
        assertTrue(shown(radio) instanceof RadioFragment);
        assertFalse(menu.getItem(0).isVisible());

        // a hidden replay tab wins over a hidden live TV
        MainActivity noReplay = start("false", "hidden");
        menu = ((BottomNavigationView) noReplay.findViewById(R.id.bottomNavigation)).getMenu();
        assertTrue(shown(noReplay) instanceof LiveTvFragmentV2);
        assertTrue(menu.getItem(0).isVisible());
        assertFalse(menu.getItem(2).isVisible());
        // Confirms that index 2 is the replay item, so the hidden item checked above is the replay
        // tab.
        assertEquals(R.id.action_replay, menu.getItem(2).getItemId());
    }

    @Test
    public void bottomNavigationSwitchesFragmentsAndTabStrip() {
        MainActivity activity = start("true", "visible");
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        View tabs = activity.findViewById(R.id.tabLayout);
        AppBarLayout appBar = activity.findViewById(R.id.appbar);

        navigation.setSelectedItemId(R.id.action_news);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof NewsContainerFragment);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // the live TV view's observers went with it
        assertFalse(ViewModelProviders.of(activity).get(MainViewModel.class).getProgramTVLiveData().hasObservers());

        // Collapsed without animation, so the check below shows that opening the replay tab
        // expands the app bar again.
        appBar.setExpanded(false, false);
        navigation.setSelectedItemId(R.id.action_replay);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ReplayTvFragment);
        assertEquals(View.GONE, tabs.getVisibility());
        // After 800 ms of animation, a top of 0 means the app bar is fully expanded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(0, appBar.getTop());

        navigation.setSelectedItemId(R.id.action_radio);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RadioFragment);

        navigation.setSelectedItemId(R.id.action_live_tv);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof LiveTvFragmentV2);
    }

    @Test
    public void tvFlagFollowsEachLaunch() {
        // A landscape start sets is_tv and a portrait start clears it. Opposite defaults in the
        // two reads make a missing key fail both checks.
        RuntimeEnvironment.setQualifiers("land");
        start("true", "visible");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_tv", false));
        RuntimeEnvironment.setQualifiers("port");
        start("true", "visible");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("is_tv", true));
    }

    @Test
    public void modelListenersEndWithTheirUse() {
        // Built through a controller so the test can later drive it to destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainViewModel model = ViewModelProviders.of(controller.get()).get(MainViewModel.class);
        model.retrieveChannelShowVideo("Canal Un");
        shadowOf(Looper.getMainLooper()).idle();
        // the shows of another channel replace the first channel's listener
        model.retrieveChannelShowVideo("Canal Deux");
        // Written after the switch; if the first channel's listener were still attached,
        // "magazine" would appear in the shows.
        put("replays/canal un/magazine", Collections.singletonMap("v9", Collections.singletonMap("title", "Magazine")));
        assertTrue(model.getChannelShowsLiveData().getValue().containsKey("journal"));
        // Only the listener for the second channel is active, so the write to the first channel is
        // not seen.
        assertFalse(model.getChannelShowsLiveData().getValue().containsKey("magazine"));

        // Kept so it can be compared by identity after a new radio is written.
        List<Radio> radios = model.getRadiosLiveData().getValue();
        controller.pause().stop().destroy();
        put("radios/r9", Collections.singletonMap("name", "Radio Neuf"));
        // The same list object means no update reached the LiveData after destroy.
        assertSame(radios, model.getRadiosLiveData().getValue());
    }

    private static void put(String path, Object value) {
        // The value is set inside a transaction that always succeeds. onComplete ignores the
        // result, and the idle afterwards lets listener callbacks run before the asserts.
        FirebaseDatabase.getInstance().getReference(path).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                data.setValue(value);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
