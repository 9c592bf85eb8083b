/*
 * Stand-in for the azoft carousel layout manager's CarouselZoomPostLayoutListener (not the real
 * library): children shrink with their distance from the centre.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @NonNull
    @Override
    public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff) / 2f);
        // Translation stays 0; the azoft listener uses another curve and also shifts items inward.
        return new ItemTransformation(scale, scale, 0, 0);
    }
}
