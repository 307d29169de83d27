/*
 * Runs the music screens against FakeMediaStore, the vault database and Robolectric's media
 * player. One test hides songs picked in SelectMusicActivity and hands the result back to
 * MusicActivity, one plays hidden songs in MusicPlayerActivity, and two restore a song by swiping
 * its row. hidden() seeds a vault song directly: its file, its database row and its player length.
 * titles() reads a list back as shown. Both static helpers are shared with MusicRulesTest.
 */
package com.pridedor.compass.vault.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * From the music screen: hide songs, play them, restore one.
 */
public class MusicJobsTest extends VaultTestCase {

    /**
     * Runs pending work first so the list is filled and laid out, then reads the given TextView of
     * every row. A row that is not bound at that moment gives a null holder, so the list must fit
     * on screen.
     */
    static List<String> titles(RecyclerView list, int id) {
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return titles;
    }

    /** A song already in the vault: its file in the music folder and its row, old path in Music/Old. */
    static HideMusic hidden(String title) throws Exception {
        String name = title.toLowerCase() + ".mp3";
        // The file goes into the vault music folder while the row's old path points into
        // Music/Old, so a restore is proven by a file appearing there.
        File file = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-music"), name);
        Files.write(file.toPath(), title.getBytes());
        String old = new File(root(), "Music/Old/" + name).getPath();
        // The size column is the written file's length, here the title's bytes. The 60000 ms
        // duration matches the length given to the shadow player below.
        HideMusic music = new HideMusic(7, title, name, old, file.getPath(), file.length(), 0L, "audio/mpeg",
                60000L, "Album", "Artist");
        db().getHideMusicDao().create(music);
        // Gives Robolectric's player a 60-second length and no preparation delay for this path;
        // the player's times and the end-of-track checks depend on both.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return music;
    }

    static List<HideMusic> rows() throws Exception {
        return db().getHideMusicDao().queryForAll();
    }

    @Test
    public void hideTwoSongsFromTheDevice() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        File alpha = media.song("Rock", "Alpha");
        File beta = media.song("Pop", "Beta");
        File gamma = media.song("Jazz", "Gamma");
        ActivityController<MusicActivity> home = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity music = home.get();

