/*
 * Checks the rules under the photo and video jobs, reusing PhotoJobsTest's helpers for hiding and
 * opening albums. A fake content provider stands in for the gallery, so a picked content Uri
 * resolves to a file path. Other tests cover selecting all photos in an album and unhiding them.
 * The rest trash a photo and a video from one folder, then restore one and delete the other for
 * good.
 */
package com.pridedor.compass.vault.photovideomanager;

import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.albums;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.hide;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.item;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.openAlbum;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.png;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.section;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.thumbnails;
import static com.pridedor.compass.vault.photovideomanager.PhotoJobsTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.HideMovies;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The rules the photo and video jobs rest on: picked gallery Uris, multi-select actions, and the
 * photo and video trash kept apart, with restore and delete for good.
 */
public class PhotoRulesTest extends VaultTestCase {

    /** The device's gallery with one photo row. */
    static class Gallery extends ContentProvider {
        /**
         * The one content Uri that has a row; path is the file that row names.
         */
        final Uri uri;
        final String path;

        Gallery(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection. The single value added fits a one-column
            // query, such as the file path column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other Uri gets an empty cursor, which is how the test makes a Uri that names no
            // file.
            if (uri.equals(this.uri)) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryUriIsHiddenThroughItsMediaStoreRowAndOneNamingNoFileIsSkipped() throws Exception {
        File photo = png("DCIM/Camera/a.png");
        final Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Registered under the media authority, so queries on MediaStore Uris reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picked, photo.getPath()));

        // The section is opened directly here; its photo picker targets the gallery's image Uri,
        // not a file chooser.
        final PhotoMovieActivity section = section(false, false);
        section.findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(section).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A single pick comes back as the intent's data, not as ClipData. The section must look up
        // its path through the provider.
        shadowOf(section).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> albums(section).getAdapter().getItemCount() == 1);
        assertFalse(photo.exists());

        // a Uri the gallery has no file for changes nothing
        Uri unknown = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999");
        section.findViewById(R.id.add_button).performClick();
        pick = shadowOf(section).getNextStartedActivityForResult();
        shadowOf(section).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(unknown));
        // Nothing changes on the screen to wait for, so the test sleeps, then idles, to give any
        // hide work time to end before checking that nothing was added.
        Thread.sleep(300);
        idle(100);
        assertEquals(1, db().getHidePicturesDao().countOf());
        assertEquals(1, albums(section).getAdapter().getItemCount());
    }

    @Test
    public void selectAllThenUnhidePutsEveryPhotoBackAndClosesTheAlbum() throws Exception {
        File a = png("Pictures/Trips/a.png");
        File b = png("Pictures/Trips/b.png");
        PhotoActivity album = openAlbum(hide(false, a, b), 0);

        // Select all and deselect all are menu items; the action bar follows the selection count.
        shadowOf(album).clickMenuItem(R.id.action_select_all);
        idle(100);
        assertEquals(2, album.adapter.getSelectedCount());
        assertEquals(View.VISIBLE, album.selectionActionsLayout.getVisibility());
        shadowOf(album).clickMenuItem(R.id.menu_deselect_all);
        idle(100);
        assertEquals(0, album.adapter.getSelectedCount());
        assertEquals(View.GONE, album.selectionActionsLayout.getVisibility());

        shadowOf(album).clickMenuItem(R.id.action_select_all);
        idle(100);
        album.findViewById(R.id.unhide_selected).performClick();
        confirm();
        assertTrue(a.isFile());
        assertTrue(b.isFile());
        assertEquals(0, db().getHidePicturesDao().countOf());
        // Unhiding every photo empties the album, so it closes itself, and no rows are left.
        assertTrue(album.isFinishing());
    }

    @Test
    public void photoAndVideoTrashOfOneFolderStayApartAndRestoreOrDeleteForGood() throws Exception {
        // Both files sit in a Holiday folder, so trash must keep photo and video apart by kind,
        // not by folder.
        PhotoActivity photos = openAlbum(hide(false, png("DCIM/Holiday/p.png")), 0);
        item(thumbnails(photos), 0, R.id.photo_view).performLongClick();
        photos.findViewById(R.id.trash_selected).performClick();
        confirm();
        PhotoActivity videos = openAlbum(hide(true, video("Movies/Holiday/v.mp4")), 0);
        // The vault path is read before trashing, because the row is removed.
        String vaultPath = videos.adapter.movies.get(0).getNewPathUrl();
        item(thumbnails(videos), 0, R.id.photo_view).performLongClick();
        videos.findViewById(R.id.trash_selected).performClick();
        confirm();
        assertEquals(0, db().getHideMoviesDao().countOf());
        assertFalse(new File(vaultPath).exists());

        // each trash counts and lists only its own kind
        PhotoMovieActivity photoTrash = section(false, true);
        // The photo trash counts 1, not 2, so the trashed video is not mixed in.
        assertEquals("1", ((TextView) item(albums(photoTrash), 0, R.id.count_photo_text)).getText().toString());
        PhotoMovieActivity videoTrash = section(true, true);
        PhotoActivity trashedVideos = openAlbum(videoTrash, 0);
        assertEquals(1, trashedVideos.adapter.getItemCount());
        // Each trash row records its vault, and the video trash lists only MOVIE_VAULT rows.
        assertEquals(Utility.MOVIE_VAULT, trashedVideos.adapter.trashItems.get(0).getWhichVault());

        // restore: a tap selects in the trash; the video is back in its album in the vault
        item(thumbnails(trashedVideos), 0, R.id.photo_view).performClick();
        shadowOf(trashedVideos).clickMenuItem(R.id.action_restore_selected);
        confirm();
        // Restore puts the file back at its vault path and adds a row under its old folder name;
        // the emptied trash album closes.
        assertTrue(new File(vaultPath).isFile());
        HideMovies restored = db().getHideMoviesDao().queryForAll().get(0);
        assertEquals("Holiday", restored.getParentDir());
        assertTrue(trashedVideos.isFinishing());

        // delete for good: the trashed photo's file and row are gone
        PhotoActivity trashedPhotos = openAlbum(photoTrash, 0);
        // The Trash row is kept before deleting, so its trash path can be checked afterwards.
        Trash trashed = trashedPhotos.adapter.trashItems.get(0);
        item(thumbnails(trashedPhotos), 0, R.id.photo_view).performClick();
        shadowOf(trashedPhotos).clickMenuItem(R.id.action_delete_selected);
        confirm();
        assertFalse(new File(trashed.getTrashPath()).exists());
        // The restore already removed the video's trash row, so an empty table means both trash
        // rows are gone.
        assertEquals(0, db().getTrashDao().countOf());
    }
}
