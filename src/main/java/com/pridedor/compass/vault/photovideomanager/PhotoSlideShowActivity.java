/*
 * Plays a full-screen slideshow of the photo list passed in the launching intent, starting at the
 * given position. A Timer fires every 2500 ms after a 500 ms delay and posts advanceRunnable to a
 * main-thread Handler. That runnable calls showNextSlide, which loads the current photo with
 * Glide, animates it and advances position with wrap-around. Tapping the image or pressing back
 * returns previousIndex as the result, cancels the timer and finishes. Pausing, unless
 * Utility.shouldStayOpen allows it, or leaving via a user hint calls finishAffinity.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoSlideShowActivity extends BaseActivity {
    Timer slideTimer;
    ImageView slideImage;
    Runnable advanceRunnable;
    int startIndex;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there
     * and may touch the views.
     */
    final Handler handler = new Handler();
    public int position = 0;
    private ArrayList<HidePhotos> photos;
    /**
     * Index of the slide most recently loaded; this, not position (which already points at the
     * next slide), is returned to the caller.
     */
    private int previousIndex;

    private void showNextSlide() {
        try {
            // A null path skips loading but still advances, so the previous image stays on screen
            // for that tick.
            if (photos.get(position).getNewPathUrl() != null)
                Glide.with(this)
                        .asDrawable()
                        .load(photos.get(position).getNewPathUrl())
                        .into(slideImage);

            previousIndex = position;
            position += 1;
            // Wraps around, for example with 5 photos: showing index 4 makes position 5, which
            // resets to 0.
            if (photos.size() == position)
                position = 0;
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_animation);
            slideImage.startAnimation(slideAnimation);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names("PhotoSlideShow");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view", "true");
        trackerModel.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, trackerModel);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(Utility.EXTRA_POSITION, previousIndex);
        // SLIDESHOW_REQUEST_CODE is reused as the result code, so the caller must compare against
        // that value.
        setResult(PhotosPagerActivity.SLIDESHOW_REQUEST_CODE, data);
        slideTimer.cancel();
        // Removing callbacks drops a tick already posted but not yet run, so showNextSlide does
        // not run after finish.
        if (handler != null)
            handler.removeCallbacks(advanceRunnable);
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_slider);

        getSupportActionBar().hide();
        slideImage = findViewById(R.id.slide_image);
        if (getIntent().getExtras() != null) {
            // Both extras are read only when the intent has extras; otherwise photos stays null
            // and the first tick throws in showNextSlide.
            photos = (ArrayList<HidePhotos>) getIntent().getSerializableExtra(Utility.EXTRA_PHOTO_LIST);
            startIndex = (Integer) getIntent().getSerializableExtra(Utility.EXTRA_POSITION);
        }
        // A start index of 0 or less leaves position at 0.
        if (startIndex > 0)
            position = startIndex;
        advanceRunnable = new Runnable() {
            @Override
            public void run() {
                showNextSlide();
            }
        };
        // Timer fires off the main thread, so each tick is posted to the handler
        slideTimer = new Timer();
        slideTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(advanceRunnable);
            }
        }, 500, 2500);

        slideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra(Utility.EXTRA_POSITION, previousIndex);
                setResult(PhotosPagerActivity.SLIDESHOW_REQUEST_CODE, data);
                // Unlike the back path, pending posted ticks are not removed here; onDestroy
                // removes them later.
                slideTimer.cancel();
                finish();
            }
        });
        trackScreenView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        slideTimer.cancel();
        if (handler != null)
            handler.removeCallbacks(advanceRunnable);
    }

    @Override
    protected void onPause() {
        if(!Utility.shouldStayOpen(this))
            finishAffinity();
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through a user hint, such as pressing Home, always closes the task's activities,
        // with no shouldStayOpen check.
        finishAffinity();
    }
}
