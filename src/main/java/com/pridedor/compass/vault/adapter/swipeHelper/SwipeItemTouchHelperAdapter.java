/*
 * IntruderSelfieSwipeAdapter implements it, and SwipeItemTouchHelperCallback calls it with adapter
 * positions.
 */
package com.pridedor.compass.vault.adapter.swipeHelper;

/**
 * What an ItemTouchHelper callback asks of the list it works on: a drag moves a row, a swipe
 * asks to delete one.
 */
public interface SwipeItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void showDeleteDialog(int position);
}
