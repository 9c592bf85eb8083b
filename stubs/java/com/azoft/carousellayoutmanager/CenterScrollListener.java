/*
 * Stand-in for the azoft carousel layout manager's CenterScrollListener (not the real library):
 * when a scroll of a CarouselLayoutManager comes to rest, the item nearest the centre is scrolled
 * to the centre. Other layout managers are left alone.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        View nearest = null;
        float nearestOffset = 0;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            float offset = layoutManager.offsetFromCenter(child);
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        if (nearest == null) return;
        if (layoutManager.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
            int distance = Math.round(nearestOffset * layoutManager.getDecoratedMeasuredWidth(nearest));
            if (distance != 0) recyclerView.smoothScrollBy(distance, 0);
        } else {
            int distance = Math.round(nearestOffset * layoutManager.getDecoratedMeasuredHeight(nearest));
            if (distance != 0) recyclerView.smoothScrollBy(0, distance);
        }
    }
}
