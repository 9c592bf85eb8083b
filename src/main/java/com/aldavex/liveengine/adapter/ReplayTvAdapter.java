/*
 * Shows replay programs as media cards, or one loader row while the list is empty. getItemCount
 * and getItemViewType both key on emptiness, so an empty list yields exactly one TYPE_LOADER row,
 * and only content rows are bound. A content card shows the program title on its replay button and
 * loads the logo after layout. Tapping the button logs analytics and opens ProgramActivity with
 * that program.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.ProgramActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.ReplayProgram;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplayTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_LOADER = 1;
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private Context mContext;
    private List<ReplayProgram> replays;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER accepts cookies only from the server that sent them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ReplayTvAdapter(List<ReplayProgram> replays, Context mContext) {
        this.replays = replays;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_media, viewGroup, false));
        } else {
            return new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_loading, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loader rows need no binding.
        if (getItemViewType(position) == TYPE_CONTENT) {
            bindContent((ContentViewHolder) holder, position);
        }
    }

    private void bindContent(final ContentViewHolder holder, int position) {
        // Only the first row, and only while the tutorial_shown preference is false, gets a layout
        // listener.
        if (position == 0) {
            boolean tutorialShown = PreferenceManager
                    .getDefaultSharedPreferences(mContext.getApplicationContext())
                    .getBoolean("tutorial_shown", false);
            if (!tutorialShown)
                holder.channelLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first callback, so later layout
                        // passes do not run it again.
                        holder.channelLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Get the position of the image on the screen
                        int[] location = new int[2];
                        holder.channelLogo.getLocationOnScreen(location);
                    }
                });
        }
        final ReplayProgram replayProgram = replays.get(position);
        holder.channelName.setText(replayProgram.getTitle());
        // Set the title to the replay button
        holder.replayButton.setText(replayProgram.getTitle());
        // Removes any compound drawables from the button, so only the title text shows.
        holder.replayButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (mContext == null) {
            return;
        }
        // Same deferred load as the radio list: after layout the real width goes into the ?width=
        // parameter, and a destroyed activity or any exception skips the load.
        holder.channelLogo.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (mContext == null || ((Activity) mContext).isDestroyed()) return;
                        // Load logo only when the image view has been drawn
                        GlideApp.with(mContext)
                                .load(replayProgram.getLogo() + "?width=" + holder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(holder.channelLogo);
                    } else {
                        if (mContext == null) return;
                        // Load logo only when the image view has been drawn
                        GlideApp.with(mContext)
                                .load(replayProgram.getLogo() + "?width=" + holder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(holder.channelLogo);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows one loader row.
        return replays.isEmpty() ? 1 : replays.size();
    }

    public void updateData(List<ReplayProgram> newReplays) {
        // Null counts as empty, which switches the list to the single loader row.
        if (newReplays == null) {
            newReplays = new ArrayList<>();
        }
        replays.clear();
        replays.addAll(newReplays);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, decided only by whether the list is empty.
        if (replays.isEmpty()) {
            return TYPE_LOADER;
        } else {
            return TYPE_CONTENT;
        }
    }

    /**
     * Holds the inflated loader layout and nothing else.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ContentViewHolder extends MediaViewHolder {

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            // Hidden rather than gone, so the name view keeps its space.
            channelName.setVisibility(View.INVISIBLE);
            // Only the replay button receives clicks in this holder.
            replayButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every exception is swallowed. A stale position, a non-Activity context or a null
            // title makes the tap do nothing.
            try {
                ReplayProgram program = replays.get(getLayoutPosition());
                //open replay event in firebase and mixpanel
                Bundle bundleReplay = new Bundle();
                String replayName = program.getTitle();
                bundleReplay.putString(FirebaseAnalytics.Param.ITEM_ID, "open replay " + replayName);
                // Spaces become underscores and letters go lowercase, so "Le Journal" logs
                // open_replay_le_journal.
                String firebaseReplay = replayName.replace(" ", "_").toLowerCase();
                bundleReplay.putString(FirebaseAnalytics.Param.ITEM_NAME, "open replay");
                FirebaseAnalytics.getInstance(mContext).logEvent("open_replay_" + firebaseReplay, bundleReplay);
                String MIXPANEL_TOKEN = mContext.getString(R.string.mixpanel);
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, MIXPANEL_TOKEN);
                JSONObject props = new JSONObject();

                mixpanel.track("Open Replay " + program.getTitle(), props);

                // The program goes in as the Program extra, and ProgramActivity is started for
                // result with request code 200.
                Intent intent = new Intent(mContext, ProgramActivity.class);
                intent.putExtra("Program", program);
                ((Activity) mContext).startActivityForResult(intent, 200);
            } catch (Exception ignore) {
            }
        }
    }
}
