package com.aldavex.liveengine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.R;

/**
 * Finds the views shared by both card layouts and sends taps on the card body to the subclass's
 * onClick. The remaining fields are filled in by subclasses only when their layout has those
 * views, so code must check for that before using them.
 */
public abstract class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Together with epgButton and fullScreenButton, this is set only by ContentViewHolder and only
     * for the definite layout.
     */
    ViewGroup channelSubContainer;
    TextView epgButton;
    View fullScreenButton;
    ImageView channelLogo;
    TextView channelName;
    Button replayButton;
    CardView channelContainer;

    public MediaViewHolder(@NonNull View itemView) {
        super(itemView);
        channelContainer = itemView.findViewById(R.id.channelContainer);
        channelLogo = itemView.findViewById(R.id.channelLogo);
        channelName = itemView.findViewById(R.id.channelName);
        replayButton = itemView.findViewById(R.id.replayButton);

        // Only the card body gets a listener here; the other controls are wired by the subclass.
        channelContainer.setOnClickListener(this);
    }


}
