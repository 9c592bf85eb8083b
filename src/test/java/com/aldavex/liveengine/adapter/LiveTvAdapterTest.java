/*
 * Clicks each kind of control on the sample channel cards and checks the result, which is an
 * activity started for result, a plain intent, or the latest AlertDialog's message. MainActivity
 * comes from LiveTvFragmentV2Test.start on mobile data. card scrolls and lays out the strip so a
 * card's view holder exists before it is clicked. dialog and message read the most recent dialog,
 * so each check must come right after the click that opened it. The second test swaps in a
 * LiveTvFragment and checks that its observer on the channel merger is gone once the fragment is
 * removed.
 */
package com.aldavex.liveengine.adapter;

import static com.aldavex.liveengine.fragment.LiveTvFragmentV2Test.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.fragment.LiveTvFragment;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2Test;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.NewsDetailsActivity;
import com.aldavex.liveengine.view.MyPlayerView;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The actions of a channel card, on the sample channels on mobile data: 0 Canal Un, 1 Canal Deux,
 * 2 Info Plus (FORCED), 3 Sport Direct (store), 4 Canal VLC (VLC), 5 Canal Vide (no stream, no
 * program).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTvAdapterTest {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // android.R.id.message is the body text view of an AlertDialog built with a message.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void cardActionsReachTheirResults() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With false, start leaves Robolectric's default network, which is mobile data, so playing
        // a channel asks about data fees first.
        MainActivity activity = LiveTvFragmentV2Test.start(false).get();
        ShadowActivity shadow = shadowOf(activity);

        // Tapping a card's name opens the program page in NewsDetailsActivity for result, with the
        // page URL in a News extra.
        card(activity, 0, R.id.channelName).performClick();
        ShadowActivity.IntentForResult program = shadow.getNextStartedActivityForResult();
        assertEquals(200, program.requestCode);
        assertEquals(NewsDetailsActivity.class.getName(), program.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/programme/canal-un.html", ((News) program.intent.getSerializableExtra("news")).getUrl());
        // Canal Vide has no program, so a dialog opens instead of an activity.
        card(activity, 5, R.id.channelName).performClick();
        assertTrue(message().startsWith("Le programme TV de la chaine Canal Vide n'est pas disponible"));

        // The guide button starts an intent with the configured action and the channel id as an
        // extra. getNextStartedActivity takes it off the shadow's queue.
        card(activity, 0, R.id.epgButton).performClick();
        Intent guide = shadow.getNextStartedActivity();
        assertEquals(activity.getString(R.string.default_tv_guide_action), guide.getAction());
        assertEquals("canal-un", guide.getStringExtra("channelId"));

        // The store channel opens its store page by package instead of playing.
        card(activity, 3, R.id.channelContainer).performClick();
        assertEquals("market://details?id=com.example.sportdirect", shadow.getNextStartedActivity().getDataString());

        // Canal Vide has no stream either, so its card shows the links update message.
        card(activity, 5, R.id.channelContainer).performClick();
        assertTrue(message().startsWith("Nous sommes entrain de mettre à jour les liens"));

        // mobile data: "this time" plays and asks again next time, "always" plays and stops asking
        MyPlayerView player = activity.findViewById(R.id.exoplayer);
        // The negative button plays this time only and leaves never_repeat_alert unset, which is
        // why the next card asks again.
        card(activity, 0, R.id.channelContainer).performClick();
        assertEquals(activity.getString(R.string.fees_data), message());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8080/live/canal-un.m3u8", LiveTvFragmentV2Test.link(player));
        card(activity, 1, R.id.channelContainer).performClick();
        assertEquals(activity.getString(R.string.fees_data), message());
        // The positive button stores never_repeat_alert and plays. The dialog is kept in always so
        // the next card can show that no new one opened.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("never_repeat_alert", false));
        assertEquals("http://127.0.0.1:8080/live/canal-deux.m3u8", LiveTvFragmentV2Test.link(player));
        AlertDialog always = dialog();

        // Info Plus is FORCED, so it opens a custom tab on its web page rather than the player.
        // assertSame shows that no fee dialog appeared, and the session extra marks a Custom Tabs
        // intent.
        card(activity, 2, R.id.channelContainer).performClick();
        assertSame(always, dialog());
        ShadowActivity.IntentForResult tab = shadow.getNextStartedActivityForResult();
        assertEquals(200, tab.requestCode);
        assertEquals("http://127.0.0.1:8080/web/info-plus.html", tab.intent.getDataString());
        assertTrue(tab.intent.hasExtra("android.support.customtabs.extra.SESSION"));

        card(activity, 4, R.id.channelContainer).performClick();
        ShadowActivity.IntentForResult vlc = shadow.getNextStartedActivityForResult();
        assertEquals("org.videolan.vlc", vlc.intent.getPackage());
        assertEquals("http://127.0.0.1:8080/live/canal-vlc.m3u8", vlc.intent.getDataString());
        assertEquals("video/*", vlc.intent.getType());

        // without the VLC and TV-guide apps: their install dialogs
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card(activity, 4, R.id.channelContainer).performClick();
        assertEquals(activity.getString(R.string.install_vlc), message());
        card(activity, 0, R.id.epgButton).performClick();
        assertTrue(message().contains("install our separate application for tv listings"));
    }

    /** LiveTvFragment's cards have no guide views; its observer goes with its view. */
    @Test
    public void plainCardsBindWhileTheirViewLives() throws Exception {
        MainActivity activity = LiveTvFragmentV2Test.start(false).get();
        MainViewModel model = ViewModelProviders.of(activity).get(MainViewModel.class);
        // A new LiveTvFragment replaces the container's content, and commitNow creates its view at
        // once.
        LiveTvFragment plain = new LiveTvFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, plain).commitNow();
        // The channels already loaded are pushed into the merger so that the fragment binds its
        // cards.
        model.getChannelDataMerger().setValue(model.getChannelsLiveData().getValue());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = plain.getView().findViewById(R.id.live_tv_recycler);
        // A holder at position 0 shows that cards bind even though this fragment's cards have no
        // guide views.
        assertNotNull(list.findViewHolderForAdapterPosition(0));

        activity.getSupportFragmentManager().beginTransaction().remove(plain).commitNow();
        // After the removal the merger has no observers left at all, so the fragment's observer
        // went with it.
        assertFalse(model.getChannelDataMerger().hasObservers());
    }
}
