/*
 * Exercises the intruder selfie list. seedSelfie writes a small file into the intruder folder and
 * registers it in the database. The activity lists the rows newest first, and a tap opens the
 * detail pager at that row. swipeRow drags a row off the screen to raise the delete confirmation.
 * Confirming moves the file into the trash with a Trash record that keeps its old path, and
 * removing the last selfie swaps the list for the empty view.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The intruder selfie list, its detail pager and swipe-to-trash.
 */
public class IntruderSelfieActivityTest extends VaultTestCase {

    static IntruderSelfie seedSelfie(String name, long time) throws Exception {
        File file = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-intruder"), name);
        // The file only needs to exist with a non-zero length, which is recorded below.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The record holds the package, label, MIME type, path, size and time; the time feeds the
        // row's date and time columns.
        IntruderSelfie selfie = new IntruderSelfie(app().getPackageName(), "Compass", "image/jpeg",
                file.getPath(), file.length(), time);
        db().getIntruderSelfieDao().create(selfie);
        return selfie;
    }

    /** A finger drawn across the row's whole width, as a person swipes it away. */
    static void swipeRow(RecyclerView list, int position) {
        // The dialog record is reset first, so the wait below stops on the dialog this swipe
        // raises and not on an earlier one.
        ShadowDialog.reset();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The finger runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 10, then a move every 40 px up to the list width, each timed x ms after the
        // down. A 480 px list gets 12 moves, and the up comes at the right edge 2000 ms after the
        // down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth(); x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Waits at most 20 × 200 ms for the confirmation dialog, and stops as soon as it shows.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            idle(200);
        }
    }

    @Test
    public void listShowsSelfiesOpensPagerAndSwipesThemIntoTheIntruderTrash() throws Exception {
        long older = 1_600_000_000_000L;
        // The second selfie is later, so it sorts to position 0.
        long newer = older + 3_600_000L;
        seedSelfie("IMG_1.jpg", older);
        IntruderSelfie second = seedSelfie("IMG_2.jpg", newer);

        IntruderSelfieActivity activity = Robolectric.buildActivity(IntruderSelfieActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        Date date = new Date(newer);
        assertEquals("This person attempted to unlock your Compass.",
                ((TextView) newest.findViewById(R.id.tv_message)).getText().toString());
        // Date and time are formatted from the record's time in the default time zone, the same
        // way the row shows them.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(date),
                ((TextView) newest.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(date),
                ((TextView) newest.findViewById(R.id.tv_time)).getText().toString());

        // a tap on the older row opens the pager at it
        touch(list, 1);
        // The pager holds every selfie and opens at 1, the position of the tapped older row.
        ViewPager pager = next(activity, IntruderSelfieDetailActivity.class).get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // swipe the newest away and confirm: gone from the list and its folder, kept in the trash
        swipeRow(list, 0);
        confirm();
        assertEquals(1, list.getAdapter().getItemCount());
        // The file has left the intruder folder, and the only Trash record for the intruder vault
        // keeps its old path and points at a file that exists.
        assertFalse(new File(second.getFilePath()).exists());
        List<Trash> trash = db().getTrashDao().queryBuilder().where()
                .eq("whichVault", Utility.INTRUDER_VAULT).query();
        assertEquals(1, trash.size());
        assertEquals(second.getFilePath(), trash.get(0).getNewPathUrl());
        assertTrue(new File(trash.get(0).getTrashPath()).exists());

        swipeRow(list, 0);
        confirm();
        // Removing the last selfie empties the table and shows the empty view in place of the
        // list.
        assertEquals(0, db().getIntruderSelfieDao().countOf());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
