/*
 * Stand-in for DiscreteScrollView (not the real library): only its ScrollStateChangeListener
 * interface, which LiveTvFragmentV2 implements.
 */
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public class DiscreteScrollView {

    /**
     * Spotlight's real DiscreteScrollView extends RecyclerView, but this class cannot be
     * constructed.
     */
    private DiscreteScrollView() {
    }

    public interface ScrollStateChangeListener<T extends RecyclerView.ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}
