/*
 * Lists the device's songs from MediaStore so the user can tick some and hide them in the app's
 * vault. loadMusic fills musicList once in onCreate, and MusicAdapter shows a title-filtered view
 * of the same HideMusic objects, so the selection flag each row sets is the one the hiding code
 * later reads. Pressing the done item either starts HideSelectedSongsTask at once or, when no tree
 * URI is stored and a selected file needs write access, first asks for a directory through the
 * system picker, whose result is saved in preferences before the task runs. The task moves each
 * selected file into the vault folder, records it in the database, removes its MediaStore entry,
 * starts a backup and closes the screen with RESULT_OK.
 */
package com.pridedor.compass.vault.music;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class SelectMusicActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Every song read by loadMusic, sorted by title. The adapter receives this same list, so
     * isSelected flags set through the rows are read here by actionDone and hideSelectedSongs.
     */
    private List<HideMusic> musicList;
    Toolbar toolbar;
    PreferenceUtils preferenceUtils;
    private DatabaseHelper databaseHelper;
    TextView titleView;
    ImageView backButton;
    Dialog writeAccessDialog = null;
    /**
     * Tree URI kept under pref_request_root_access_uri. While it is non-null, actionDone skips the
     * per-file write-access check.
     */
    Uri rootUri = null;
    Uri treeUri = null;
    /**
     * True while the directory picker is open, so onUserLeaveHint does not close the app when the
     * system picker comes to the front.
     */
    boolean isPickingDirectory = false;
    boolean needsWriteAccess = false;
    /**
     * Snapshot of musicList taken at the end of loadMusic; the search listener hands it back to
     * the adapter after each filter.
     */
    private List<HideMusic> searchSourceList;

    private SearchView searchView;
    private ProgressDialog progressDialog;

    /**
     * Runs on the HideSelectedSongsTask worker thread. The backup service is started whether or not any song
     * is selected, and a failure to start it is only printed, so the caller still reports success.
     */
    private void hideSelectedSongs(){
        List<HideMusic> musicList = this.musicList;
        if(musicList != null && musicList.size() > 0){
            for(HideMusic music : musicList){
                if(music.isSelected()){
                    // The MediaStore DATA path read by loadMusic.
                    File file = new File(music.getOldPathUrl());
                    // Into the vault's music folder; the MediaStore id keeps same-named songs apart.
                    File vaultFile = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-music"), music.getMusicId() + "-" + file.getName());
                    try {
                        // An IOException here skips the rest of the try, so no row is created and
                        // the MediaStore entry stays. If create throws instead, the file has
                        // already moved but the entry is not deleted.
                        Utility.moveFile(file, vaultFile, this);
                        music.setNewPathUrl(vaultFile.getPath());
                        // The vault name keeps the original file name as its suffix, so the
                        // extension is the same: id 42 with song.mp3 becomes 42-song.mp3.
                        music.setMimeType(Utility.getMimeType(file.getPath()));
                        getDatabaseHelper().getHideMusicDao().create(music);
                        // Other players no longer list it; the restore registers it again.
                        getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getMusicId()), null, null);
                    } catch (IOException | SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            BackupFilesIntentService.startBackup(this);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created on first use from either thread and released in onDestroy, which pairs each
     * getHelper with one releaseHelper.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, hides the selected songs off the main thread, then
     * always returns RESULT_OK with an empty "select_music_msg" extra and closes this screen.
     */
    private class HideSelectedSongsTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            hideSelectedSongs();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            // The adapter is refreshed only for an empty list; in every case the screen finishes
            // just below.
            if(musicList!= null && musicList.size() == 0) musicAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("select_music_msg","");
            setResult(Activity.RESULT_OK,intent);

            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is made once the activity is finishing, which is why onPostExecute checks
            // progressDialog for null.
            if(!isFinishing()){
                progressDialog = new ProgressDialog(SelectMusicActivity.this,ProgressDialog.THEME_HOLO_DARK);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.msg_loading));
                progressDialog.show();
            }
        }
    }

    /**
     * Builds musicList from one query over external audio. When the cursor is null or has no rows,
     * both musicList and searchSourceList end up empty but non-null, which onCreate relies on when
     * building the adapter.
     */
    private void loadMusic() {
        ContentResolver contentResolver = getContentResolver();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.SIZE};
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        musicList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // These lookups sit outside the try, so a missing column ends loadMusic with an
                // exception instead of skipping the row.
                int id_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int title_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
                int display_Name_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                int data_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                int duration_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
                int album_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
                int artist_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
                int size_ID = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);

                try {
                    // A row whose values throw while being built is printed and skipped; the loop
                    // moves on to the next row.
                    HideMusic musicItem = new HideMusic(cursor.getInt(id_ID), cursor.getString(title_ID),
                            cursor.getString(display_Name_ID), cursor.getString(data_ID),
                            "", cursor.getLong(size_ID),
                            (new Date()).getTime(), "", cursor.getLong(duration_ID),
                            cursor.getString(album_ID), cursor.getString(artist_ID));
                    musicList.add(musicItem);

                    // Sorted after every add, so the list is in title order once the loop ends.
                    // The comparison ignores case, so "apple" comes before "Banana".
                    Collections.sort(musicList, new Comparator<HideMusic>() {
                        @Override
                        public int compare(HideMusic o1, HideMusic o2) {
                            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        // A separate list holding the same objects, so selections made while searching still show
        // in it.
        searchSourceList = new ArrayList<>();
        searchSourceList.addAll(musicList);
    }

    /**
     * The toolbar's own title is cleared so only titleText shows the screen name, and the back
     * arrow just finishes without a result.
     */
    private void initToolbar(){
        toolbar = findViewById(R.id.toolBar);
        titleView = findViewById(R.id.titleText);
        titleView.setText(getResources().getString(R.string.title_select_music));
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void requestRootAccess(){
        // Set before launching, since opening the picker sends a leave hint to this activity.
        isPickingDirectory = true;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // request code 8: directory tree picker
        startActivityForResult(intent, 8);
    }

    /**
     * Custom dialog naming the volume. Yes dismisses it and opens the directory picker; No
     * dismisses it, shows a toast, and hides nothing.
     */
    public void showWriteAccessDialog(String drive){
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Write Access Required");
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_alert_layout, null);
        dialog.setContentView(layout);
        TextView messageText = (TextView)layout.findViewById(R.id.appMessageText);
        messageText.setText("Please choose the root directory of " + drive + " to grant write access to operate");

        ImageView storageIcon = (ImageView)layout.findViewById(R.id.icon);
        storageIcon.setImageResource(R.drawable.ic_folder);

        Button positiveBtn = (Button) layout.findViewById(R.id.alertYesBtn);
        Button negativeBtn = (Button) layout.findViewById(R.id.alertNoBtn);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (writeAccessDialog != null && writeAccessDialog.isShowing()) {
                    writeAccessDialog.dismiss();
                }
                requestRootAccess();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (writeAccessDialog != null && writeAccessDialog.isShowing()) {
                    writeAccessDialog.dismiss();
                }
                Toast.makeText(SelectMusicActivity.this,"Error",Toast.LENGTH_SHORT).show();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            dialog.create();
        }

        // Kept in a field so the button listeners, created before the dialog was stored, can
        // dismiss it.
        writeAccessDialog = dialog;
        if (!dialog.isShowing()) {
            writeAccessDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the picker's code with result data present; otherwise only the flag below
        // is reset and nothing is hidden.
        if(requestCode == 8 && data != null){
            if(resultCode == Activity.RESULT_OK){
                treeUri = data.getData();
                if(treeUri != null){
                    // commit writes the preference synchronously, so the read below sees the new
                    // value.
                    preferenceUtils.putString(R.string.pref_request_root_access_uri, treeUri.toString()).commit();
                }
            }

            // On any non-OK result the previously stored URI is written back.
            if(resultCode != Activity.RESULT_OK && rootUri != null){
                preferenceUtils.putString(R.string.pref_request_root_access_uri, rootUri.toString()).commit();
            }

            // Re-read from preferences so the stored value, not the local field, decides later
            // done presses. The task then starts whether or not a directory was chosen.
            rootUri = Uri.parse(preferenceUtils.getString(R.string.pref_request_root_access_uri));

            new HideSelectedSongsTask().execute();
        }
        // Cleared for every request code, including results that are ignored above.
        isPickingDirectory = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is shared with the photo screen and must contain toolBar, recyclerView and
        // searchId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        preferenceUtils = new PreferenceUtils(this);
        initToolbar();
        String uri = preferenceUtils.getString(R.string.pref_request_root_access_uri);
        if(uri != null) rootUri = Uri.parse(uri);
        else rootUri = null;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        recyclerView = findViewById(R.id.recyclerView);
        searchView = findViewById(R.id.searchId);
        // Reaches the SearchView's internal text field by its platform id to recolor text and hint
        // for a dark toolbar.
        int searchTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = searchView.findViewById(searchTextId);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.LTGRAY);
        searchView.setQueryHint(getString(R.string.title_search_your_music));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.list_item_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // Runs synchronously before the adapter is built, because the adapter copies musicList in
        // its constructor.
        loadMusic();
        musicAdapter = new MusicAdapter(this, musicList);
        recyclerView.setAdapter(musicAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A blank or all-space query shows every song again.
                musicAdapter.filter(s.trim());
                // Runs after filter, so the current filtered view is kept and only the source for
                // the next filter changes.
                musicAdapter.setData(searchSourceList);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_layout, menu);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShowcaseConfig config = new ShowcaseConfig();
                // Wait of half a second between the two tutorial steps.
                config.setDelay(500L);
                // The sequence id lets the library remember that this tutorial has already been
                // shown.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(SelectMusicActivity.this, "sequence_02");
                sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
                    @Override
                    public void onShow(MaterialShowcaseView showcaseView, int itemPosition) {

                    }
                });
                sequence.setConfig(config);
                MaterialShowcaseView.Builder builder1 = new MaterialShowcaseView.Builder(SelectMusicActivity.this);
                builder1.setTarget(searchView);
                builder1.setContentText("Search your song tap on search icon.");
                builder1.setMaskColour(ResourcesCompat.getColor(getResources(),R.drawable.ic_target,null));
                builder1.withRectangleShape();
                builder1.setFadeDuration(3000);
                builder1.setDismissOnTouch(true);
                MaterialShowcaseView showcaseViewm = builder1.build();
                sequence.addSequenceItem(showcaseViewm);

                View menuItem = findViewById(R.id.actionDone);
                MaterialShowcaseView.Builder builder7 = new MaterialShowcaseView.Builder(SelectMusicActivity.this);
                builder7.setTarget(menuItem);
                builder7.setContentText("Select your song and click \"\u2714\" icon to hide song and also play song.");
                builder7.setMaskColour(ResourcesCompat.getColor(getResources(),R.drawable.ic_target,null));
                builder7.setDismissOnTouch(true);
                MaterialShowcaseView showcaseView7 = builder7.build();
                sequence.addSequenceItem(showcaseView7);

                sequence.start();
            }
        });

        return super.onCreateOptionsMenu(menu);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.actionDone:{
                if(rootUri == null){
                    if(musicList != null && musicList.size() > 0){
                        needsWriteAccess = false;
                        // The loop continues after a match, so every selected file is checked,
                        // though one is enough to require access.
                        for(HideMusic music : musicList){
                            if(music.isSelected()){
                                File file = new File(music.getOldPathUrl());
                                if(Utility.needsWriteAccess(file, this)) needsWriteAccess = true;
                            }
                        }

                        if(needsWriteAccess) showWriteAccessDialog(Utility.getExternalVolumeName());
                        else new HideSelectedSongsTask().execute();
                    }
                }else new HideSelectedSongsTask().execute();
                return true;
            }
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onPause() {
        if(!Utility.shouldStayOpen(this)){
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(!isPickingDirectory) {
            setResult(Activity.RESULT_CANCELED);
            finishAffinity();
        }
    }

    /**
     * Keeps two lists: items is the source being searched, and filteredItems is what the rows
     * show. Both hold the same HideMusic objects, so selection state is shared between them.
     */
    public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
        private List<HideMusic> items;
        /**
         * Final and cleared in place by filter, so the list instance the rows read never changes.
         */
        private final List<HideMusic> filteredItems;

        public MusicAdapter(Context context, List<HideMusic> songs) {
            items = songs;
            filteredItems = new ArrayList<>();
            filteredItems.addAll(songs);
            Collections.sort(filteredItems, new Comparator<HideMusic>() {
                @Override
                public int compare(HideMusic o1, HideMusic o2) {
                    return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                }
            });
        }

        /**
         * Rebuilds the shown list from items. An empty query shows all items; otherwise the match
         * is a case-insensitive substring of the title, so "lo" matches both "Hello" and "Lonely".
         * Songs with empty titles never match.
         */
        public void filter(String text) {
            filteredItems.clear();
            if (TextUtils.isEmpty(text)) {
                filteredItems.addAll(items);
            } else {
                for (HideMusic item : items) {
                    if (item.getTitle().toLowerCase() != null && !item.getTitle().isEmpty()) {
                        if (item.getTitle().toLowerCase().contains(text.toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return filteredItems != null ? filteredItems.size(): 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final HideMusic music = filteredItems.get(position);
            // Removing the listener first ensures setChecked on a recycled checkbox triggers no
            // callback left over from another row.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.titleText.setText(music.getTitle());
            if(music.isSelected()) holder.checkBox.setChecked(true);
            else holder.checkBox.setChecked(false);

            // Selection is stored on the HideMusic object, not the view. It survives recycling and
            // filtering and is what actionDone and hideSelectedSongs read.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(music.isSelected()){
                        music.setSelected(false);
                        holder.checkBox.setChecked(false);
                    } else {
                        music.setSelected(true);
                        holder.checkBox.setChecked(true);
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_music, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Replaces only the source list; the shown rows stay as they are until the next filter
         * call.
         */
        public void setData(List<HideMusic> individualFindList) {
            this.items = individualFindList;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the title text and checkbox found in item_select_music; the row's click listener
         * toggles the checkbox.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public CheckBox checkBox;
            public ViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.titleText);
                checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            }
        }
    }
}
