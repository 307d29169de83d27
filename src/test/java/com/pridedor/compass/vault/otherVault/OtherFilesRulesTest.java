/*
 * Checks the rules for hiding and unhiding other files through OtherActivity. The static helpers
 * from OtherFilesJobsTest open the screen with a folder path and picked names, and run the hide.
 * Each test then reads the list, the vault folder and the HideOthers table. Files are told apart
 * by length, and the last test calls OtherFilesAdapter.getMimeIcon with no screen.
 */
package com.pridedor.compass.vault.otherVault;

import static com.pridedor.compass.vault.otherVault.OtherFilesJobsTest.hide;
import static com.pridedor.compass.vault.otherVault.OtherFilesJobsTest.list;
import static com.pridedor.compass.vault.otherVault.OtherFilesJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pridedor.compass.vault.VaultTestCase;

import org.junit.Test;

import java.io.File;

/**
 * The rules under hiding and unhiding: one file per pass, no file moved onto another, the bar and
 * the add button after the list changes, and the type icons.
 */
public class OtherFilesRulesTest extends VaultTestCase {

    private final File docs = new File(root(), "Docs");
    /**
     * Hidden files land here under their name without the extension, so here.txt is stored as
     * here.
     */
    private final File vault = new File(root(), ".CompassPridedorLock/.vault-others");

    @Test
    public void aMissingPickedFileDoesNotStopTheNextOne() throws Exception {
        write(new File(docs, "here.txt"), 3);
        // gone.txt was never written. It is picked first, so the test shows that a failure on it
        // still lets here.txt be hidden.
        OtherActivity activity = hide(docs.getPath(), "gone.txt", "here.txt").get();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("here.txt", title(activity, 0));
        assertEquals(3, new File(vault, "here").length());
        // The vault copy keeps the 3 bytes and the original is gone, so hiding is a move.
        assertTrue(!new File(docs, "here.txt").exists());
    }

    @Test
    public void namesThatShareAVaultNameDoNotOverwriteEachOther() throws Exception {
        write(new File(docs, "plan.txt"), 3);
        // plan.pdf would also take the vault name plan. Only the first name is hidden and one row
        // is stored, while the 7-byte pdf stays where it was.
        write(new File(docs, "plan.pdf"), 7);
        OtherActivity activity = hide(docs.getPath(), "plan.txt", "plan.pdf").get();
        assertEquals(1, db().getHideOthersDao().countOf());
        assertEquals(3, new File(vault, "plan").length());
        assertEquals(7, new File(docs, "plan.pdf").length());
    }

    @Test
    public void unhidingOntoATakenPathKeepsBothFiles() throws Exception {
        File old = write(new File(docs, "memo.txt"), 3);
        final OtherActivity activity = hide(docs.getPath(), "memo.txt").get();
        // A new 9-byte file now sits at the hidden file's old path, so unhiding finds that path
        // taken.
        write(old, 9);
        assertTrue(row(list(activity), 0).performLongClick());
        activity.unhideContainer.performClick();
        confirm();
        waitFor(() -> !activity.progressDialog.isShowing());
        // Nothing was moved: the new file keeps 9 bytes, the vault copy keeps 3 and the row stays.
        assertEquals(9, old.length());
        assertEquals(3, new File(vault, "memo").length());
        assertEquals(1, db().getHideOthersDao().countOf());
    }

    @Test
    public void unhidingTheLastFileBringsBackTheAddButton() throws Exception {
        write(new File(docs, "last.txt"), 3);
        final OtherActivity activity = hide(docs.getPath(), "last.txt").get();
        assertTrue(row(list(activity), 0).performLongClick());
        assertEquals(View.GONE, activity.fab.getVisibility());
        activity.unhideContainer.performClick();
        confirm();
        // An empty list marks the unhide as done. Then the selection bar hides and the add button
        // returns, after being hidden while a row was selected.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, activity.unhideContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
    }

    @Test
    public void typeIconsComeFromTheMapThenTheTopLevelType() {
        Context context = app();
        // Each pair is a MIME type and the drawable name it should get. application/ogg shows the
        // map winning over the top-level type. text/plain and the unknown type fall through to
        // file_icon.
        String[][] cases = {
                {"application/pdf", "file_icon"}, {"application/zip", "file_icon"},
                {"application/ogg", "audio_icon"}, {"audio/mpeg", "audio_icon"},
                {"image/png", "image_icon"}, {"video/mp4", "video_icon"}, {"text/plain", "file_icon"},
                {"application/x-unheard-of", "file_icon"}};
        for (String[] c : cases) {
            int expected = context.getResources().getIdentifier(c[1], "drawable", context.getPackageName());
            // Drawables loaded from one resource share a constant state, so this compares which
            // resource each came from. The type is the assertion message, so a failure names its
            // case.
            assertEquals(c[0], ContextCompat.getDrawable(context, expected).getConstantState(),
                    OtherFilesAdapter.getMimeIcon(context, c[0]).getConstantState());
        }
    }
}
