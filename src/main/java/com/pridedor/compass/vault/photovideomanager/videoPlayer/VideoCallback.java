/*
 * The state and tap methods pass the reporting player. onBuffering gets only a 0–100 percent, and
 * onPrevious and onNext get nothing. The player sends none of them while no callback is set.
 */
package com.pridedor.compass.vault.photovideomanager.videoPlayer;

/**
 * What a VideoPlayer reports to its screen: the player's states, taps on the picture, and the
 * previous/next buttons, which the screen answers by giving the player another source.
 */
public interface VideoCallback {

    void onStarted(VideoPlayer player);

    void onPaused(VideoPlayer player);

    void onPreparing(VideoPlayer player);

    void onPrepared(VideoPlayer player);

    void onBuffering(int percent);

    void onError(VideoPlayer player, Exception e);

    void onCompletion(VideoPlayer player);

    void onClickVideoFrame(VideoPlayer player);

    void onPrevious();

    void onNext();
}
