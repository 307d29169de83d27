/*
 * Insets each RecyclerView child equally on all four sides.
 */
package com.pridedor.compass.vault.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space, in pixels, round every item of a list or grid.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their own space, so with space 8 two items sit 16 px apart and the
        // outer edge gets 8 px.
        outRect.set(space, space, space, space);
    }
}