        music.findViewById(R.id.add_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(music).getNextStartedActivityForResult();
        // The picker covers the music screen. Pausing must not finish that screen, or the picked
        // result would have nothing to return to.
        home.pause();
        assertFalse(music.isFinishing());
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class, pick.intent).setup().get();
        RecyclerView songs = select.findViewById(R.id.recyclerView);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(songs, R.id.titleText));

        SearchView search = select.findViewById(R.id.searchId);
        // the white query and DONE read on the toolbar's navy
        assertEquals(select.getColor(R.color.colorPrimary), ((ColorDrawable) search.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) select.findViewById(R.id.actionDone)).getCurrentTextColor());
        // The filter matches part of a title without regard to case, so "ET" keeps only Beta.
        // Selecting Beta, then filtering to Alpha and selecting it, checks that a selection
        // survives a change of filter, since both songs end up hidden.
        search.setQuery("ET", false);
        assertEquals(List.of("Beta"), titles(songs, R.id.titleText));
        row(songs, 0).performClick();
        search.setQuery("zz", false);
        assertEquals(List.of(), titles(songs, R.id.titleText));
        search.setQuery(" ", false); // a cleared field shows every song again
        assertEquals(3, songs.getAdapter().getItemCount());
        search.setQuery("alp", false);
        assertEquals(List.of("Alpha"), titles(songs, R.id.titleText));
        row(songs, 0).performClick();
        shadowOf(select).clickMenuItem(R.id.actionDone);
        waitFor(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // The select screen's result intent is delivered by hand to MusicActivity, and the moved
        // files are checked after it resumes.
        shadowOf(music).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        home.resume();
        assertFalse(alpha.exists());
        assertFalse(beta.exists());
        assertTrue(gamma.exists());
        for (HideMusic row : rows()) {
            assertTrue(new File(row.getNewPathUrl()).exists());
            assertTrue(row.getNewPathUrl().contains("/.CompassPridedorLock/.vault-music/"));
        }
        // Hiding deletes the hidden songs' audio rows, so only Gamma's path is left in the fake
        // media table.
        assertEquals(List.of(gamma.getPath()), media.paths());
        assertEquals(List.of("Alpha", "Beta"), titles(music.findViewById(R.id.recycler_view), R.id.music_title));
    }

    @Test
    public void playerStartsAtTheTappedSong() throws Exception {
        hidden("One");
        hidden("Two");
        HideMusic three = hidden("Three");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        touch(music.findViewById(R.id.recycler_view), 2);
        MusicPlayerActivity player = next(music, MusicPlayerActivity.class).get();
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        ShadowMediaPlayer media = shadowOf(mp);
        TextView title = player.findViewById(R.id.titleText);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals("Three", title.getText().toString());
        assertEquals(DataSource.toDataSource(three.getNewPathUrl()), media.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

        // Advances 6050 ms into a 60000 ms track. The clock reads 0:06, and the bar, which runs 0
        // to 100 here, reads 6050 * 100 / 60000 = 10.
        idle(6050);
        assertEquals("0:06", text(player, R.id.currentTime));
        assertEquals("1:00", text(player, R.id.totalTime));
        assertEquals(10, seekBar.getProgress());

        player.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        player.findViewById(R.id.playButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        int at = mp.getCurrentPosition();
        player.findViewById(R.id.forwardButton).performClick();
        idle();
        // Forward and rewind each move 5000 ms. Since at is about six seconds, the next rewind
        // takes the position near one second and the one after would pass zero; the position is
        // expected to stop at 0, not go negative.
        assertEquals(at + 5000, mp.getCurrentPosition());
        player.findViewById(R.id.rewindbutton).performClick();
        idle();
        assertEquals(at, mp.getCurrentPosition());
        player.findViewById(R.id.rewindbutton).performClick();
        idle();
        player.findViewById(R.id.rewindbutton).performClick();
        idle();
        assertEquals(0, mp.getCurrentPosition());
        // Setting the progress alone does not seek. The seek happens in onStopTrackingTouch, which
        // maps 50 to half of 60000, that is 30000 ms.
        seekBar.setProgress(50);
        player.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(30000, mp.getCurrentPosition());

        // Next from Three, the last song in the list, wraps to One, and previous from One wraps
        // back to Three.
        player.findViewById(R.id.nextButton).performClick();
        assertEquals("One", title.getText().toString());
        player.findViewById(R.id.previousButton).performClick();
        assertEquals("Three", title.getText().toString());
        player.findViewById(R.id.previousButton).performClick();
        assertEquals("Two", title.getText().toString());

        // Each press reports its new state in a toast. The second repeat press, after shuffle, is
        // expected to report ON again.
        player.findViewById(R.id.repeatButton).performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.shuffleButton).performClick();
        assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.repeatButton).performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        // Running past the 60-second end with repeat on keeps Two playing and the player started,
        // rather than moving to another song.
        idle(61000);
        assertEquals("Two", title.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
    }

    /** A finger drawn from the row's right edge to its left, as a person swipes it open. */
    static void swipeOpen(RecyclerView list, int position) {
        // Aims at the row's vertical centre. The row is looked up by adapter position, so it must
        // be bound.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int width = list.getWidth();
        // The finger goes down 5 px inside the right edge and moves left in 40 px steps while x >
        // 0. Each event is stamped as many ms after the start as pixels travelled, and the finger
        // lifts at x = 1. With a 400 px list, the moves fall at 355, 315 ... 35 and the lift at t
        // + 400.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 5, y, 0));
        for (int x = width - 45; x > 0; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + width - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + width, MotionEvent.ACTION_UP, 1, y, 0));
        // Advances 300 ms so the row can settle open before the test reads its scroll.
        idle(300);
    }

    @Test
    public void swipeRestoresASongToItsOldFolder() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        HideMusic one = hidden("One");
        hidden("Two");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        idle();

        swipeOpen(list, 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A positive scrollX on the row's container shows the swipe revealed the row's action
        // button.
        assertTrue(row.findViewById(R.id.container).getScrollX() > 0);
        row.findViewById(R.id.deleteItemBtn).performClick();
        confirm();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The restore moves the file back to its recorded old path and lists that path in the
        // media table again.
        File old = new File(one.getOldPathUrl());
        assertTrue(old.exists());
        assertFalse(new File(one.getNewPathUrl()).exists());
        assertEquals(1, rows().size());
        assertEquals("Two", rows().get(0).getTitle());
        assertEquals(List.of("Two"), titles(list, R.id.music_title));
        assertEquals(List.of(old.getPath()), media.paths());
    }

    @Test
    public void restoresASongWhoseNameHasNoDot() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // The vault file is named 7-memo, the stored name memo has no extension, and the MIME type
        // is null. The restore is still expected to write Music/Old/memo and list it.
        File file = write(new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-music"), "7-memo"), 8);
        File old = new File(root(), "Music/Old/memo");
        db().getHideMusicDao().create(new HideMusic(7, "memo", "memo", old.getPath(), file.getPath(), 8, 0L, null,
                60000L, "Album", "Artist"));
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        swipeOpen(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteItemBtn).performClick();
        confirm();
        assertTrue(old.exists());
        assertEquals(0, rows().size());
        assertEquals(List.of(old.getPath()), media.paths());
    }
}
