/*
 * Stand-in for the SwipeMenuRecyclerView library's SwipeMenuRecyclerView (com.tubb.smrv), because
 * that library is not served here. A plain RecyclerView: the swiping is done by each row's
 * SwipeHorizontalMenuLayout.
 */
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touching another row does not close an open menu here, as the library's view does.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
