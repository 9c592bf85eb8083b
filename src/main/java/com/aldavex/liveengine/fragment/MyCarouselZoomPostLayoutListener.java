/*
 * Shrinks and shifts each carousel item by its distance from the center position, and returns the
 * scale and translation that the carousel applies after layout.
 */
package com.aldavex.liveengine.fragment;

import android.view.View;

import androidx.annotation.NonNull;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

public class MyCarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @NonNull
    @Override
    public ItemTransformation transformChild(@NonNull View child, float itemPositionOffset, int orientation) {

        final double fixedOffset = Math.abs(itemPositionOffset);
        // Scale is 2·(1 − 2·atan(|offset|+1)/π). Offset 0 gives atan(1) = π/4, so scale 1. Offset
        // 1 gives about 0.59, and the scale falls toward 0 as the offset grows.
        final float scale = (float) ((-(2 * StrictMath.atan(fixedOffset + 1)) / Math.PI + 1) * 2);

        final float translationY;
        final float translationX;
        // 1 is the vertical orientation
        if (CarouselLayoutManager.VERTICAL == orientation) {
            // Moves the item by half the size it lost, in the direction of the offset's sign.
            // Offset 1 with height 200 moves it (1 − 0.59)/2·200 ≈ 41 px.
            translationY = child.getMeasuredHeight() * (1 - scale) / 2 * Math.signum(itemPositionOffset);

            translationX = 0;
        } else {
            translationY = 0;

            translationX = child.getMeasuredWidth() * (1 - scale) / 2 * Math.signum(itemPositionOffset);
        }

        return new ItemTransformation(scale, scale, translationX, translationY);
    }
}
