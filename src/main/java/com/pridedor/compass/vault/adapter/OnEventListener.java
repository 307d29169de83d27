/*
 * Callbacks reporting selection-mode changes and when loading starts and finishes.
 */
package com.pridedor.compass.vault.adapter;

public interface OnEventListener {
    public abstract void onToggled(boolean isSelectionActive);

    public abstract void onStarted();

    public abstract void onFinished();
}
