/*
 * Wraps one MediaPlayer for the view's whole lifetime. setSource resets it and prepares it
 * asynchronously; onPrepared marks it ready and starts playback. The prepared flag gates pause and
 * the play/pause button, so nothing starts on an unready player. The surface callbacks attach and
 * detach the display as the SurfaceView's surface comes and goes. Every state change and tap is
 * forwarded to the VideoCallback, and detaching the view releases the player for good.
 */
package com.pridedor.compass.vault.photovideomanager.videoPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pridedor.compass.vault.R;

/**
 * Plays one video file at a time on a SurfaceView, with play/pause, previous and next buttons.
 * setSource starts the given file as soon as it is prepared; previous and next only tell the
 * callback, which picks the file.
 */
public class VideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Created once with the view and released in onDetachedFromWindow; setSource reuses it through
     * reset.
     */
    private final MediaPlayer player = new MediaPlayer();
    private final Button playPauseButton, previousButton, nextButton;
    private final SurfaceView surfaceView;
    /**
     * The current surface: null before surfaceCreated and again after surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    private VideoCallback callback;
    /**
     * True only between onPrepared and the next setSource, error or detach.
     */
    private boolean prepared;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this);
        surfaceView = findViewById(R.id.video_surface);
        playPauseButton = findViewById(R.id.video_play_pause);
        previousButton = findViewById(R.id.video_previous);
        nextButton = findViewById(R.id.video_next);
        surfaceView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Lets surfaceCreated and surfaceDestroyed attach and detach the display.
        surfaceView.getHolder().addCallback(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops what is playing and prepares the file (a path or a file:// Uri); it starts once
     * prepared. A file that can't be opened is reported through onError.
     */
    public void setSource(Uri source) {
        // Cleared first, so a tap during preparation can't start a player that is not ready.
        prepared = false;
        // reset stops the current video and returns the player to the idle state that
        // setDataSource needs.
        player.reset();
        playPauseButton.setText(R.string.video_play);
        try {
            player.setDataSource(getContext(), source);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            if (callback != null) {
                callback.onPreparing(this);
            }
            // A success arrives in onPrepared below, which starts playback; a failure arrives in
            // onError.
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public void pause() {
        // On an unprepared or stopped player nothing happens and no onPaused is sent.
        if (prepared && player.isPlaying()) {
            player.pause();
            playPauseButton.setText(R.string.video_play);
            if (callback != null) {
                callback.onPaused(this);
            }
        }
    }

    private void start() {
        player.start();
        playPauseButton.setText(R.string.video_pause);
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    @Override
    public void onClick(View view) {
        // With no callback set, no tap does anything, not even play/pause.
        if (callback == null) {
            return;
        }
        if (view == surfaceView) {
            callback.onClickVideoFrame(this);
        } else if (view == previousButton) {
            callback.onPrevious();
        } else if (view == nextButton) {
            callback.onNext();
        } else if (prepared) {
            if (player.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
        // Every prepared source starts on its own, whatever state the previous one was in.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // prepared stays true, so a tap on play starts the finished video again from the
        // beginning.
        playPauseButton.setText(R.string.video_play);
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        if (callback != null) {
            callback.onError(this, new Exception("Can't play this video (" + what + ", " + extra + ")"));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The player is not paused here; it keeps playing without a picture until surfaceCreated
        // attaches a new surface.
        player.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        prepared = false;
        // After release this view can't play again.
        player.release();
    }
}
