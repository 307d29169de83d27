/*
 * ItemTouchHelper asks getMovementFlags which gestures a row allows. When a swipe finishes, this
 * class passes the row's position to the adapter, which decides what happens to it.
 */
package com.pridedor.compass.vault.adapter.swipeHelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a row be swiped sideways; the swipe asks the adapter to confirm the delete. Rows are not
 * dragged.
 */
public class SwipeItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final SwipeItemTouchHelperAdapter adapter;

    public SwipeItemTouchHelperCallback(SwipeItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0; START and END allow a swipe either way and follow the layout
        // direction.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION if the row's data changed before the
        // swipe finished.
        adapter.showDeleteDialog(viewHolder.getAdapterPosition());
    }
}
