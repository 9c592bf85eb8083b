/*
 * Shows a horizontal list of TV channels above one embedded player, plays a channel when it is
 * tapped, and moves that player into a full-screen dialog or a separate activity. onCreateView
 * sets everything up in order: it reads the box TV flag, builds the views, full-screen controls
 * and banner, attaches the adapter and listeners, and then observes channel, config and program
 * LiveData from an activity-scoped MainViewModel. mCurrentChannel is the shared state that the
 * full-screen, YouTube and cast handlers read, and handleClick is the path that sets it and starts
 * playback. Opening and closing full screen moves mPlayerView between mPlayerFrame and the dialog,
 * and both steps log analytics events.
 */
package com.aldavex.liveengine.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.ExoPlayerFullScreenActivity;
import com.aldavex.liveengine.LiveApplication;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.LiveTvAdapter;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Config;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.rating.MyFiveStarsDialog;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.YoutubeUtils;
import com.aldavex.liveengine.view.MyPlayerView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class LiveTvFragmentV2 extends Fragment implements DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {

    private ConstraintLayout mConstraint;
    /**
     * Holds mPlayerView whenever the player is not in the full-screen dialog.
     */
    private ViewGroup mPlayerFrame;
    /**
     * Tapping this opens full screen for mCurrentChannel, and does nothing until a channel has
     * been chosen.
     */
    private View mFullscreen;
    /**
     * Visible only while the current channel has a LIVE YouTube stream; tapping it opens that
     * stream's link.
     */
    private TextView mYoutubeTextView;
    /**
     * Its adapter is the LiveTvAdapter set in initEvent; the LiveData observers cast getAdapter()
     * back to that type.
     */
    private RecyclerView recyclerView;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;

    /**
     * Created once in initFullscreenDialog, and hosts mPlayerView while mExoPlayerFullscreen is
     * true.
     */
    private Dialog mFullScreenDialog;

    /**
     * Facebook banner; any earlier instance is destroyed before it is replaced, and the current
     * one is destroyed in onDestroy.
     */
    private AdView adView;

    private com.google.android.gms.ads.AdView adViewAdmob;

    /**
     * Set to true only in the dialog branch of openFullscreenDialog and cleared in
     * closeFullscreenDialog; the full-screen button reads it to choose between opening and
     * closing.
     */
    private boolean mExoPlayerFullscreen;
    /**
     * handleClick resets this to false on every play.
     */
    private boolean mIsPlayingYoutube;

    /**
     * One player instance, moved between mPlayerFrame and the dialog rather than recreated.
     */
    private MyPlayerView mPlayerView;
    private Channel mCurrentChannel;
    private MainViewModel viewModel;
    private String videoId;

    /**
     * Replaced by each sorted list the channel observer receives; autoPlay plays index 0.
     */
    private List<Channel> mChannels = new LinkedList<>();

    /**
     * Counts channel taps for the life of the fragment and is passed to
     * AdsUtil.showIntertielAdsPlay after each increment, so the first tap passes 1.
     */
    private int clickCount;

    /**
     * Read once from the "prefs" file key "is_activity_fullscreen", defaulting to false; when
     * true, full screen launches ExoPlayerFullScreenActivity instead of the dialog.
     */
    private boolean isBoxTvMode;
    /**
     * Ensures the first non-empty channel list is filtered and may auto-play only once per
     * fragment instance, even if the view and its observers are recreated.
     */
    private boolean mFirstOpen = false;


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static LiveTvFragmentV2 newInstance() {
        Bundle args = new Bundle();
        LiveTvFragmentV2 fragment = new LiveTvFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tv_v2, container, false);
        Log.d("data log", "V2 :  view init");
        // Scoped to the activity, so other fragments of the same activity share this MainViewModel
        // and its LiveData.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        recyclerView = view.findViewById(R.id.picker);
        // Order matters: initView must find mFullscreen and mYoutubeTextView before initEvent adds
        // listeners to them, and initEvent must set the adapter before the observers in initData
        // and fetchProgramTV cast it.
        initBoxTVMode();
        initView(view);
        initEvent();
        initData();
        handleChromeCastYoutube(view);
        fetchProgramTV();
        return view;
    }

    private void initBoxTVMode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        isBoxTvMode = sharedPreferences.getBoolean("is_activity_fullscreen", false);
        Log.d("box_tv_mode", "=> " + isBoxTvMode);
    }


    private void initView(@NonNull View view) {
        mConstraint = view.findViewById(R.id.parent);
        mPlayerFrame = view.findViewById(R.id.main_media_frame);
        mFullscreen = view.findViewById(R.id.fullscreen);
        mYoutubeTextView = view.findViewById(R.id.youtube_version);
        MyCarouselLayoutManager layoutManager = new MyCarouselLayoutManager(MyCarouselLayoutManager.HORIZONTAL, false);
        layoutManager.setMaxVisibleItems(6);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @Override
            public ItemTransformation transformChild(@NonNull final View child, final float itemPositionToCenterDiff, final int orientation) {
                double dis = Math.abs(itemPositionToCenterDiff);
                // Scale is 2·(1 − 2/π·atan(d+1)) for distance d from the center: d = 0 gives
                // atan(1) = π/4 and scale 1, and d = 1 gives about 0.59, so farther items get
                // smaller values.
                float scale = (float) (2 * (-StrictMath.atan(dis + 1) * 2 / Math.PI + 1));

                float translationY = 0f;
                float translationX = 0f;
                if (MyCarouselLayoutManager.VERTICAL == orientation) {
                    translationX = 0f;
                    translationY = (1 - scale) * 2 * 1.15f * child.getMeasuredHeight() * Math.signum(itemPositionToCenterDiff);
                } else {
                    // Items are pulled sideways by (1 − scale)·2.2·width in the direction of their
                    // offset; for d = 1 and a width of 100 this is about 0.41·2.2·100 ≈ 90 pixels.
                    translationX = (1 - scale) * 2 * 1.1f * child.getMeasuredWidth() * Math.signum(itemPositionToCenterDiff);
                    translationY = 0f;
                }

                if (-0.5 < itemPositionToCenterDiff && itemPositionToCenterDiff < 0.5) {
                    child.setAlpha(1f);
                } else {
                    child.setAlpha(1f);
                }


                // Scale stays 1 on both axes, so only the computed translation is applied to each
                // child.
                return new ItemTransformation(1, 1, translationX, translationY);
            }
        });
        recyclerView.addOnScrollListener(new CenterScrollListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The list is a plain horizontal LinearLayoutManager; setHasFixedSize tells RecyclerView
        // that adapter changes don't change its own size.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Registers device hashes so the Facebook ads SDK serves test ads to those devices.
        AdSettings.addTestDevice("a4d146b1-6770-4f2b-8314-2bb1595f7f7d");
        mPlayerView = view.findViewById(R.id.exoplayer);
        AdSettings.addTestDevice("0fbd8eb1-db65-4682-b3b3-f2df3346f580");
        // The dialog must exist before the button and close handlers that reference it can run.
        initFullscreenDialog(view);
        initFullscreenButton(view);
        handleCloseDialog(view);
        AdSettings.addTestDevice("1282a0c8-802d-44d9-811e-b3e8d505bd8a");
        loadBanner(view);
    }


    private void initEvent() {
        // The adapter starts empty and is filled by the channel observer in initData.
        LiveTvAdapter liveTvAdapter = new LiveTvAdapter(new ArrayList<>(), getActivity(), true);
        // SwipeAndDragHelper wraps the adapter as the ItemTouchHelper callback, which is attached
        // only after the adapter is set.
        SwipeAndDragHelper ithCallback = new SwipeAndDragHelper(liveTvAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(ithCallback);
        liveTvAdapter.setChannelListener(new ChannelListener() {
            @Override
            public void onClick(Channel channel) {
                mCurrentChannel = channel;
                clickCount++;
                // When the play check passes, the interstitial is shown only if the streaming
                // check also passes and the activity is a MainActivity; any exception from this is
                // ignored, so handleClick still runs.
                if (AdsUtil.showIntertielAdsPlay(getActivity(), clickCount)) {
                    try {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null && AdsUtil.showIntertielAdsStreaming(getActivity()))
                            activity.showIntertitiel();
                    } catch (Exception e) {

                    }
                }
                handleClick(channel);
            }

            @Override
            public void openFullScreen(Channel channel) {

                // Called by the adapter when an item asks for full screen rather than a plain tap.
                handleFullScreen(channel);
            }
        });

        recyclerView.setAdapter(liveTvAdapter);
        touchHelper.attachToRecyclerView(recyclerView);
        mFullscreen.setOnClickListener(v -> {
            if (mCurrentChannel != null) {
                handleFullScreen(mCurrentChannel);
            }
        });
        mYoutubeTextView.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            if (mCurrentChannel != null) {
                if (youtubeLiveLink(mCurrentChannel) != null) {
                    // Only a LIVE YouTube link is opened; with no current channel or no such link
                    // the tap does nothing.
                    YoutubeUtils.playLiveTvStreaming(getActivity(), youtubeLiveLink(mCurrentChannel), true, false, 200);
                }
            }
        });
    }

    private void handleFullScreen(Channel channel) {
        // This compares references, so it restarts playback only when a different Channel object
        // is chosen; opening full screen on the playing channel leaves it running.
        if (mCurrentChannel != channel) {
            handleClick(channel);
        }
        mCurrentChannel = channel;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "open fullscreen tv " + mCurrentChannel.getTitle());
        // Spaces become underscores and letters become lowercase, so a title "Sport One" logs the
        // event "open_full_screen_tv_sport_one".
        String title = mCurrentChannel.getTitle().replace(" ", "_").toLowerCase();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open fullscreen tv");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("open_full_screen_tv_" + title, bundle);
        String projectToken = getActivity().getString(R.string.mixpanel);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), projectToken);
        JSONObject props = new JSONObject();
        // The Mixpanel event name embeds the raw title and sends an empty properties object.
        mixpanel.track("Open FullScreen Channel " + channel.getTitle(), props);
        if (getContext() == null) return;
        if (mCurrentChannel != null) {
            // The player view itself is passed as the root, so openFullscreenDialog looks up
            // exo_close inside the player.
            openFullscreenDialog(mPlayerView);
        }
    }

    /**
     * Also used for the initial channel. The YouTube link is shown only when youtubeLiveLink
     * finds a LIVE YouTube stream.
     */
    private void handleClick(Channel channel) {
        mCurrentChannel = channel;
        if (mCurrentChannel != null) {
            // The YouTube link is hidden for a null channel as well as for one with no LIVE
            // YouTube stream.
            if (youtubeLiveLink(mCurrentChannel) != null) {
                mYoutubeTextView.setVisibility(View.VISIBLE);
            } else {
                mYoutubeTextView.setVisibility(View.GONE);
            }
        } else {
            mYoutubeTextView.setVisibility(View.GONE);
        }
        // The frame is made visible before play so the player can be seen.
        mPlayerFrame.setVisibility(View.VISIBLE);
        mIsPlayingYoutube = false;
        mPlayerView.play(channel);
    }

    private void initData() {
        if (getActivity() == null) {
            return;
        }
        if (viewModel == null) {
            return;
        }
        // Both observers below use the view lifecycle owner, so they stop with the view and are
        // registered again if the view is recreated.
        Log.d("data log", "V2 : load data");
        // The view is the lifecycle owner, so updates arrive while this view is started and stop
        // when it is destroyed.
        viewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), (List<Channel> channelsList) -> {
            if (getActivity() == null) {
                return;
            }
            // Saved positions are keyed by channel title, and titles with no saved value count as
            // 5000, which places them last.
            SharedPreferences channelPositions = getActivity().getApplication().getApplicationContext().getSharedPreferences("channel_positions", Context.MODE_PRIVATE);

            Collections.sort(channelsList, (c1, c2) -> {
                // Ascending order: if A is saved as 2, B as 0 and C is unsaved, the result is B,
                // A, C; Collections.sort is stable, so unsaved channels keep their incoming order.
                // The list from LiveData is sorted in place.
                return channelPositions.getInt(c1.getTitle(), 5000) - channelPositions.getInt(c2.getTitle(), 5000);
            });

            Log.d("data log", "youtube V2 : retrieve data");
            ((LiveTvAdapter) recyclerView.getAdapter()).updateData(channelsList);
            // mChannels and the adapter data come from this same sorted list.
            mChannels = channelsList;
            if (!mFirstOpen && mChannels != null && mChannels.size() > 0) {
                mFirstOpen = true;
                Channel channel = mChannels.get(0);
                List<Stream> streams = new LinkedList<>();
                // Keeps only streams that are non-null and have a non-null status other than
                // "FAILED"; streams with a null status are dropped too.
                for (Stream stream : channel.getStreams()) {
                    if (stream != null) {
                        if (stream.getStatus() != null) {
                            if (!stream.getStatus().equals("FAILED")) {
                                streams.add(stream);
                            }
                        }
                    }
                }
                channel.setStreams(streams);
                // Streams with fewer failures come first
                Collections.sort(streams, new Comparator<Stream>() {
                    // Failcounts are parsed as integers, so "1" sorts before "3" because 1 − 3 <
                    // 0; if either value fails to parse, o1 is reported as the smaller.
                    @Override
                    public int compare(Stream o1, Stream o2) {
                        int c1, c2;
                        try {
                            c1 = Integer.parseInt(o1.getFailcount());
                            c2 = Integer.parseInt(o2.getFailcount());
                            return c1 - c2;
                        } catch (Exception e) {
                        }
                        return -1;
                    }
                });
                channel.setStreams(streams);
                // The first channel auto-plays only when the "drag_and_drop_dialog_shown" flag in
                // default preferences is true and the device is not on a mobile connection.
                boolean dragAndDropDialogShown = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("drag_and_drop_dialog_shown", false);
                if (getContext() != null && dragAndDropDialogShown) {
                    if (!ConnectionUtils.isOnMobileConnection(getContext())) {
                        handleClick(mChannels.get(0));
                    }
                }
            }

        });

        // Copies the config's tokens into LiveApplication; any exception, for example from a null
        // config, is ignored.
        viewModel.getConfigLiveData().observe(getViewLifecycleOwner(), (Config config) -> {
            if (getActivity() == null) {
                return;
            }
            try {
                LiveApplication application = (LiveApplication) getActivity().getApplication();
                application.setYacineToken(config.getYacineToken());
                application.setHoolaToken(config.getHoolaToken());
            } catch (Exception e) {

            }
        });
    }

    /**
     * Plays the first channel of the latest sorted list, skipped when that list is empty, the
     * fragment is detached or the device is on a mobile connection.
     */
    public void autoPlay() {
        if (mChannels != null && mChannels.size() > 0) {
            if (getContext() != null) {
                if (!ConnectionUtils.isOnMobileConnection(getContext())) {
                    handleClick(mChannels.get(0));
                }
            }
        }
    }

    /**
     * Restarts the current channel through handleClick, for example after release has replaced the
     * player.
     */
    public void playCurrentChannel() {
        if (mCurrentChannel != null) {
            handleClick(mCurrentChannel);
        }
    }

    private void initFullscreenDialog(View rootView) {
        // On back press it first moves the player back and restores portrait, may show an
        // interstitial, and only then lets super.onBackPressed dismiss the dialog.
        mFullScreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                closeFullscreenDialog(rootView);
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null && AdsUtil.showIntertielAdsStreaming(getActivity()))
                        activity.showIntertitiel();
                } catch (Exception e) {

                }
                super.onBackPressed();
            }
        };
    }


    private void openFullscreenDialog(View rootView) {
        if (getActivity() == null) {
            return;
        }
        // Box TV mode hands the channel to a separate activity through an Intent extra; the result
        // is delivered to the activity, since startActivityForResult is called on it.
        if (isBoxTvMode) {
            Intent intent = new Intent(getActivity(), ExoPlayerFullScreenActivity.class);
            intent.putExtra(Channel.class.getName(), mCurrentChannel);
            getActivity().startActivityForResult(intent, 203);
        } else {
            // The dialog branch forces sensor landscape, which closeFullscreenDialog resets to
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ((MainActivity) getActivity()).setupIntertitiel();
            // The close button is shown only while the player is in full screen.
            rootView.findViewById(R.id.exo_close).setVisibility(View.VISIBLE);

            // A View can have only one parent, so the player is detached from wherever it is
            // before addContentView; without this Android throws IllegalStateException.
            mPlayerFrame.removeAllViews();
            mPlayerFrame.removeView(mPlayerView);
            if (mPlayerView.getParent() != null) {
                ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            }
            mFullScreenDialog.addContentView(mPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The icon switches to the shrink drawable so the same button reads as "exit full
            // screen".
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_skrink));
            mExoPlayerFullscreen = true;
            mFullScreenDialog.show();
        }
    }

    private void closeFullscreenDialog(View rootView) {
        if (getActivity() == null) {
            return;
        }
        try {
            // The rating dialog is built on every close, and any exception from it is ignored so
            // the close still finishes.
            MyFiveStarsDialog fiveStarsDialog = new MyFiveStarsDialog(
                    getActivity(),
                    getString(R.string.contact_mail));
            fiveStarsDialog.setRateText(getString(R.string.rate_dialog_message))
                    .setTitle(getString(R.string.rate_dialog_title))
                    .setForceMode(true)
                    .setPositiveButtonText(getString(R.string.rate_dialog_ok))
                    .setNegativeButtonText(getString(R.string.rate_dialog_cancel))
                    .setNeverButtonText(getString(R.string.rate_dialog_no))
                    .setUpperBound(4)
                    .setStarColor(getResources().getColor(R.color.colorPrimary))
                    .showAfter(4);
        } catch (Exception e) {

        }
        // In box TV mode the player never left mPlayerFrame, so there is nothing to move back or
        // dismiss.
        if (!isBoxTvMode) {
            mPlayerView.findViewById(R.id.exo_close).setVisibility(View.GONE);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The player's current parent is the dialog content; it is removed from that parent
            // before being added back to the frame at full size.
            mPlayerFrame.removeView(mPlayerView);
            mPlayerFrame.removeAllViews();
            ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            mPlayerFrame.addView(mPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_expand));
        }
        // Logs close events that mirror the open events, using the "close_full_screen_tv_" prefix
        // and the same title rewrite.
        if (mCurrentChannel != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "close fullscreen tv " + mCurrentChannel.getTitle());
            String title = mCurrentChannel.getTitle().replace(" ", "_").toLowerCase();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close fullscreen tv");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("close_full_screen_tv_" + title, bundle);
            String projectToken = getActivity().getString(R.string.mixpanel);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), projectToken);
            JSONObject props = new JSONObject();
            mixpanel.track("Close FullScreen Channel " + mCurrentChannel.getTitle(), props);
        }
    }

    private void initFullscreenButton(View rootView) {
        mFullScreenIcon = rootView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = rootView.findViewById(R.id.exo_fullscreen_button);
        // In box TV mode every press opens the activity; otherwise the button toggles on
        // mExoPlayerFullscreen, and only the closing path checks for an interstitial.
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                if (isBoxTvMode) {
                    openFullscreenDialog(rootView);
                } else {
                    if (!mExoPlayerFullscreen) {
                        openFullscreenDialog(rootView);

                    } else {
                        try {
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null && AdsUtil.showIntertielAdsStreaming(getActivity()))
                                activity.showIntertitiel();
                        } catch (Exception e) {

                        }

                        closeFullscreenDialog(rootView);
                    }
                }
            }
        });
    }


    /**
     * The DiscreteScrollView scroll callbacks have empty bodies.
     */
    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
    }

    @Override
    public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

    }


    /**
     * Implemented in initEvent and handed to LiveTvAdapter; onClick plays the item and
     * openFullScreen plays it if needed and then opens full screen.
     */
    public interface ChannelListener {
        void onClick(Channel item);

        void openFullScreen(Channel item);
    }

    /**
     * Releases the player and immediately initializes a new one, so a later handleClick can play
     * again.
     */
    public void release() {
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same release-and-reinitialize step runs every time the fragment stops.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        }
    }


    /**
     * Binds exo_close under the given root, the fragment view, to an optional interstitial
     * followed by closeFullscreenDialog.
     */
    public void handleCloseDialog(View rootView) {
        rootView.findViewById(R.id.exo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null && AdsUtil.showIntertielAdsStreaming(getActivity())) {
                        activity.showIntertitiel();
                    }
                } catch (Exception e) {

                }
                closeFullscreenDialog(rootView);
            }
        });
    }

    private void loadBanner(View view) {
        LinearLayout adContainer = view.findViewById(R.id.banner_container);
        // The container is made visible before the checks, so it stays visible even when no banner
        // gets loaded.
        adContainer.setVisibility(View.VISIBLE);
        if (getActivity() == null) {
            return;
        }
        if (!AdsUtil.showBanner(getActivity())) {
            return;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Only "ADMOB" and "FAN" produce a banner; any other stored provider leaves the container
        // empty.
        String adProvider = sharedPreferences.getString("ad_provider_banner", "FAN");
        String banner = sharedPreferences.getString("admob_banner", getString(R.string.admob_banner));

        String facebookBannerId = sharedPreferences.getString("facebook_banner", getString(R.string.facebook_banner));
        // getString's default applies only when the key is missing, so a stored empty ID is
        // replaced by the resource value here.
        if (facebookBannerId.equals("")) {
            facebookBannerId = getString(R.string.facebook_banner);
        }
        if (banner.equals("")) {
            banner = getString(R.string.admob_banner);
        }
        if (adProvider.equals("ADMOB")) {
            // The previous AdMob view is destroyed before a new one replaces it.
            if (adViewAdmob != null) adViewAdmob.destroy();
            adViewAdmob = new com.google.android.gms.ads.AdView(getActivity());
            // SMART_BANNER lets AdMob choose the banner height from the screen.
            adViewAdmob.setAdSize(AdSize.SMART_BANNER);
            adViewAdmob.setAdUnitId(banner);
            AdRequest adRequest = new AdRequest
                    .Builder().addTestDevice("4DEA7629CBB874413DE594622A4037BC")
                    .build();
            adViewAdmob.loadAd(adRequest);
            adContainer.addView(adViewAdmob);
            adViewAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
        if (adProvider.equals("FAN")) {
            if (adView != null) adView.destroy();
            // Tablets, as set by the is_tablet resource, get the 90 dp Facebook banner and other
            // devices the 50 dp one.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                adView = new AdView(getActivity(), facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            } else {
                adView = new AdView(getActivity(), facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            adContainer.addView(adView);
            com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("", "");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("", "");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("", "");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("", "");
                }
            };
            adView.setAdListener(listener);
            // The listener is set before loadAd so no callback is missed.
            adView.loadAd();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys both banners; any exception is ignored so super.onDestroy always runs.
        try {
            if (adView != null) {
                adView.destroy();
            }
            if (adViewAdmob != null) {
                adViewAdmob.destroy();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void handleChromeCastYoutube(View view) {
        // The cast button may be missing from the layout, in which case no listener is set.
        ImageView chromeCast = view.findViewById(R.id.media_route_button_youtube);
        if (chromeCast != null) {
            chromeCast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentChannel != null) {
                        if (youtubeLiveLink(mCurrentChannel) != null) {
                            String id = youtubeLiveLink(mCurrentChannel);
                            // Opens the current channel's LIVE YouTube link with flags false and
                            // true, the reverse of the text link's true and false.
                            YoutubeUtils.playLiveTvStreaming(getActivity(), id, false, true, 201);
                        }
                    }
                }
            });
        }
    }

    private void fetchProgramTV() {
        if (getActivity() == null) {
            return;
        }
        // Each program map is passed straight to the adapter, which must already be set by
        // initEvent.
        viewModel.getProgramTVLiveData().observe(getViewLifecycleOwner(), map -> {
            ((LiveTvAdapter) recyclerView.getAdapter()).setProgramTv(map);
        });
    }

    /**
     * Returns the link of the first stream whose source is exactly "youtube" and whose status is
     * exactly "LIVE"; for [youtube OFFLINE, youtube LIVE with link L] it returns L, and it returns
     * null for a null channel or when no stream matches.
     */
    private String youtubeLiveLink(Channel channel) {
        if (channel == null) {
            return null;
        }
        List<Stream> streams = channel.getStreams();
        for (Stream stream : streams) {
            if (stream == null)
                continue;
            if (stream.getSource() == null) {
                continue;
            }
            if (stream.getSource().equals("youtube")) {
                if ("LIVE".equals(stream.getStatus())) {
                    return stream.getLink();
                }
            }
        }
        return null;
    }
}
