/*
 * Lists four appearance states: default, morning, evening and night.
 */
package com.pridedor.compass.vault.compass.global;

public enum State {
    defaultState,
    morningState,
    eveningState,
    nightState
}
