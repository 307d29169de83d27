/*
 * Plays a list of HideMusic tracks using one MediaPlayer that is created in onCreate and reused
 * for every track. onCreate wires the views and buttons, reads the list and start index from the
 * intent, and calls playTrack. playTrack resets the player, loads the track's path and restarts a
 * 100 ms progress loop. The button handlers and onCompletion share currentTrackIndex, isRepeating
 * and isShuffling to choose which track plays next. Seek bar drags halt the loop while the user
 * moves the thumb, and onDestroy stops the loop before releasing the player.
 */
package com.pridedor.compass.vault.music;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Plays the HideMusic list passed in the "path" extra, starting at the index in the
 * Utility.EXTRA_POSITION extra. It also handles end of track and seek bar drags for that list.
 */
public class MusicPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Installed as the support action bar with an empty title, so titleText is the visible label.
     * titleText shows the screen name first, then each track's title.
     */
    Toolbar toolbar;

    TextView titleText;
    ImageView backButton;

    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Reset by playTrack before each new track and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created while the activity is constructed, so progressUpdater runs on the main thread and
     * may update views.
     */
    private final Handler progressHandler = new Handler();
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    /**
     * The repeat and shuffle handlers each clear the other flag when switched on. onCompletion
     * checks repeat first.
     */
    private boolean isShuffling = false;
    private boolean isRepeating = false;

    /**
     * Replaced in onCreate by the intent extra, which may be null; playTrack checks for null and
     * empty before loading.
     */
    private List<HideMusic> tracks = new ArrayList<>();
    /**
     * The button handlers and onCompletion wrap this at both ends to keep it within 0..size-1.
     */
    private int currentTrackIndex;



    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.music_player));
        backButton = findViewById(R.id.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayerActivity.this.finish();
            }
        });
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * Sends a "Screen" event named after this class with view=true. The manager is built only for
     * its constructor's effect, and no reference is kept.
     */
    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(MusicPlayerActivity.class.getSimpleName());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "true");
        trackerModel.setEvent_properties(map);
        new AnalyticsTrackerManager(this, trackerModel);
    }

    /**
     * Leaves currentTrackIndex alone; callers set it themselves. prepare() is synchronous, so it
     * blocks until the track is loaded and start can follow at once.
     */
    public void playTrack(int index) {
        try {
            // Needed so setDataSource can be called again on a player that already held a track.
            mediaPlayer.reset();
            if (tracks != null && tracks.size() != 0) {
                mediaPlayer.setDataSource(tracks.get(index).getNewPathUrl());
                mediaPlayer.prepare();
                mediaPlayer.start();
                titleText.setText(tracks.get(index).getTitle());
            }
            playPauseButton.setImageResource(R.drawable.ic_pause);
            seekBar.setProgress(0);
            // A max of 100 makes bar progress a percentage, which matches what progressUpdater and
            // onStopTrackingTouch work with.
            seekBar.setMax(100);
            startProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public void startProgressUpdates() {
        // The runnable reposts itself, so one call keeps it running until removeCallbacks is
        // called.
        progressHandler.postDelayed(progressUpdater, 100);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Duration and position are in milliseconds; they are formatted for display and turned
            // into a percentage by Utility.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            totalTimeText.setText("" + Utility.formatDuration(totalDuration));
            currentTimeText.setText("" + Utility.formatDuration(currentDuration));

            int progress = Utility.getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);

            // Rescheduling keeps the loop alive; only the seek-bar handlers and onDestroy remove
            // it.
            progressHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Checked in order: repeat replays the same index, shuffle picks a random one, otherwise
        // play advances and wraps to 0 after the last track.
        if (isRepeating)
            playTrack(currentTrackIndex);
        else if (isShuffling) {
            // nextInt(size) returns 0..size-1; for example, 5 tracks give 0 to 4, and the current
            // track can be picked again.
            currentTrackIndex = new Random().nextInt((tracks.size() - 1 - 0) + 1) + 0;
            playTrack(currentTrackIndex);
        } else if (currentTrackIndex < tracks.size() - 1) {
            // Pre-increment stores the new index before playTrack reads it.
            playTrack(++currentTrackIndex);
        } else {
            playTrack(0);
            currentTrackIndex = 0;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_song);

        initToolbar();

        playPauseButton = (ImageButton) findViewById(R.id.playButton);
        ImageButton fastForward = (ImageButton) findViewById(R.id.forwardButton);
        ImageButton fastRewind = (ImageButton) findViewById(R.id.rewindbutton);
        ImageButton btnNext = (ImageButton) findViewById(R.id.nextButton);
        ImageButton btnPrevious = (ImageButton) findViewById(R.id.previousButton);
        repeatButton = (ImageButton) findViewById(R.id.repeatButton);
        shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currentTimeText = (TextView) findViewById(R.id.currentTime);
        totalTimeText = (TextView) findViewById(R.id.totalTime);


        // Must exist before the listeners are set and before playTrack, which resets it.
        mediaPlayer = new MediaPlayer();

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        seekBar.setOnSeekBarChangeListener(this);
        // Registered before the first playTrack so the first track's end also triggers
        // onCompletion.
        mediaPlayer.setOnCompletionListener(this);

        // Unchecked cast: the extra must be a serializable List of HideMusic, such as an
        // ArrayList.
        tracks = (List<HideMusic>) getIntent().getSerializableExtra("path");
        // Defaults to 0 when the extra is absent.
        currentTrackIndex = getIntent().getIntExtra(Utility.EXTRA_POSITION, 0);

        playTrack(currentTrackIndex);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the opposite state: pause while playing, play while paused.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.play);
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.ic_pause);
                    }
                }
            }
        });

        fastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 5000 ms ahead, clamped to the end; for example, at 58000 of 60000 the
                // target 63000 is past the end, so it seeks to 60000.
                int millisecond = mediaPlayer.getCurrentPosition() + 5000;

                if (millisecond <= mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(millisecond);
                } else {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                }
            }
        });

        fastRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 5000 ms back, clamped at 0; for example, at 3000 the target -2000 becomes
                // 0.
                int millisecond = mediaPlayer.getCurrentPosition() - 5000;
                if (millisecond >= 0) {
                    mediaPlayer.seekTo(millisecond);
                } else {
                    mediaPlayer.seekTo(0);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last track to the first. The index is updated after playTrack
                // returns.
                if (currentTrackIndex < (tracks.size() - 1)) {
                    playTrack(currentTrackIndex + 1);
                    currentTrackIndex = currentTrackIndex + 1;
                } else {
                    playTrack(0);
                    currentTrackIndex = 0;
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the first track to the last; for example, with 4 tracks, index 0 goes
                // to 3.
                if (currentTrackIndex > 0) {
                    playTrack(currentTrackIndex - 1);
                    currentTrackIndex = currentTrackIndex - 1;
                } else {
                    playTrack(tracks.size() - 1);
                    currentTrackIndex = tracks.size() - 1;
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching repeat on also clears shuffle and resets the shuffle icon.
                if (isRepeating) {
                    isRepeating = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.ic_repeat);
                } else {
                    isRepeating = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    isShuffling = false;
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching shuffle on also clears repeat and resets the repeat icon.
                if (isShuffling) {
                    isShuffling = false;
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
                } else {
                    isShuffling = true;
                    Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
                    isRepeating = false;
                    repeatButton.setImageResource(R.drawable.ic_repeat);
                }
            }
        });

        trackScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Released through OpenHelperManager in onDestroy when it is non-null.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        // Stopped only while playing, then released in every case.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Removed before release so the loop cannot query a released player.
        progressHandler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home navigates up to the parent activity. Every item returns true, marking it handled.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Leaving the app (not just this screen) closes the whole task
        if (Utility.shouldStayOpen(this))
            super.onPause();
        else {
            finishAffinity();
            super.onPause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halting the loop keeps it from moving the thumb under the user's finger.
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        // Utility converts the bar's percentage to a millisecond position within the track. The
        // loop then restarts.
        int currentPosition = Utility.progressToPosition(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        startProgressUpdates();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves by Home or a similar action, and closes the task's activities
        // then as well.
        finishAffinity();
    }
}
