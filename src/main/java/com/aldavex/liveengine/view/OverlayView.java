/*
 * Supplies the text layer for one tutorial step. The constructor inflates the overlay layout once
 * and keeps its three text views. provideInfo then fills them from string resources and hands back
 * this same view.
 */
package com.aldavex.liveengine.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.aldavex.liveengine.R;

/**
 * The text shown over the tutorial's dimmed screen: a title, a description and the label that
 * leads to the next step.
 */
public class OverlayView extends FrameLayout {
    private TextView title;
    private TextView description;
    private TextView next;

    public OverlayView(Activity activity) {
        super(activity);
        inflate(activity, R.layout.view_overlay, this);
        title = findViewById(R.id.overlay_title);
        description = findViewById(R.id.overlay_description);
        next = findViewById(R.id.overlay_next);
    }

    /**
     * Sets the three texts and returns this view, ready to be given as a target's overlay.
     */
    public View provideInfo(@StringRes int title, @StringRes int description, @StringRes int next) {
        // Each argument is a string resource id, so setText(int) looks the text up. The parameters
        // have the same names as the fields, hence this. on the left.
        this.title.setText(title);
        this.description.setText(description);
        this.next.setText(next);
        return this;
    }
}
