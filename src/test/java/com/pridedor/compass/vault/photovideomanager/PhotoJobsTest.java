/*
 * Drives the photo and video sections the way a user does and checks the files, the HidePhotos
 * rows and the screens. Static helpers open the vault home, tap a section button, answer the
 * picker with file Uris, then open an album and the pager; PhotoRulesTest reuses them. Robolectric
 * does not launch the activities an app starts. The helpers read each started intent and build the
 * next activity from it, then hand results back by hand. openPager and backToAlbum share the last
 * pager intent, so they must be called in that order.
 */
package com.pridedor.compass.vault.photovideomanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pridedor.compass.vault.HomeFragment;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.adapter.PhotoPagerAdapter;
import com.pridedor.compass.vault.data.HidePhotos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Hide photos; albums, thumbnails and the pager; the pager's actions; and videos,
 * each from the vault home's photo or video button.
 */
public class PhotoJobsTest extends VaultTestCase {

    /**
     * Writes a real 4x4 RGB PNG under the test root, making missing folders, so the app can decode
     * it as a photo.
     */
    static File png(String path) throws Exception {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static File video(String path) throws Exception {
        // 64 bytes are enough for the hide jobs; playback needs the media info set in
        // hiddenVideosPlayWithNextAndPrevious.
        return write(new File(root(), path), 64);
    }

    /** The photo or video section, or its trash, as the vault home and the trash hub open it. */
    static PhotoMovieActivity section(boolean movies, boolean trash) {
        Intent intent = new Intent(app(), PhotoMovieActivity.class);
        // The extra keyed by the isPhotoGrid string carries movies, so true opens the video
        // section; trash adds the flag for the trash view.
        intent.putExtra(app().getString(R.string.isPhotoGrid), movies);
        if (trash) {
            intent.putExtra("trash", true);
        }
        // setup runs the activity through create, start and resume; the idle then lets its loading
        // work finish.
        PhotoMovieActivity section = Robolectric.buildActivity(PhotoMovieActivity.class, intent).setup().get();
        idle(100);
        return section;
    }

    /** The vault home (MainActivity's HomeFragment, here in a plain host) opens the section. */
    static PhotoMovieActivity fromHome(int button) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its buttons can be found and clicked on the
        // next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new Bundle())).commitNow();
        host.findViewById(button).performClick();
        // The section is built from the intent the button click started.
        PhotoMovieActivity section = next(host, PhotoMovieActivity.class).get();
        idle(100);
        return section;
    }

    static RecyclerView albums(Activity section) {
        return section.findViewById(R.id.album_list);
    }

    static RecyclerView thumbnails(Activity album) {
        return album.findViewById(R.id.photo_list);
    }

