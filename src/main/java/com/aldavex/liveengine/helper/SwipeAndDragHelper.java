/*
 * Drives long-press drag reordering of RecyclerView rows. ItemTouchHelper calls into this class,
 * which passes each move (and any swipe) on to an ActionCompletionContract as adapter positions,
 * and dims the row while it is held.
 */
package com.aldavex.liveengine.helper;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeAndDragHelper extends ItemTouchHelper.Callback{
    private ActionCompletionContract contract;

    public SwipeAndDragHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // While a row is dragged, it moves only along the horizontal axis.
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the adapter has pending
        // updates. The contract must move the data and notify the adapter, and returning true
        // tells ItemTouchHelper the move took effect.
        contract.onViewMoved(source.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The row sits at alpha 0.54 while the finger holds it and goes back to 1.0 once it is
        // released, including during the settle animation. super still applies the dX/dY
        // translation.
        if(isCurrentlyActive) {
            viewHolder.itemView.setAlpha(0.54f);
        }
        else {
            viewHolder.itemView.setAlpha(1.0f);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface ActionCompletionContract{
        void onViewMoved(int oldPosition,int newPosition);
        void onViewSwiped(int position);
    }
}
