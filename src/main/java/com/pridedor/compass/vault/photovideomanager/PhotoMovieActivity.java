/*
 * Shows the hidden items as albums and adds new ones. onResume rebuilds the grid from the database
 * each time the screen comes back, so items changed on other screens show up without a refresh.
 * The + button runs pickItems; onActivityResult turns the returned Uris into file paths with
 * getPath and hands them to HideTask. HideTask's background loop calls hideFile for each path,
 * then reloads the albums and starts a backup. The isMovie and isTrash flags, read once in
 * onCreate, decide which table, vault folder and MediaStore collection every later step uses.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMovies;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The photo or the video section (extra isPhotoGrid: false = photos, true = videos): one album per
 * source folder (parentDir) through PhotoMovieAdapter. The + button picks photos or videos on the
 * device and moves them into the vault. With the "trash" extra it lists the trashed ones instead.
 */
public class PhotoMovieActivity extends BaseActivity {

    /**
     * Ties onActivityResult back to the pick started in pickItems; results with any other request
     * code are ignored there.
     */
    static final int PICK_REQUEST_CODE = 301;

    /**
     * Read from the isPhotoGrid extra, default false. True selects HideMovies, the video
     * collection and the .vault-movies folder; false selects the photo counterparts.
     */
    boolean isMovie;
    /**
     * True from the "trash" extra: albums then come from the Trash table, filtered by whichVault.
     */
    boolean isTrash;
    RecyclerView recyclerView;
    TextView emptyText;
    FloatingActionButton addButton;
    /**
     * The same helper is handed to the adapter created in loadAlbums, so both use one database
     * connection.
     */
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_movie);
        isMovie = getIntent().getBooleanExtra(getString(R.string.isPhotoGrid), false);
        isTrash = getIntent().getBooleanExtra("trash", false);
        databaseHelper = Utility.getDatabaseHelper(this);

        // Four titles come from the two flags; for example isTrash true and isMovie false gives
        // photo_trash_title.
        int title = isTrash ? (isMovie ? R.string.video_trash_title : R.string.photo_trash_title)
                : (isMovie ? R.string.videos_title : R.string.photos_title);
        getSupportActionBar().setTitle(getString(title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.album_list);
        // The column count is a resource, so it can vary with the device configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.grid_column)));
        emptyText = findViewById(R.id.empty_albums);
        emptyText.setText(isTrash ? R.string.trash_is_empty : (isMovie ? R.string.no_hidden_videos : R.string.no_hidden_photos));
        addButton = findViewById(R.id.add_button);
        addButton.setVisibility(isTrash ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickItems();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not just in onCreate, picks up changes made while another screen was on
        // top.
        loadAlbums();
    }

    /**
     * Lists one item per parentDir, the album's first: PhotoMovieAdapter shows it with the
     * album's count.
     */
    void loadAlbums() {
        ArrayList<HidePhotos> photoAlbums = null;
        ArrayList<HideMovies> movieAlbums = null;
        ArrayList<Trash> trashAlbums = null;
        // Holds every parentDir seen so far, and add returns false for a repeat, so only the first
        // row of each folder is kept. For example, rows in folders A, A, B give two albums: A's
        // first row and B's row. The set also decides whether the empty text shows.
        HashSet<String> albums = new HashSet<>();
        try {
            if (isTrash) {
                trashAlbums = new ArrayList<>();
                // whichVault keeps photo trash and video trash apart in the one Trash table.
                for (Trash trash : databaseHelper.getTrashDao().queryForEq("whichVault",
                        isMovie ? Utility.MOVIE_VAULT : Utility.PHOTO_VAULT)) {
                    if (albums.add(trash.getParentDir())) {
                        trashAlbums.add(trash);
                    }
                }
            } else if (isMovie) {
                movieAlbums = new ArrayList<>();
                for (HideMovies movie : databaseHelper.getHideMoviesDao().queryForAll()) {
                    if (albums.add(movie.getParentDir())) {
                        movieAlbums.add(movie);
                    }
                }
            } else {
                photoAlbums = new ArrayList<>();
                for (HidePhotos photo : databaseHelper.getHidePicturesDao().queryForAll()) {
                    if (albums.add(photo.getParentDir())) {
                        photoAlbums.add(photo);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Exactly one of the three lists is non-null, chosen by isTrash and isMovie; a new adapter
        // is built on every load rather than updating the old one.
        recyclerView.setAdapter(new PhotoMovieAdapter(this, photoAlbums, movieAlbums, trashAlbums, recyclerView, databaseHelper));
        // The empty text shows when no row was read, which also covers a query that failed before
        // its first row.
        emptyText.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the device's gallery for photos (or videos), several at a time.
     */
    void pickItems() {
        // The picker's result comes back to onActivityResult, as one Uri or as several in
        // ClipData.
        Intent intent = new Intent(Intent.ACTION_PICK,
                isMovie ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Without this flag, opening the picker would call onUserLeaveHint below, which closes the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            // When both ClipData and getData are set, ClipData wins, so a multi-pick is not cut
            // down to one item.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    // getPath may return null; those entries stay in the list and HideTask skips
                    // them.
                    paths.add(getPath(data.getClipData().getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                paths.add(getPath(data.getData()));
            }
            // This runs even when the list is empty, which still reloads the albums and starts a
            // backup.
            new HideTask().execute(paths.toArray(new String[0]));
        }
    }

    /**
     * The file behind a picked Uri: a file:// Uri's path, or a MediaStore row's DATA column.
     * Null when the Uri names no file.
     */
    String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested, so index 0 is that column. A query with no row, or no
        // cursor at all, leaves path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Moves the file into the vault folder of its album (named after parentDir, the name of the
     * folder it came from), without its extension, and records it. The old path is kept for
     * unhiding.
     */
    void hideFile(File file) {
        // Only the last folder name is kept; for example, a file under /sdcard/DCIM/Camera goes to
        // the Camera album.
        String parentDir = file.getParentFile().getName();
        String name = file.getName();
        // A dot at index 0 counts as no extension, so ".nomedia" keeps its whole name; "IMG_1.jpg"
        // gives "IMG_1".
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        File dir = Utility.getOrCreateDir("/.CompassPridedorLock/" + (isMovie ? ".vault-movies" : ".vault-photos")
                + File.separator + parentDir);
        File vaultFile = new File(dir, title);
        // If the name is already taken in the album, the current time in milliseconds is appended,
        // so the earlier hidden file is not overwritten.
        if (vaultFile.exists()) {
            vaultFile = new File(dir, title + "_" + System.currentTimeMillis());
        }
        // Type and size are read before the move, while the file is still at its old path.
        String mimeType = Utility.getMimeType(file.getPath());
        long size = file.length();
        try {
            // The database row is written only after the move succeeds. A failed move throws
            // IOException and skips both the row and the media scan.
            Utility.moveFile(file, vaultFile, this);
            if (isMovie) {
                databaseHelper.getHideMoviesDao().create(new HideMovies(title, name, mimeType, file.getPath(),
                        vaultFile.getPath(), size, System.currentTimeMillis(), parentDir));
            } else {
                databaseHelper.getHidePicturesDao().create(new HidePhotos(title, name, mimeType, file.getPath(),
                        vaultFile.getPath(), size, System.currentTimeMillis(), parentDir));
            }
            // The gallery drops the file it no longer finds.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the picked files off the main thread, then shows the albums again. Paths that name no
     * file are skipped.
     */
    class HideTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... paths) {
            // Runs on a worker thread, so the file moves and database writes stay off the UI
            // thread; paths are handled one at a time in pick order.
            for (String path : paths) {
                if (path != null && new File(path).isFile()) {
                    hideFile(new File(path));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadAlbums();
            // onPostExecute runs on the UI thread after every file is handled, so the reload and
            // the backup see all the moved files.
            BackupFilesIntentService.startBackup(PhotoMovieActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unless Utility.shouldStayOpen says otherwise, leaving this screen finishes it and the
        // activities below it with the same affinity.
        if (!Utility.shouldStayOpen(this)) {
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Switching away also closes the task. Activities started with
        // FLAG_ACTIVITY_NO_USER_ACTION, such as the picker, don't trigger this.
        finishAffinity();
    }
}
