/*
 * Lists radio stations as media cards. Binding sets the station name and then posts the logo load,
 * so it runs once the logo view has a width. That width is sent to the server as a query
 * parameter. onClick logs an open event to Firebase Analytics and Mixpanel. It then starts
 * RadioPlayerActivity on the first stream link, or shows a dialog when the station has no streams.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.GlideApp;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.player.RadioPlayerActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

import org.json.JSONObject;

public class RadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, cleared and refilled by updateData.
     */
    private List<Radio> radioList;

    public RadioAdapter(Context mContext, List<Radio> radioList) {
        this.mContext = mContext;
        this.radioList = radioList;
    }

    public void updateData(List<Radio> newData) {
        // Null is not replaced here; addAll(null) throws after the list has already been cleared.
        radioList.clear();
        radioList.addAll(newData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new RadioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_media, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Radio radio = radioList.get(position);
        final RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
        // With no context the row is left unbound, not even the name.
        if (mContext == null) {
            return;
        }
        radioViewHolder.channelName.setText(radio.getName());

        // post delays the load until after layout, so getWidth returns the measured width instead
        // of 0. A 240 px view requests the logo URL followed by ?width=240.
        radioViewHolder.channelLogo.post(new Runnable() {
            @Override
            public void run() {
                // Any failure while loading the logo is swallowed, leaving the view's current
                // image.
                try {
                    // Activity.isDestroyed exists only from API 17, hence the split. Glide refuses
                    // to start a load for a destroyed activity, hence the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (mContext == null || ((Activity) mContext).isDestroyed()) return;
                        // Load logo only when the image view has been drawn
                        GlideApp.with(mContext)
                                .load(radio.getLogoNegative() + "?width=" + radioViewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(radioViewHolder.channelLogo);
                    } else {
                        if (mContext == null) return;
                        // Load logo only when the image view has been drawn
                        GlideApp.with(mContext)
                                .load(radio.getLogoNegative() + "?width=" + radioViewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(radioViewHolder.channelLogo);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return radioList.size();
    }

    class RadioViewHolder extends MediaViewHolder {
        public RadioViewHolder(@NonNull View itemView) {
            super(itemView);
            // INVISIBLE keeps the replay button's space in the layout while hiding it.
            replayButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (mContext == null) {
                return;
            }

            // Uses the position the user saw on screen.
            Radio radio = radioList.get(getLayoutPosition());

            //open radio event in firebase and mixpanel
            Bundle bundleRadio = new Bundle();
            String radioName = radio.getName();
            bundleRadio.putString(FirebaseAnalytics.Param.ITEM_ID, "open radio " + radioName);
            // Spaces become underscores and letters go lowercase, so a station named "Radio One"
            // logs the event open_radio_radio_one.
            String firebaseRadio = radioName.replace(" ", "_").toLowerCase();
            bundleRadio.putString(FirebaseAnalytics.Param.ITEM_NAME, "open radio");
            FirebaseAnalytics.getInstance(mContext).logEvent("open_radio_" + firebaseRadio, bundleRadio);

            String MIXPANEL_TOKEN = mContext.getString(R.string.mixpanel);
            // The Mixpanel token is read from a string resource, and the event is sent with empty
            // properties.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, MIXPANEL_TOKEN);
            JSONObject props = new JSONObject();

            mixpanel.track("Open Radio " + radio.getName(), props);

            // Only the first stream is used. A null first entry returns silently, after the
            // analytics events have already been logged.
            if (radio.getStreams() != null && radio.getStreams().size() >= 1) {
                if (radio.getStreams().get(0) == null) return;
                Intent intent = new Intent(mContext, RadioPlayerActivity.class);
                // The stream link goes in as the intent data and the whole Radio as RADIO_EXTRA.
                // The cast below requires the context to be MainActivity, not just any Activity.
                intent.setData(Uri.parse(radio.getStreams().get(0).getLink()));
                // Add the radio as an extra of the intent
                intent.putExtra("RADIO_EXTRA", radio);
                ((MainActivity) mContext).startActivityForResult(intent, 200);
            } else {
                // Shown when the station has no streams. The dialog is cancelable, and its button
                // closes it without doing anything else.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
