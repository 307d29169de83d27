/*
 * Screen that lists hidden music read from the database through a DatabaseHelper, which is fetched
 * lazily and released in onDestroy. updateEmptyState reloads the list and switches between the
 * list and the empty view. It runs at creation and again when SelectMusicActivity returns OK for
 * request 200, after which the adapter gets the new list. Request 9 returns a picked URI, which is
 * saved in preferences before the adapter's pending restore runs as a ShowMusic task. Leaving the
 * app closes the task, because onUserLeaveHint, and onPause unless Utility.shouldStayOpen says
 * otherwise, call finishAffinity. onDestroy starts a backup.
 */
package com.pridedor.compass.vault.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.adapter.SelectMusicAdapter;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class MusicActivity extends BaseActivity {
    Toolbar toolbar;
    ImageView backButton;
    TextView titleView;
    private TextView emptyMessageView;
    private LinearLayout emptyContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private FloatingActionButton addMusicButton;
    private Context context;

    /**
     * musicUri mirrors the value saved under music_uri_key and is null when nothing is saved.
     * pickedUri holds the latest URI returned for request 9.
     */
    Uri musicUri = null, pickedUri = null;

    /**
     * Null until getDatabaseHelper first runs, and set back to null after the release in
     * onDestroy.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * reloadHiddenMusic replaces this list instead of filling it, so the adapter keeps the old
     * instance until setData hands it the new one.
     */
    private ArrayList<HideMusic> hiddenMusicList = new ArrayList<>();
    private SelectMusicAdapter adapter;
    SelectMusicAdapter.ShowMusic showMusicTask;
    PreferenceUtils musicPrefs;
    PreferenceUtils appPrefs;

    MoPubAdsUtil adsUtil;
    LinearLayout adContainer;

    private void reloadHiddenMusic() {
        try {
            // On SQLException the previous list is kept, so the screen shows stale data rather
            // than an empty list.
            hiddenMusicList = (ArrayList<HideMusic>) getDatabaseHelper().getHideMusicDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(MusicActivity.this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    private void showTutorial(int delay) {
        // The delay is in milliseconds. singleUse("sequence_01") makes the library show this hint
        // only once for that id, so it appears on the first visit only.
        new MaterialShowcaseView.Builder(this)
                .setTarget(addMusicButton)
                .setContentText("You can tap \"+\" icon and hide your song.")
                .setMaskColour(ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null))
                .withCircleShape()
                .setDismissOnTouch(true)
                .setDelay(delay)
                .singleUse("sequence_01")
                .show();
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.tab5name));

        backButton = (ImageView) findViewById(R.id.toolbarBackImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the parent activity declared for this screen, not simply to the
                // previous screen on the back stack.
                NavUtils.navigateUpFromSameTask(MusicActivity.this);
            }
        });

        // The toolbar title is cleared so that only the text in tv_title shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.music_info_title) // Set the title
                .setIcon(R.drawable.ic_info)
                .setMessage(R.string.music_info_details) // Set the message to display
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Sends a "Screen" event named after this class. AnalyticsTrackerManager does its work in its
     * constructor, so the object is not kept.
     */
    public void trackScreenView(){
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(MusicActivity.class.getSimpleName());
        HashMap<String, String> event_properties = new HashMap<>();
        event_properties.put("view","true");
        trackerModel.setEvent_properties(event_properties);
        new AnalyticsTrackerManager(this,trackerModel);
    }

    public void updateEmptyState() {
        reloadHiddenMusic();
        // A reload that finds at least one row shows the list; zero rows hide it and show the
        // empty message.
        if (hiddenMusicList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyMessageView.setText("There is no music in Vault.");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 is the SelectMusicActivity launch from the add button. The adapter check
        // guards against a result arriving before onCreate has built the adapter.
        if (requestCode == 200 && resultCode == RESULT_OK && adapter!=null) {
            updateEmptyState();
            adapter.setData(hiddenMusicList);
        }

        // A request 9 result with no data intent is ignored entirely, and no restore runs.
        if (requestCode == 9 && data != null) {
            if (resultCode == RESULT_OK) {
                pickedUri = data.getData();
                if(pickedUri!=null){
                    // commit() writes synchronously, so the getString below reads the URI that was
                    // just saved.
                    musicPrefs.putString(R.string.music_uri_key, pickedUri.toString()).commit();
                }
            }
            // A non-OK result writes the earlier musicUri back, when there is one.
            if (resultCode != RESULT_OK && musicUri != null) {
                musicPrefs.putString(R.string.music_uri_key, musicUri.toString()).commit();
            }
            // For example, a cancelled pick with an earlier URI saved writes that URI back, and
            // musicUri keeps its old value; an OK pick makes musicUri the new URI.
            musicUri = Uri.parse(musicPrefs.getString(R.string.music_uri_key));
            // The restore that asked for the folder runs now that it is granted.
            showMusicTask = adapter.new ShowMusic(adapter.restorePosition);
            showMusicTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        context = this;

        setupToolbar();

        //ads
        appPrefs = new PreferenceUtils(context);
        // The banner is loaded only while the ads_enable preference is true, which is the default
        // when it was never set.
        adsUtil = new MoPubAdsUtil(context);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        if(adsUtil!=null && appPrefs.getBoolean(R.string.ads_enable,true)){
            adsUtil.loadBannerAd( adContainer,0,0);
        }

        musicPrefs = new PreferenceUtils(MusicActivity.this);
        String music_uri_string = musicPrefs.getString(R.string.music_uri_key);
        musicUri = music_uri_string != null ? Uri.parse(music_uri_string) : null;

        swipeRefreshLayout = findViewById(R.id.pull_to_refresh);
        emptyMessageView = (TextView) findViewById(R.id.tvNotFound);
        emptyContainer = (LinearLayout) findViewById(R.id.parentContainerNotFound);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only stops the spinner; it does not reload the list.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        addMusicButton = (FloatingActionButton) findViewById(R.id.add_music);
        showTutorial(1000);
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send to Select Music Activity.
                Intent i = new Intent(MusicActivity.this, SelectMusicActivity.class);
                // The flag keeps this screen's onUserLeaveHint, which would call finishAffinity,
                // from firing when the picker opens.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivityForResult(i,200);
            }
        });

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(MusicActivity.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(MusicActivity.this, DividerItemDecoration.VERTICAL));

        // This must run before the adapter is created, so that the adapter receives the list just
        // loaded from the database.
        updateEmptyState();

        adapter = new SelectMusicAdapter(MusicActivity.this, hiddenMusicList);
        recyclerView.setAdapter(adapter);

        trackScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_music, menu);
        MenuItem infoItem = menu.findItem(R.id.info_item);
        MenuItem historyItem = menu.findItem(R.id.action_history);
        // Both menu items are hidden, so the info dialog cannot be reached through info_item.
        historyItem.setVisible(false);
        infoItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper is released only if this screen fetched it, which balances the one getHelper
        // call.
        if (databaseHelper != null) {

            OpenHelperManager.releaseHelper();
            databaseHelper = null;

        }
        try
        {
            // A backup starts every time the screen is destroyed, and any failure to start it is
            // only printed.
            BackupFilesIntentService.startBackup(this);
        }
        catch (Exception e){ e.printStackTrace(); }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only action_info opens the dialog. Every item, handled or not, returns true, so the
        // superclass never sees it.
        if (id == R.id.action_info) {
            showInfoDialog();
            return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Unless Utility.shouldStayOpen allows it, pausing closes this activity and the ones below
        // it in the task that share its affinity.
        if (!Utility.shouldStayOpen(this)){
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // This callback runs when the user leaves on their own, for example with Home, so the
        // vault closes as soon as it goes to the background.
        finishAffinity();
    }

}
