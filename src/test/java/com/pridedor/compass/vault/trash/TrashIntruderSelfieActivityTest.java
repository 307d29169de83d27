/*
 * Checks the intruder trash screen's restore and delete actions against the files on disk and the
 * trash and intruder-selfie rows. trashedSelfie sets up each item as the list's swipe would leave
 * it. That means a file in the trash folder, plus a trash row that points both at that file and at
 * the path the selfie came from. pickFirstAndConfirm long-presses the first thumbnail to start a
 * selection, picks a menu action and confirms its dialog, so both tests go through the same
 * selection path.
 */
package com.pridedor.compass.vault.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The intruder trash: restore brings a selfie back, delete removes it for good.
 */
public class TrashIntruderSelfieActivityTest extends VaultTestCase {

    /** A selfie as the list's swipe leaves it: its JPEG in the intruder trash folder and a row. */
    static Trash trashedSelfie(String name, long time) throws Exception {
        // getOrCreateDir makes the intruder trash folder when it is missing, so the write below
        // has a folder to go into.
        File copy = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-trash/intruder-selfie"), name);
        // The file holds four bytes, so the row's size comes out as 4.
        Files.write(copy.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Trash trash = new Trash();
        // The new path is where a restore must put the file back; nothing exists there until then.
        trash.setNewPathUrl(new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-intruder"), name).getPath());
        trash.setMimeType("image/jpeg");
        trash.setSize(copy.length());
        trash.setTitle(app().getPackageName());
        trash.setDisplayName("Compass");
        // Marking the row for the intruder vault makes the intruder trash screen list it.
        trash.setWhichVault(Utility.INTRUDER_VAULT);
        trash.setTrashPath(copy.getPath());
        // The time must survive a restore, as the assertion on the restored selfie's time shows.
        trash.setTime(time);
        db().getTrashDao().create(trash);
        return trash;
    }

    static void pickFirstAndConfirm(TrashIntruderSelfieActivity activity, int action) {
        // The long press starts selection mode and marks row 0, so the menu action that follows
        // applies to it.
        row(activity.findViewById(R.id.recycler_view), 0).findViewById(R.id.imageview_pic).performLongClick();
        shadowOf(activity).clickMenuItem(action);
        confirm();
    }

    @Test
    public void restoreBringsASelfieBackAndDeleteRemovesItForGood() throws Exception {
        // The two times are 100 seconds apart; row 0 holds IMG_1 here, as the restore assertions
        // show.
        Trash restored = trashedSelfie("IMG_1.jpg", 1_600_000_000_000L);
        Trash deleted = trashedSelfie("IMG_2.jpg", 1_600_000_100_000L);
        TrashIntruderSelfieActivity activity = Robolectric.buildActivity(TrashIntruderSelfieActivity.class).setup().get();
        // Idling lets the list finish loading before its item count is read.
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());

        pickFirstAndConfirm(activity, R.id.action_restore_selected);
        assertEquals("Restore", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        List<IntruderSelfie> selfies = db().getIntruderSelfieDao().queryForAll();
        assertEquals(1, selfies.size());
        // The restored selfie row points at the original path and keeps the trashed time.
        assertEquals(restored.getNewPathUrl(), selfies.get(0).getFilePath());
        assertEquals(1_600_000_000_000L, selfies.get(0).getTime());
        assertTrue(new File(restored.getNewPathUrl()).exists());
        // The file is moved out of the trash folder, not copied.
        assertFalse(new File(restored.getTrashPath()).exists());
        assertEquals(1, grid.getAdapter().getItemCount());

        pickFirstAndConfirm(activity, R.id.action_delete_selected);
        // Delete removes the trash row and its file, while the selfie restored earlier stays.
        assertEquals(0, db().getTrashDao().countOf());
        assertFalse(new File(deleted.getTrashPath()).exists());
        assertEquals(1, db().getIntruderSelfieDao().countOf());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // each reload keeps the one spacing round the thumbnails
        assertEquals(1, grid.getItemDecorationCount());
    }

    @Test
    public void picksSurviveAScrollThatBindsNewRows() throws Exception {
        // Thirty rows are more than fit on screen, so scrolling must rebind views that first
        // showed the picked rows.
        for (int i = 0; i < 30; i++) trashedSelfie("IMG_" + i + ".jpg", 1_600_000_000_000L + i);
        TrashIntruderSelfieActivity activity = Robolectric.buildActivity(TrashIntruderSelfieActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        row(grid, 0).findViewById(R.id.imageview_pic).performLongClick();
        // Once selection has started, a plain click adds row 1 to the picks.
        row(grid, 1).findViewById(R.id.imageview_pic).performClick();
        // Scrolling to the last row moves rows 0 and 1 off screen, and idle(100) lets the scroll
        // settle first.
        grid.scrollToPosition(29);
        idle(100);

        shadowOf(activity).clickMenuItem(R.id.action_restore_selected);
        confirm();
        // Both picks survive the rebinding: two selfies are restored and 30 − 2 = 28 rows remain.
        assertEquals(2, db().getIntruderSelfieDao().countOf());
        assertEquals(28, grid.getAdapter().getItemCount());
    }
}
