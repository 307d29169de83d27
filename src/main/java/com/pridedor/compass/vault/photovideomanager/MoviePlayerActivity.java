/*
 * Plays a hidden video passed in the launching intent and lets the player step through the other
 * videos recorded in the same folder. onCreate reads the movie record and its position from the
 * intent, starts the player on the record's path, then queries the database for every record whose
 * parentDir equals that file's folder name, filling movieList. The player calls back onNext and
 * onPrevious, which move currentIndex within that list and swap the source and title. The database
 * helper is fetched lazily and released in onDestroy, and onPause may pause playback and close the
 * task.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMovies;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.photovideomanager.videoPlayer.VideoCallback;
import com.pridedor.compass.vault.photovideomanager.videoPlayer.VideoPlayer;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenlavia.adsload.MoPubAdsUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class MoviePlayerActivity extends BaseActivity implements VideoCallback {

    private VideoPlayer videoPlayer;
    HideMovies hideMovie;
    ArrayList<HideMovies> movieList;
    int currentIndex;
    public boolean keepPlaying;

    Toolbar toolbar;
    TextView titleView;
    ImageView backButton;

    private DatabaseHelper databaseHelper = null;

    /**
     * Creates the helper on first call and reuses it afterwards; onDestroy releases it and clears
     * the field, so each obtained helper is released once.
     */
    private DatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * The query result replaces movieList; on SQLException the trace is printed and the previous
     * list is returned, which is null if no earlier load succeeded.
     */
    private ArrayList<HideMovies> loadMoviesInDir(String name, Context context) {
        try {
            movieList = (ArrayList<HideMovies>) getDatabaseHelper(context).getHideMoviesDao().queryBuilder().where().eq("parentDir", name).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return movieList;
    }

    /**
     * Must run before the title is set in onCreate, because titleView is assigned here.
     */
    private void initViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getResources().getString(R.string.video_player));

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The toolbar's own title is emptied before it becomes the action bar, leaving title_text
        // to show the name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back handling first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);

        initViews();
        MoPubAdsUtil moPubAdsUtil = new MoPubAdsUtil(this);

        videoPlayer = findViewById(R.id.video_player);
        Bundle bundle = getIntent().getExtras();

        // The "uri" extra holds a serialized HideMovies record, not a Uri; EXTRA_POSITION is read
        // as its index in the folder list.
        hideMovie = (HideMovies) getIntent().getSerializableExtra("uri");
        currentIndex = bundle.getInt(Utility.EXTRA_POSITION);

        videoPlayer.setCallback(this);
        titleView.setText( hideMovie.getTitle());

        videoPlayer.setSource(Uri.parse(hideMovie.getNewPathUrl()));

        // Only the folder name is matched: a path ending in /Trip/a.mp4 gives "Trip", compared
        // with the parentDir column.
        File file = new File(hideMovie.getNewPathUrl());
        File parentFile = file.getParentFile();
        /* Load the movie list */
        loadMoviesInDir(parentFile.getName(), this);

        trackScreenView();
    }

    /**
     * Builds a Screen event named MoviePlayer with view=true and hands it to the
     * AnalyticsTrackerManager constructor; the instance is not kept.
     */
    public void trackScreenView(){
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names("MoviePlayer");
        HashMap<String, String> props = new HashMap<>();
        props.put("view", "true");
        trackerModel.setEvent_properties(props);
        AnalyticsTrackerManager analyticsTrackerManager = new AnalyticsTrackerManager(this,
                trackerModel);
    }

    @Override
    protected void onDestroy() {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }



    @Override
    protected void onPause() {

        super.onPause();
        // The player is paused and the task closed only when shouldStayOpen is false and
        // keepPlaying is unset; otherwise playback continues after the activity leaves the
        // foreground.
        if (!Utility.shouldStayOpen(this)) {
            if(!keepPlaying) {
                videoPlayer.pause();

                try {
                    System.gc();
                }catch (Exception e){
                }
                // Closes this activity and any activities below it in the task that share its
                // affinity.
                finishAffinity();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    public void onNext() {
        // Advances only when a later entry exists: with three movies, index 1 moves to 2, while
        // index 2 stays put.
        if(currentIndex < movieList.size()-1){
            currentIndex = currentIndex+1;
            videoPlayer.setSource(Uri.parse(movieList.get(currentIndex).getNewPathUrl()));
            titleView.setText(movieList.get(currentIndex).getTitle());
        }
    }

    @Override
    public void onPrevious() {
        // Stops at the first entry, so index 0 never goes negative.
        if(currentIndex > 0){
            currentIndex = currentIndex-1;
            videoPlayer.setSource(Uri.parse(movieList.get(currentIndex).getNewPathUrl()));
            titleView.setText(movieList.get(currentIndex).getTitle());
        }
    }

    /**
     * The remaining player callbacks have empty bodies, so these events change nothing here.
     */
    @Override
    public void onClickVideoFrame(VideoPlayer player) {
    }

    @Override
    public void onCompletion(VideoPlayer player) {
    }

    @Override
    public void onError(VideoPlayer player, Exception e) {
    }

    @Override
    public void onPreparing(VideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onPrepared(VideoPlayer player) {
    }

    @Override
    public void onPaused(VideoPlayer player) {
    }

    @Override
    public void onStarted(VideoPlayer player) {
    }

}