    static View item(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    /** Opens the section, taps +, and hands the picker's choice back. */
    static PhotoMovieActivity hide(boolean movies, File... files) throws Exception {
        // Photos and videos each enter through their own home button, so the whole path from the
        // home screen is covered.
        final PhotoMovieActivity section = fromHome(movies ? R.id.home_videos : R.id.home_photos);
        section.findViewById(R.id.add_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(section).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picker answers with ClipData, the form used for multiple picks. The first file makes
        // the clip and the rest are added as items, so at least one file must be passed.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The section swaps in a new adapter once hiding ends. Keeping the old one lets the wait
        // below notice the swap instead of a count that may already match.
        final RecyclerView.Adapter before = albums(section).getAdapter();
        shadowOf(section).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitFor(() -> albums(section).getAdapter() != before);
        idle(100);
        return section;
    }

    static PhotoActivity openAlbum(Activity section, int position) {
        // Tapping an album's thumbnail opens that album as a PhotoActivity.
        item(albums(section), position, R.id.thumbnail_photo).performClick();
        PhotoActivity album = next(section, PhotoActivity.class).get();
        idle(100);
        return album;
    }

    /**
     * Holds the intent from the last openPager so backToAlbum can return the pager's result
     * against it. Each openPager call overwrites it.
     */
    static ShadowActivity.IntentForResult pagerOpened;

    static PhotosPagerActivity openPager(PhotoActivity album, int position) {
        item(thumbnails(album), position, R.id.photo_view).performClick();
        pagerOpened = shadowOf(album).getNextStartedActivityForResult();
        // 1250 is the request code the album uses for the pager; backToAlbum's result is delivered
        // to the album with this same intent.
        assertEquals(1250, pagerOpened.requestCode);
        PhotosPagerActivity pager = Robolectric.buildActivity(PhotosPagerActivity.class, pagerOpened.intent).setup().get();
        idle(100);
        return pager;
    }

    /** The pager has closed itself: its result goes back to the album. */
    static void backToAlbum(PhotoActivity album, PhotosPagerActivity pager) {
        assertTrue(pager.isFinishing());
        // The pager's result code and intent are fed to the album's result handling, as the system
        // would on return.
        shadowOf(album).receiveResult(pagerOpened.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        idle(100);
    }

    static HidePhotos hidden(String title) throws Exception {
        // Rows are titled by the file name without extension, so a.png is found as a. With no
        // match, get(0) throws and the test fails.
        return db().getHidePicturesDao().queryForEq("title", title).get(0);
    }

    @Test
    public void hidePhotosFromTwoFoldersMakesTwoAlbums() throws Exception {
        File camera = png("DCIM/Camera/a.png");
        File trips = png("Pictures/Trips/b.png");

        PhotoMovieActivity section = hide(false, camera, trips);

        // Photos are grouped by parent folder, so Camera and Trips give two albums.
        assertEquals(2, albums(section).getAdapter().getItemCount());
        assertFalse(camera.exists());
        assertFalse(trips.exists());
        HidePhotos a = hidden("a");
        assertEquals("Camera", a.getParentDir());
        assertEquals(camera.getPath(), a.getOldPathUrl());
        assertTrue(new File(a.getNewPathUrl()).isFile());
        // The new file sits under the vault folder in the test root, and the old path is kept for
        // unhiding.
        assertTrue(a.getNewPathUrl().startsWith(new File(root(), ".CompassPridedorLock").getPath()));
        assertEquals("Trips", hidden("b").getParentDir());
        assertEquals(View.GONE, section.findViewById(R.id.empty_albums).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumThumbnailsOpenThePagerWithItsCount() throws Exception {
        PhotoMovieActivity section = hide(false, png("DCIM/Camera/a.png"), png("DCIM/Camera/b.png"),
                png("DCIM/Camera/c.png"));
        // The album's count label shows how many photos it holds.
        assertEquals("3", ((TextView) item(albums(section), 0, R.id.count_photo_text)).getText().toString());

        PhotoActivity album = openAlbum(section, 0);
        assertEquals(3, thumbnails(album).getAdapter().getItemCount());
        // a long press selects and shows the selection's actions; a tap then deselects
        item(thumbnails(album), 0, R.id.photo_view).performLongClick();
        assertEquals(View.VISIBLE, album.selectionActionsLayout.getVisibility());
        item(thumbnails(album), 0, R.id.photo_view).performClick();
        assertEquals(View.GONE, album.selectionActionsLayout.getVisibility());

        PhotosPagerActivity pager = openPager(album, 1);
        // The indicator is one-based, so position 1 reads 2 / 3.
        assertEquals("2 / 3", text(pager, R.id.page_indicator));
        // Pages are tagged with viewTagKey plus their position, which is how the test finds page
        // 1.
        SubsamplingScaleImageView photo = pager.viewPager.findViewWithTag(PhotoPagerAdapter.viewTagKey + 1);
        Canvas screen = new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> { // drawn until the photo is decoded and shows
            photo.draw(screen);
            return photo.isImageLoaded();
        });
        pager.viewPager.setCurrentItem(2);
        idle(100);
        assertEquals("3 / 3", text(pager, R.id.page_indicator));
    }

    @Test
    public void pagerRotatesSharesShowsSlidesUnhidesAndTrashes() throws Exception {
        File a = png("DCIM/Camera/a.png");
        File b = png("DCIM/Camera/b.png");
        File c = png("DCIM/Camera/c.png");
        PhotoActivity album = openAlbum(hide(false, a, b, c), 0);

        // rotate: kept, so the photo is still turned when the pager opens again
        PhotosPagerActivity pager = openPager(album, 0);
        pager.findViewById(R.id.rotate_button).performClick();
        // The rotation is written to the row at once as 90 degrees; reopening the pager then reads
        // it back.
        assertEquals(90, hidden("a").getOrientation());
        pager = openPager(album, 0);
        SubsamplingScaleImageView page = pager.viewPager.findViewWithTag(PhotoPagerAdapter.viewTagKey + 0);
        assertEquals(90, page.getOrientation());

        // share: a send intent with a copy of the file
        pager.findViewById(R.id.share_button).performClick();
        Intent send = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_STREAM is a file Uri, and its path points at the copy that is compared byte for
        // byte with the vault file.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(new File(hidden("a").getNewPathUrl()).toPath()), Files.readAllBytes(shared.toPath()));

        // slideshow from b: it shows b, then c, and hands c's position back
        pager.viewPager.setCurrentItem(1);
        idle(100);
        pager.findViewById(R.id.open_slideshow).performClick();
        ShadowActivity.IntentForResult show = shadowOf(pager).getNextStartedActivityForResult();
        final PhotoSlideShowActivity slideshow = Robolectric.buildActivity(PhotoSlideShowActivity.class, show.intent).setup().get();
        // The test waits for the slideshow's position field to reach 0 before pressing back. The
        // result it hands back puts the pager on item 2.
        waitFor(() -> slideshow.position == 0);
        slideshow.onBackPressed();
        shadowOf(pager).receiveResult(show.intent, shadowOf(slideshow).getResultCode(), shadowOf(slideshow).getResultIntent());
        idle(100);
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals("3 / 3", text(pager, R.id.page_indicator));

        // unhide c: back at its old path and gone from the album
        pager.findViewById(R.id.restore_button).performClick();
        confirm();
        // Unhiding moves c back to its old path at once. Closing the pager then drops it from the
        // album.
        assertTrue(c.isFile());
        backToAlbum(album, pager);
        assertEquals(2, thumbnails(album).getAdapter().getItemCount());

        // move a to the trash: out of the vault, in the photo trash
        String vaultPath = hidden("a").getNewPathUrl();
        pager = openPager(album, 0);
        pager.findViewById(R.id.delete_button).performClick();
        confirm();
        backToAlbum(album, pager);
        assertEquals(1, thumbnails(album).getAdapter().getItemCount());
        assertFalse(new File(vaultPath).exists());
        PhotoActivity trash = openAlbum(section(false, true), 0);
        // The photo trash opens as an album whose adapter lists Trash rows, each with its own
        // trash file.
        assertEquals(1, trash.adapter.trashItems.size());
        assertEquals("a", trash.adapter.trashItems.get(0).getTitle());
        assertTrue(new File(trash.adapter.trashItems.get(0).getTrashPath()).isFile());
    }

    @Test
    public void aSelectionStaysWhileTheGridScrolls() throws Exception {
        // 24 photos are more than the grid shows at once, so scrolling to the end binds rows
        // further down.
        File[] files = new File[24];
        for (int i = 0; i < files.length; i++) {
            files[i] = png("DCIM/Camera/p" + i + ".png");
        }
        PhotoActivity album = openAlbum(hide(false, files), 0);
        RecyclerView grid = thumbnails(album);
        // The first photo's old path is kept, to find it again once it is unhidden.
        String first = album.adapter.photos.get(0).getOldPathUrl();
        item(grid, 0, R.id.photo_view).performLongClick();
        grid.scrollToPosition(23); // rows further down are bound
        idle(100);
        grid.scrollToPosition(0);
        // The check mark survives the scroll and return, so the selection outlives any rebinding
        // of the row.
        assertEquals(View.VISIBLE, item(grid, 0, R.id.check_container).getVisibility());
        assertEquals(View.VISIBLE, album.selectionActionsLayout.getVisibility());
        album.findViewById(R.id.unhide_selected).performClick();
        confirm();
        assertTrue(new File(first).isFile());
        // Only the selected photo left; 23 of 24 remain.
        assertEquals(23, thumbnails(album).getAdapter().getItemCount());
    }

    @Test
    public void hiddenVideosPlayWithNextAndPrevious() throws Exception {
        // Every data source is given a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare the hidden files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File first = video("Movies/Holiday/first.mp4");
        File second = video("Movies/Holiday/second.mp4");

        PhotoMovieActivity section = hide(true, first, second);
        assertEquals(1, albums(section).getAdapter().getItemCount());
        assertFalse(first.exists());

        PhotoActivity album = openAlbum(section, 0);
        assertEquals(2, thumbnails(album).getAdapter().getItemCount());
        item(thumbnails(album), 0, R.id.photo_view).performClick();
        MoviePlayerActivity player = next(album, MoviePlayerActivity.class).get();
        idle(100);
        TextView title = player.findViewById(R.id.title_text);
        assertEquals("first", title.getText().toString());
        // The button reads Pause, so playback started by itself.
        assertEquals("Pause", text(player, R.id.video_play_pause));

        player.findViewById(R.id.video_next).performClick();
        assertEquals("second", title.getText().toString());
        player.findViewById(R.id.video_next).performClick();
        // Next on the last video stays on it, since there is no wrap to the first.
        assertEquals("second", title.getText().toString());
        player.findViewById(R.id.video_previous).performClick();
        assertEquals("first", title.getText().toString());
    }
}
