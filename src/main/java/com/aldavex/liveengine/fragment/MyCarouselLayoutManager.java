/*
 * Extends the carousel layout manager with a slower animated scroll, and turns off horizontal
 * scrolling for a vertical orientation. The smooth scroller asks this manager for its direction,
 * so target positions follow the carousel's own geometry.
 */
package com.aldavex.liveengine.fragment;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

public class MyCarouselLayoutManager extends CarouselLayoutManager {

    public MyCarouselLayoutManager(int orientation) {
        super(orientation);
    }

    public MyCarouselLayoutManager(int orientation, boolean circleLayout) {
        super(orientation, circleLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyCarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying by 1.2 makes
            // each scroll take 20% longer. At 160 dpi the default 25/160 = 0.156 ms becomes 0.1875
            // ms per pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1.2f * super.calculateSpeedPerPixel(displayMetrics);
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A vertical carousel consumes no horizontal distance. A horizontal one hands dx to the
        // shared scrollBy, whose return value is the distance actually moved.
        if (VERTICAL == getOrientation()) {
            return 0;
        } else {
            return scrollBy(dx, recycler, state);
        }
    }
}
