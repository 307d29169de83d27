/*
 * Presents the trash screen as four cards and sends each tap to the screen that lists trashed
 * items of that kind. onCreate makes this activity the click listener of every card and logs a
 * screen-view event. onClick logs which card was tapped, then starts one of three screens.
 * PhotoMovieActivity handles photos and movies, told apart by a boolean extra. OtherActivity
 * receives the matching trash rows, and TrashIntruderSelfieActivity gets no extras. Each launch
 * carries FLAG_ACTIVITY_NO_USER_ACTION, so the onUserLeaveHint handler, which closes the whole
 * task, does not fire when the user moves between screens inside the app.
 */
package com.pridedor.compass.vault.trash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class TrashActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreate; the other-trash query in onClick depends on it being assigned before any
     * card is tapped.
     */
    public DatabaseHelper databaseHelper = null;

    CardView photoCard, movieCard, otherCard, intruderCard;

    /**
     * Builds one event in category Screen with a single view=true property and hands it to a new
     * AnalyticsTrackerManager; onCreate calls it once per creation.
     */
    public void trackScreenView() {
        TrackerModel m = new TrackerModel();
        m.setEvent_category("Screen");
        m.setEvent_names("Trash Activity");
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("view", "true");

        m.setEvent_properties(properties);
        new AnalyticsTrackerManager(TrashActivity.this, m);


    }

    /**
     * The type label comes from onClick (Photo Trash, Movie Trash, Intruder Trash or Other Trash)
     * and is sent as the Trash Card property.
     */
    public void trackTrashClick(String type) {
        TrackerModel m = new TrackerModel();
        m.setEvent_category("Trash Click");
        m.setEvent_names("Trash Click");
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Trash Card", type);

        m.setEvent_properties(properties);

        new AnalyticsTrackerManager(TrashActivity.this, m);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardview_photo:
               trackTrashClick("Photo Trash");
                Intent photo = new Intent(TrashActivity.this, PhotoMovieActivity.class);
                // Without this flag, starting the child would call onUserLeaveHint here, and its
                // finishAffinity would close the task right away.
                photo.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The same key carries false here and true for movies, so PhotoMovieActivity shows
                // the matching media type; the trash extra switches it to trashed items.
                photo.putExtra(getString(R.string.variable_str), false);
                photo.putExtra("trash",true);
                startActivity(photo);
                break;
            case R.id.cardview_movies:
                trackTrashClick("Movie Trash");
                Intent movie = new Intent(TrashActivity.this, PhotoMovieActivity.class);
                movie.putExtra(getString(R.string.variable_str), true);
                movie.putExtra("trash",true);
                movie.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(movie);
                break;

            case R.id.cardview_intruder:
                trackTrashClick("Intruder Trash");
                Intent intruder = new Intent(TrashActivity.this, TrashIntruderSelfieActivity.class);
                intruder.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intruder);
                break;

            case R.id.cardview_others:
                try {
                    trackTrashClick("Other Trash");
                    // Only rows whose whichVault equals Utility.OTHER_VAULT are passed on; if the
                    // query throws SQLException, the stack trace is printed and no screen opens.
                    ArrayList<Trash> trashOthersList = (ArrayList<Trash>) databaseHelper.getTrashDao().queryBuilder().where().eq("whichVault", Utility.OTHER_VAULT).query();
                    Intent other = new Intent(TrashActivity.this, OtherActivity.class);
                    other.putExtra("trashOthersList", trashOthersList);
                    other.putExtra("trash",true);
                    other.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(other);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);

        getSupportActionBar().setTitle(getResources().getString(R.string.txt_trash));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        databaseHelper = Utility.getDatabaseHelper(this);

        photoCard = (CardView) findViewById(R.id.cardview_photo);
        movieCard = (CardView) findViewById(R.id.cardview_movies);
        otherCard = (CardView) findViewById(R.id.cardview_others);
        intruderCard = (CardView) findViewById(R.id.cardview_intruder);

        photoCard.setOnClickListener(this);
        movieCard.setOnClickListener(this);
        otherCard.setOnClickListener(this);
        intruderCard.setOnClickListener(this);
        trackScreenView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves by their own action, such as pressing Home, and finishes every
        // activity with this task's affinity.
        finishAffinity();
    }
}
