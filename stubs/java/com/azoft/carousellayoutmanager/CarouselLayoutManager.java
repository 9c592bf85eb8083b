/*
 * Stand-in for the azoft carousel layout manager (not the real library): a LinearLayoutManager
 * that, after each layout and scroll, gives every child the scale and translation its
 * PostLayoutListener returns for the child's distance from the centre (in items). Items further
 * than setMaxVisibleItems from the centre are hidden. circleLayout is not supported: the items
 * are laid out in a line.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Its LinearLayoutManager methods, such as findFirstVisibleItemPosition, work here, whereas the
 * azoft CarouselLayoutManager extends RecyclerView.LayoutManager directly and has none of them.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = Integer.MAX_VALUE;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // LinearLayoutManager does not use the context
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    /**
     * Scrolls along the orientation and transforms the children again; returns the distance done.
     */
    protected int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int done = getOrientation() == HORIZONTAL
                ? super.scrollHorizontallyBy(delta, recycler, state)
                : super.scrollVerticallyBy(delta, recycler, state);
        transformChildren();
        return done;
    }

    /**
     * The distance from the child's centre to this layout's centre, in item sizes (0 = centred).
     */
    float offsetFromCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            float size = getDecoratedMeasuredWidth(child);
            float center = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            return size == 0 ? 0 : (center - getWidth() / 2f) / size;
        }
        float size = getDecoratedMeasuredHeight(child);
        float center = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
        return size == 0 ? 0 : (center - getHeight() / 2f) / size;
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = offsetFromCenter(child);
            child.setVisibility(Math.abs(offset) > maxVisibleItems ? View.INVISIBLE : View.VISIBLE);
            if (postLayoutListener == null) continue;
            ItemTransformation transformation = postLayoutListener.transformChild(child, offset, getOrientation());
            child.setScaleX(transformation.scaleX);
            child.setScaleY(transformation.scaleY);
            child.setTranslationX(transformation.translationX);
            child.setTranslationY(transformation.translationY);
        }
    }

    public interface PostLayoutListener {
        @NonNull
        ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation);
    }
}
