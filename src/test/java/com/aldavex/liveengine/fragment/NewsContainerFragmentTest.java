/*
 * Drives MainActivity under Robolectric to check the news tab. openNewsTab starts the app and
 * selects the news item. list makes the ViewPager page with a given title current and returns that
 * page's RecyclerView; both helpers are public static so other tests reuse them. The first test
 * feeds two stub AdMob ads into AdRepository's LiveData and checks item counts, the ad card, a
 * news card and the share chooser. The second mutates MainViewModel's news map and checks how tabs
 * and pages follow it across a pause, a shrinking key set and leaving the tab; the main looper is
 * idled after each change so posted work reaches the views.
 */
package com.aldavex.liveengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.aldavex.liveengine.AppStart;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.BaseViewHolder;
import com.aldavex.liveengine.adapter.NewsAdapter;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.utils.DateFormatsUtils;
import com.aldavex.liveengine.view.NativeFbNewsAdView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.evrodex.nativeads.repository.AdRepository;
import com.evrodex.nativeads.view.NativeAdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The news tab: one tab per category of the sample news, each listing its news, AdMob ads at
 * the remote positions (start 3, every 5), a FAN ad in its own card, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewsContainerFragmentTest {

    /** The app started with its notices acknowledged, switched to the news tab. */
    public static MainActivity openNewsTab() {
        AppStart.config(true);
        MainActivity activity = AppStart.main();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_news);
        // the tabs are rebuilt 300 ms after the news arrive
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The list of the tab with that title. */
    public static RecyclerView list(MainActivity activity, String category) {
        // Titles are compared with category.equals(...), so a page whose title is null never
        // matches and never throws.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (category.equals(pager.getAdapter().getPageTitle(i))) {
                // The page is made current without smooth scrolling, and the looper is idled, so
                // its fragment has a view before getView is read.
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                // The cast needs the page fragment's root view to be the RecyclerView itself; any
                // other root throws ClassCastException.
                return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
            }
        }
        // Reached when no title matches, which includes a pager with no pages.
        throw new AssertionError("no tab " + category);
    }

    @Test
    public void tabsListNewsWithAdsAndShare() {
        MainActivity activity = openNewsTab();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The sample news have two categories, "actualites" and "sport", which the rest of the
        // test opens by title.
        assertEquals(2, tabs.getTabCount());

        // the batch as AdRepository publishes it
        AdRepository.getInstance().getNativeAds().setValue(Arrays.asList(new AdMobAd(), new AdMobAd()));
        // Idling lets the LiveData observers deliver the batch to the adapters before the lists
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView news = list(activity, "actualites");
        // 3 news, the first ad after them, the second (at 8) past the end is dropped
        assertEquals(4, news.getAdapter().getItemCount());
        // Position 3 is the first slot after the three news; the cast fails if that holder's view
        // is not an ad card. "Annonce" is the headline AdMobAd returns.
        NativeAdView ad = (NativeAdView) news.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Annonce", ((TextView) ad.findViewById(com.evrodex.nativeads.R.id.ad_headline)).getText().toString());
        RecyclerView.ViewHolder card = news.findViewHolderForAdapterPosition(0);
        assertEquals("Le nouveau pont ouvre à la circulation", text(card, R.id.mainAdapterVideosLatest_title));
        assertEquals("Journal du Jour", text(card, R.id.mainAdapterVideosLatest_source));
        // The expected date goes through the same formatter the card uses, so the check holds
        // whatever the time zone or locale of the machine.
        assertEquals(DateFormatsUtils.getDisplayableTime(1717664400000L), text(card, R.id.mainAdapterVideosLatest_date));

        card.itemView.findViewById(R.id.main_adapter_video_latest_share).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so the share click must
        // be the last activity start before this line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose text must be the news URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8080/news/n1.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // 2 news: no room for an ad at 3; a FAN ad handed as NewsElementFragment.onAdsLoaded does
        RecyclerView sport = list(activity, "sport");
        assertEquals(2, sport.getAdapter().getItemCount());
        ((NewsAdapter) sport.getAdapter()).updateData(2, new NativeAd(activity, "placement"), true);
        // Idling lets the adapter change lay out a holder at position 2, just after the two sport
        // news.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sport.findViewHolderForAdapterPosition(2).itemView instanceof NativeFbNewsAdView);

        // six news with an ad every 5: the placeholder the adapter puts at 5 takes an ad card
        News first = ViewModelProviders.of(activity).get(MainViewModel.class).getNewsLiveData().getValue().get("sport").getFirst();
        NewsAdapter six = new NewsAdapter(activity, new ArrayList<>(Collections.nCopies(6, first)), null);
        // The holder is built and bound by hand, never laid out in a list, so only the view type
        // chosen for position 5 and its binding are checked; sport is passed only as a parent to
        // inflate into.
        BaseViewHolder slot = six.createViewHolder(sport, six.getItemViewType(5));
        six.bindViewHolder(slot, 5);
        assertTrue(slot.itemView instanceof NativeAdView);
    }

    @Test
    public void tabsFollowTheNewsAfterAPauseAndAKeyChangeUntilLeft() throws InterruptedException {
        MainActivity activity = openNewsTab();
        MutableLiveData<HashMap<String, LinkedList<News>>> live = ViewModelProviders.of(activity).get(MainViewModel.class).getNewsLiveData();
        RecyclerView news = list(activity, "actualites");
        // paused and resumed without a stop, as under a dialog
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // The map is edited in place, so the view model's own value loses its first actualites
        // news, and map keeps that change for the rest of the test.
        HashMap<String, LinkedList<News>> map = live.getValue();
        map.get("actualites").removeFirst();
        // setValue with the same map object still notifies observers, so the edit reaches the
        // tabs.
        live.setValue(map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 3 news minus the removed one leaves 2; no ad batch was published in this test, so
        // nothing else is counted.
        assertEquals(2, news.getAdapter().getItemCount());

        // only sport is left: the one page shows the sport news
        HashMap<String, LinkedList<News>> sportOnly = new HashMap<>();
        // sportOnly shares the same LinkedList as map, not a copy.
        sportOnly.put("sport", map.get("sport"));
        // the tabs skip news that come within 300 ms (wall clock) of the last they took
        Thread.sleep(300);
        live.setValue(sportOnly);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        // getGlobalVisibleRect is true only if that headline is on screen, which shows the one
        // page is sport and not a stale actualites page.
        assertTrue(AppStart.find(activity.getWindow().getDecorView(), "Victoire en finale de la coupe").getGlobalVisibleRect(new Rect()));

        // once the news tab is left, its pager is no longer rebuilt
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_live_tv);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep rules out the 300 ms skip, so a count still at 1 afterwards comes from having
        // left the tab.
        Thread.sleep(300);
        live.setValue(map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // map still holds two keys, yet the adapter keeps the one page it had.
        assertEquals(1, pager.getAdapter().getCount());
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        // A missing id makes findViewById return null and getText throw NullPointerException.
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** An AdMob native ad with a headline and nothing else. */
    private static class AdMobAd extends UnifiedNativeAd {
        public String getHeadline() { return "Annonce"; }
        public List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() { return null; }
        public String getBody() { return null; }
        public com.google.android.gms.ads.formats.NativeAd.Image getIcon() { return null; }
        public String getCallToAction() { return null; }
        public String getAdvertiser() { return null; }
        public Double getStarRating() { return null; }
        public String getStore() { return null; }
        public String getPrice() { return null; }
        public VideoController getVideoController() { return new VideoController(); }
        public com.google.android.gms.ads.formats.NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        public String getMediationAdapterClassName() { return null; }
        public boolean isCustomMuteThisAdEnabled() { return false; }
        public List<MuteThisAdReason> getMuteThisAdReasons() { return null; }
        public void muteThisAd(MuteThisAdReason reason) { }
        public void setMuteThisAdListener(MuteThisAdListener listener) { }
        public Bundle getExtras() { return null; }
        public void destroy() { }
        public void setUnconfirmedClickListener(UnconfirmedClickListener listener) { }
        public void cancelUnconfirmedClick() { }
        public void enableCustomClickGesture() { }
        public boolean isCustomClickGestureEnabled() { return false; }
        public void recordCustomClickGesture() { }
        public void performClick(Bundle bundle) { }
        public boolean recordImpression(Bundle bundle) { return false; }
        public void reportTouchEvent(Bundle bundle) { }
        public MediaContent getMediaContent() { return null; }
        protected Object zzjo() { return ObjectWrapper.wrap(this); }
        public Object zzjt() { return null; }
        public ResponseInfo getResponseInfo() { return null; }
        public void setOnPaidEventListener(OnPaidEventListener listener) { }
    }
}
