/*
 * Checks edge cases of the music jobs through the same screens and the MusicJobsTest helpers. The
 * cases are a picked song whose file is already gone, a restore whose vault file is missing, a
 * restore held until a storage-tree grant returns, and playback moving on at the end of a track.
 * Each test then reads the vault rows, the fake media table and the shown list.
 */
package com.pridedor.compass.vault.music;

import static com.pridedor.compass.vault.music.MusicJobsTest.hidden;
import static com.pridedor.compass.vault.music.MusicJobsTest.rows;
import static com.pridedor.compass.vault.music.MusicJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.adapter.SelectMusicAdapter;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The rules the music jobs rest on: what hiding does with a song it can't move, restoring a song
 * whose vault file is gone, the restore that waits for a folder grant, and the end of a track.
 */
public class MusicRulesTest extends VaultTestCase {

    @Test
    public void aSongThatCannotBeMovedGetsNoRowAndStaysListed() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        File gone = media.song("Rock", "Alpha");
        File beta = media.song("Pop", "Beta");
        // Alpha's file is removed but its audio row stays, so the picker still lists Alpha while
        // moving it has to fail.
        assertTrue(gone.delete());
        // Started with no caller, so the hide is judged by the database and the files rather than
        // by a returned result.
        SelectMusicActivity select = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        RecyclerView songs = select.findViewById(R.id.recyclerView);
        row(songs, 0).performClick();
        row(songs, 1).performClick();
        shadowOf(select).clickMenuItem(R.id.actionDone);
        waitFor(select::isFinishing);

        List<HideMusic> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(beta.getPath(), rows.get(0).getOldPathUrl());
        assertTrue(new File(rows.get(0).getNewPathUrl()).exists());
        assertFalse(beta.exists());
        // The failed song keeps its audio row, while Beta's row is gone because Beta was moved.
        assertEquals(List.of(gone.getPath()), media.paths());
    }

    @Test
    public void restoringASongWhoseVaultFileIsGoneDropsOnlyItsRow() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        HideMusic one = hidden("One");
        hidden("Two");
        // Only the vault file is removed. One's database row stays, so the list still shows One
        // and its restore button can be pressed.
        assertTrue(new File(one.getNewPathUrl()).delete());
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.deleteItemBtn).performClick();
        confirm();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The missing file drops its row and its list entry, but nothing is written at the old
        // path and no media row is added; Two is untouched.
        assertEquals(1, rows().size());
        assertEquals(List.of("Two"), titles(list, R.id.music_title));
        assertFalse(new File(one.getOldPathUrl()).exists());
        assertTrue(media.paths().isEmpty());
    }

    @Test
    public void theRestoreThatAskedForFolderAccessRunsAfterTheGrant() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        hidden("One");
        HideMusic two = hidden("Two");
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        idle();
        SelectMusicAdapter adapter = (SelectMusicAdapter) list.getAdapter();
        // What the restore button does for a song on a card the app may not write to.
        adapter.restorePosition = 1;
        adapter.showWriteAccessDialog("SD card");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The tree picker is expected with request code 9. Until its answer arrives, Two's vault
        // file must still exist, so nothing was restored early.
        assertEquals(9, pick.requestCode);
        assertTrue(new File(two.getNewPathUrl()).exists());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // The granted tree comes back as the result data, and the held restore of position 1 then
        // runs.
        shadowOf(music).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(new File(two.getOldPathUrl()).exists());
        assertEquals(List.of("One"), titles(list, R.id.music_title));
        assertEquals(List.of(two.getOldPathUrl()), media.paths());
        // The hide screen reads the grant under its own key name: the same preference.
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(music)
                .getString(music.getString(R.string.pref_request_root_access_uri), null));
    }

    @Test
    public void theEndOfATrackPlaysTheNextAndTheLastWrapsToTheFirst() throws Exception {
        List<HideMusic> tracks = List.of(hidden("One"), hidden("Two"));
        // Starts the player directly at position 1 (Two), with the vault rows as its list. The
        // cast selects the Serializable overload of putExtra.
        Intent play = new Intent().putExtra(Utility.EXTRA_POSITION, 1).putExtra("path", (Serializable) rows());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        TextView title = player.findViewById(R.id.titleText);
        assertEquals(tracks.get(1).getTitle(), title.getText().toString());

        // 60100 ms passes the 60000 ms length given by hidden(), so Two ends and the last track
        // wraps to One. The next 60100 ms ends One and plays Two again.
        idle(60100);
        assertEquals("One", title.getText().toString());
        idle(60100);
        assertEquals("Two", title.getText().toString());
    }
}
