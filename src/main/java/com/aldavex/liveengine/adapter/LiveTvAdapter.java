/*
 * Shows TV channels in a RecyclerView and decides what happens when a channel card is tapped. The
 * adapter picks one of two card layouts from knownWidth, and only the definite layout adds
 * fullscreen, guide and program-name controls. Binding sets the visibility of those controls and
 * loads each logo with Glide once the view has a width. Taps go through ContentViewHolder.onClick,
 * which checks the channel, may show a mobile-data alert, filters and sorts the streams and logs
 * Firebase and Mixpanel events. It then hands off to the ChannelListener, VLC, a Custom Tab or a
 * TV guide app. Drag moves reorder the shared channel list and save each index to preferences.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.news.NewsDetailsActivity;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.IntentUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class LiveTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    public static final int TYPE_CONTENT = 0, TYPE_LOADER = 1;
    private List<Channel> channels;
    private Context mContext;
    /**
     * Receives plain card taps and fullscreen requests from ContentViewHolder.onClick.
     */
    private LiveTvFragmentV2.ChannelListener channelListener;
    /**
     * When true the definite layout is inflated and the fullscreen, guide and program-name
     * controls are bound; when false those holder fields stay null.
     */
    private boolean knownWidth;
    /**
     * Maps a channel title in lower case to the URL of its program page, as read in onClick.
     */
    private HashMap<String, String> programTv;
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private  ShowTutorial showTutorial;

    /**
     * The list is stored by reference, so updateData and onViewMoved also change the list the
     * caller passed in.
     */
    public LiveTvAdapter(List<Channel> channels, Context context, boolean knownWidth) {
        this.channels = channels;
        this.mContext = context;
        this.knownWidth = knownWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The layout depends on knownWidth, so both content layouts must define channelContainer,
        // channelLogo, channelName and replayButton for MediaViewHolder to find.
        if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(knownWidth ? R.layout.adapter_media_definite : R.layout.adapter_media, viewGroup, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_loading, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Loader holders have nothing to bind.
        if (getItemViewType(position) == TYPE_CONTENT)
            bindContent((ContentViewHolder) viewHolder, position);
    }

    private void bindContent(ContentViewHolder contentViewHolder, int i) {
        // The button is dimmed when the channel has no id, because the guide lookup needs that id.
        // Only the definite layout has the button.
        if (knownWidth)
            contentViewHolder.epgButton.setAlpha(channels.get(i).getId() == null ? .54F : .87F);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as a
        // missing leading '#'.
        if (knownWidth && channels.get(i).getPrimaryColor() != null) {
            contentViewHolder.channelSubContainer.setBackgroundColor(Color.parseColor(channels.get(i).getPrimaryColor()));
        }
        if (i == 0 && !PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("tutorial_shown", false)) {
            contentViewHolder.channelLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentViewHolder.channelLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] point = new int[2];
                    contentViewHolder.channelLogo.getLocationOnScreen(point);
                }
            });
        }
        final Channel channel = channels.get(i);
        // Without a context the views are left as the recycled holder had them.
        if (mContext == null) return;
        // The replay button is hidden on every bind and never shown by this adapter.
        contentViewHolder.replayButton.setVisibility(View.GONE);
        contentViewHolder.channelName.setVisibility(View.GONE);
        // Only the exact string "true" shows the program name; "True" or "1" hide it.
        if ((Boolean.TRUE.toString().toLowerCase()).equals(channel.getShowprogram())) {
            contentViewHolder.channelName.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.channelName.setVisibility(View.GONE);
        }
        // The guide button is kept in the layout but made invisible, so the card's spacing does
        // not shift for channels without an id.
        if (knownWidth && channel.getId() == null) {
            contentViewHolder.epgButton.setVisibility(View.INVISIBLE);
        } else if (knownWidth) {
            contentViewHolder.epgButton.setVisibility(View.VISIBLE);

        }
        // The transparent logo falls back to the normal logo and is written back into the Channel,
        // so later binds skip this step.
        if (channel.getLogoTransparent() == null) {
            channel.setLogoTransparent(channel.getLogo());
        }
        // Posting waits until the logo view has been laid out, so getWidth returns its real size;
        // a width of 240 gives the URL logo + "?width=240".
        contentViewHolder.channelLogo.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The context must be an Activity for this cast, and isDestroyed exists
                        // only from API 17, which is why older versions only check for null.
                        if ((mContext == null) || ((Activity) mContext).isDestroyed())
                            return;
                        else {
                            GlideApp.with(mContext).load(channel.getLogoTransparent() + "?width=" + contentViewHolder.channelLogo.getWidth()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(contentViewHolder.channelLogo);
                        }
                    } else {
                        if (mContext == null) return;
                        GlideApp.with(mContext).load(channel.getLogoTransparent() + "?width=" + contentViewHolder.channelLogo.getWidth()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(contentViewHolder.channelLogo);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public void updateData(List<Channel> newChannels) {
        if (newChannels == null) {
            newChannels = new ArrayList<>();
        }
        channels.clear();
        channels.addAll(newChannels);
        // A full refresh is used because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position.
        return channels.isEmpty() ? TYPE_LOADER : TYPE_CONTENT;
    }

    public void setChannelListener(LiveTvFragmentV2.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public LiveTvFragmentV2.ChannelListener getChannelListener() {
        return channelListener;
    }

    public void setProgramTv(HashMap<String, String> programTv) {
        this.programTv = programTv;
    }

    public HashMap<String, String> getProgramTv() {
        return programTv;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // After the swap every channel's index is saved by its title, so the next load keeps the
        // whole order. Channels with the same title share one key.
        Collections.swap(channels, oldPosition, newPosition);
        SharedPreferences.Editor positions = mContext.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < channels.size(); i++) positions.putInt(channels.get(i).getTitle(), i);
        positions.apply();
        // The swap and the saved indexes are done before notifying, so the moved item is drawn
        // from the list order that was just saved.
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {

    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one channel card and routes every tap on it through onClick.
     */
    public class ContentViewHolder extends MediaViewHolder {

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            // These views exist only in the definite layout; in the other layout only
            // channelContainer receives taps.
            if (knownWidth) {
                fullScreenButton = itemView.findViewById(R.id.fullScreenButton);
                epgButton = itemView.findViewById(R.id.epgButton);
                channelSubContainer = itemView.findViewById(R.id.channelSubContainer);
                fullScreenButton.setOnClickListener(this);
                epgButton.setOnClickListener(this);
                channelName.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View view) {

            // The layout position is used so the channel matches what is drawn, even while an
            // adapter change is still pending.
            final Channel channel = channels.get(getLayoutPosition());
            LinkedList<Stream> streams = new LinkedList<>();
            if (mContext == null) return;
            if (channel == null) return;
            // Traitements pour l'applications ou il y a le type et l'id de l'application
            if (channel.getType() != null && channel.getType().equals("playstore") && channel.getPackageName() != null) {
                IntentUtil.openAppPlayStore(mContext, channel.getPackageName());
                return;
            }
            // Traitement si on clique sur le nom de programme TV
            if (view.getId() == R.id.channelName) {
                if (programTv == null) return;
                // The lookup key is the title in lower case, so "France 2" matches the key "france
                // 2".
                String url = programTv.get(channel.getTitle().toLowerCase());
                if (url != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "program tv " + channel.getTitle());
                    // Spaces become underscores, so the title "Canal Plus" gives the event
                    // "program_tvcanal_plus".
                    String eventName = channel.getTitle().replace(" ", "_").toLowerCase();
                    bundle.putString("item_name", "program tv") ;

                    // Firebase
                    FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(mContext);
                    firebaseAnalytics.logEvent("program_tv"+eventName, bundle);

                    // Gestion du token Mixpanel
                    String token = mContext.getString(R.string.mixpanel);
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, token);
                    JSONObject props = new JSONObject();
                    String eventLogName = "program "+"TV "+channel.getTitle();
                    mixpanel.track(eventLogName, props);



                    News news = new News();
                    news.setTitle(channel.getTitle());

                    news.setUrl(url);
                    news.setJSEnabled(true);
                    ((Activity) mContext).startActivityForResult(new Intent(mContext, NewsDetailsActivity.class).putExtra("news", news), 200);


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Le programme TV de la chaine " + channel.getTitle() + " n'est pas disponible pour le moment, merci pour votre compréhension").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
                return;
            }
            // Because && binds tighter than ||, the dialog shows whenever the stream list is null
            // or empty.
            if (channel != null && channel.getStreams() == null || (channel.getStreams() != null && channel.getStreams().size() < 1)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
                return;
            }
            // The data-cost alert appears only for taps on the card body, while on a mobile
            // connection, and until the user has picked the always option.
            if (view.getId() == R.id.channelContainer && !PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("never_repeat_alert", false) && ConnectionUtils.isOnMobileConnection(mContext)) {
                new AlertDialog.Builder(mContext).setCancelable(true)
                        .setTitle(mContext.getString(R.string.data_connection))
                        .setNeutralButton(mContext.getString(R.string.cancel), (d, w) -> {

                        }).setPositiveButton(mContext.getString(R.string.Toujours), (d, w) -> {
                    PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit().putBoolean("never_repeat_alert", true).apply();
                    // Replaying the tap with channelLogo, whose id is not channelContainer, skips
                    // this alert and reaches the final branch that calls channelListener.onClick.
                    onClick(channelLogo);
                }).setNegativeButton(mContext.getString(R.string.time), (d, w) -> {
                    onClick(channelLogo);
                }).setMessage(mContext.getString(R.string.fees_data)).show();
                return;

            }

            // Null streams, streams without a status and streams marked FAILED are dropped. The
            // filtered list replaces the channel's own list, so they stay dropped on later taps.
            for (Stream stream : channel.getStreams()) {
                if (stream == null || stream.getStatus() == null || stream.getStatus().equals("FAILED")) {
                } else {
                    streams.add(stream);
                }
            }
            channel.setStreams(streams);


            for (Stream stream : channel.getStreams()) {
                // Each FORCED stream opens its link in a Custom Tab. The method does not return
                // here, so the VLC check and the later steps still run.
                if (stream != null && stream.getStatus() != null && stream.getStatus().equals("FORCED")) {
                    try {

                        ((Activity) mContext).startActivityForResult(new CustomTabsIntent.Builder().addDefaultShareMenuItem().setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary)).build().intent.setData(Uri.parse(stream.getLink())), 200);
                    } catch (Exception ex) {
                    }
                }
            }


            for (Stream stream : channel.getStreams()) {
                // The first stream whose status contains "VLC" is sent to the VLC package, and the
                // method returns after it. If that launch throws, a dialog offers to install VLC
                // from the store.
                if (stream != null && stream.getStatus() != null && stream.getStatus().contains("VLC")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(stream.getLink()), "video/*");
                        intent.setPackage("org.videolan.vlc");
                        ((Activity) mContext).startActivityForResult(intent, 200);
                    } catch (Exception ex) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.install_vlc).setCancelable(true).setPositiveButton("Installer", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    IntentUtil.openAppPlayStore(mContext, "org.videolan.vlc");
                                } catch (Exception ex) {
                                }
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                    return;
                }
            }

            List<Stream> streamList = channel.getStreams();
            // Streams are ordered by ascending fail count, so counts "3" and "1" put the second
            // stream first; the sorted list stays on the channel for the listener to use.
            Collections.sort(streamList, new Comparator<Stream>() {
                @Override
                public int compare(Stream stream1, Stream stream2) {
                    try {
                        int failCount1 = Integer.parseInt(stream1.getFailcount());
                        int failCount2 = Integer.parseInt(stream2.getFailcount());
                        return failCount1 - failCount2;
                    } catch (Exception ex) {
                        return -1;
                    }
                }
            });
            channel.setStreams(streamList);


            Bundle bundle = new Bundle();
            bundle.putString("item_id", "open tv " + channel.getTitle());
            String eventName = channel.getTitle().replace(" ", "_").toLowerCase();
            bundle.putString("item_name", "open tv") ;

            // Firebase
            FirebaseAnalytics firebaseAnalytics =  FirebaseAnalytics.getInstance(mContext);
            // For the title "Canal Plus" this logs the event "open_tv_canal_plus".
            firebaseAnalytics.logEvent("open_tv_"+eventName, bundle);

            // Gestion du token Mixpanel
            String token = mContext.getString(R.string.mixpanel);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, token);
            JSONObject props = new JSONObject();
            String eventLogName = "Open Channel "+channel.getTitle();
            mixpanel.track(eventLogName, props);


            // Si ont demande de charger en plein ecran directement, on ne charge pas les liens
            if (knownWidth && view.getId() == R.id.fullScreenButton) {
                channelListener.openFullScreen(channel);
                return;
            } else if (knownWidth && view.getId() == R.id.epgButton) {
                if (channel.getId() == null) {
                    Toast.makeText(mContext, "Listings not available for this channel, it will be available soon", Toast.LENGTH_LONG).show();
                    return;
                }
                // The guide app is reached by an implicit intent whose action comes from a string
                // resource, with the channel id as "channelId". If no activity handles it, a
                // dialog offers the guide app's store page.
                Intent intent = new Intent(mContext.getString(R.string.default_tv_guide_action));
                intent.putExtra("channelId", channel.getId());
                try {
                    mContext.startActivity(intent);

                } catch (Exception e) {
                    new AlertDialog.Builder(mContext).setTitle(R.string.app_tv_guide_name)
                            .setMessage("\nTo be able to consult channels listings you should first install our separate application for tv listings.\n" +
                                    "\nNOTE: the new installed app will behave like and internal extension and won't require any manual navigation to the chosen channel's listings.\n")
                            .setPositiveButton("INSTALL", (d, w) -> {
                                IntentUtil.openAppPlayStore(mContext, mContext.getString(R.string.tv_guide_package));
                            }).setNeutralButton("MAYBE LATER", (d, w) -> {
                        d.dismiss();
                    }).create().show();
                }
                return;
            } else {

                // Card-body taps, and taps replayed after the data alert, end here.
                if (channelListener != null) {
                    channelListener.onClick(channel);
                }
                return;
            }


        }


    }

    public interface ShowTutorial{
        void showTutorial(View ... views);
    }

    static{
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
