/*
 * One callback serves both gestures; isLongClick tells them apart.
 */
package com.pridedor.compass.vault.adapter.swipeHelper;

import android.view.View;

/**
 * A tap (or long press) on a list row.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position, boolean isLongClick);
}
