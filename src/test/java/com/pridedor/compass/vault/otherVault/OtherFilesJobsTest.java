/*
 * Exercises the other-files vault through OtherActivity: hiding files from the storage picker,
 * opening a hidden file in a viewer, showing its details, unhiding, moving to trash, and the file
 * trash. The file trash is OtherActivity in another mode, reached from TrashActivity. hide() skips
 * the picker by starting OtherActivity with a picker result and waiting for the job, and
 * openFileTrash() walks there from the trash hub. Checks read files under the vault root, the hide
 * and trash tables and the list rows. The rows come in no fixed order, so tests find a row by its
 * title first.
 */
package com.pridedor.compass.vault.otherVault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.trash.TrashActivity;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity;

/**
 * Hide files; open, details, unhide, move to trash; and the file trash.
 */
public class OtherFilesJobsTest extends VaultTestCase {

    /**
     * The list of hidden or trashed files in either mode of OtherActivity.
     */
    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.others);
    }

    static String title(Activity activity, int position) {
        return ((TextView) row(list(activity), position).findViewById(R.id.title_text)).getText().toString();
    }

    /** The list as the storage screen opens it with the picker's result, the hide confirmed. */
    static ActivityController<OtherActivity> hide(String dir, String... names) throws Exception {
        // The "result" extra carries the picked folder with a trailing separator, plus the names
        // within it. This is the same shape as the storage screen's answer in the first test.
        Intent picked = new Intent(app(), OtherActivity.class)
                .putExtra("result", new ExFilePickerResult(dir + "/", Arrays.asList(names)));
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class, picked).setup();
        final OtherActivity activity = controller.get();
        confirm();
        // Done once the progress dialog exists and is closed, and the list shows as many rows as
        // the hide table holds.
        waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing()
                && list(activity).getAdapter().getItemCount() == db().getHideOthersDao().countOf());
        return controller;
    }

    /** The file trash, from the trash hub's file card. */
    static OtherActivity openFileTrash() {
        TrashActivity hub = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // The file card opens OtherActivity in trash mode, taken from the hub's next started
        // intent.
        hub.findViewById(R.id.cardview_others).performClick();
        return next(hub, OtherActivity.class).get();
    }

    @Test
    public void addButtonStoragePickerHidesTwoFiles() throws Exception {
        File docs = new File(root(), "Docs");
        File notes = write(new File(docs, "notes.txt"), 3);
        File report = write(new File(docs, "report.pdf"), 2048);
        // Robolectric's StatFs reports 4096-byte blocks. 1000 total and 250 available blocks give
        // 4,096,000 and 1,024,000 bytes for the two labels; the 400 free blocks are not checked.
        ShadowStatFs.registerStats(root(), 1000, 400, 250);

        OtherActivity empty = Robolectric.buildActivity(OtherActivity.class).setup().get();
        empty.findViewById(R.id.fab).performClick();
        ActivityController<StorageOptionsActivity> storageController = next(empty, StorageOptionsActivity.class);
        StorageOptionsActivity storage = storageController.get();
        assertEquals("Total : " + Utility.formatFileSize(1000L * 4096), text(storage, R.id.text_internal_total));
        assertEquals("Available : " + Utility.formatFileSize(250L * 4096), text(storage, R.id.text_internal_available));

        storage.findViewById(R.id.ll_internal).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(storage).getNextStartedActivityForResult();
        assertEquals(ExFilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(102, picker.requestCode);
        // The default passed here is true, so a missing extra fails; false means several files can
        // be picked.
        assertFalse(picker.intent.getBooleanExtra("CAN_CHOOSE_ONLY_ONE_ITEM", true));
        // the picker covers the storage screen, which must stay to get its answer
        storageController.pause();
        assertFalse(storage.isFinishing());
        storageController.resume();

        // The picker's answer is the folder path with a trailing separator plus the chosen names,
        // and the storage screen forwards it to a new OtherActivity.
        Intent answer = new Intent().putExtra(ru.bartwell.exfilepicker.ExFilePicker.EXTRA_RESULT,
                new ExFilePickerResult(docs.getPath() + "/", Arrays.asList("notes.txt", "report.pdf")));
        shadowOf(storage).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        final OtherActivity activity = next(storage, OtherActivity.class).get();
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

        assertFalse(notes.exists());
        assertFalse(report.exists());
        // Hidden files lose their extension in the vault: notes.txt becomes notes and report.pdf
        // becomes report, with their bytes unchanged.
        File vault = new File(root(), ".CompassPridedorLock/.vault-others");
        assertEquals(3, new File(vault, "notes").length());
        assertEquals(2048, new File(vault, "report").length());
        assertEquals(2, db().getHideOthersDao().countOf());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification uses id 1 and ends reading "done". Its channel must exist,
        // which a notification needs on Android 8 and later.
        Notification progress = shadowOf(manager).getNotification(1);
        assertEquals(activity.getString(R.string.done), shadowOf(progress).getContentText());
        assertNotNull(manager.getNotificationChannel(progress.getChannelId()));
        // Drawables are compared by constant state, because each getDrawable call may return a new
        // object for the same resource.
        Object fileIcon = ContextCompat.getDrawable(activity, R.drawable.file_icon).getConstantState();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = row(list(activity), i);
            shown.add(title(activity, i) + " " + ((TextView) row.findViewById(R.id.size_text)).getText());
            assertEquals(fileIcon, ((ImageView) row.findViewById(R.id.icon_image)).getDrawable().getConstantState());
        }
        // Sizes show one decimal from 1024 bytes up: 2048 / 1024 gives 2.0KB, while 3 bytes show
        // as 3B. The row order is not fixed, hence containsAll.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("notes.txt 3B", "report.pdf 2.0KB")));
    }

    @Test
    public void openDetailsUnhideAndMoveToTrash() throws Exception {
        File docs = new File(root(), "Docs");
        File notes = write(new File(docs, "notes.txt"), 3);
        write(new File(docs, "report.pdf"), 5);
        ActivityController<OtherActivity> controller = hide(docs.getPath(), "notes.txt", "report.pdf");
        OtherActivity activity = controller.get();
        // The rows are in no fixed order, so n is the position of notes.txt.
        int n = title(activity, 0).equals("notes.txt") ? 0 : 1;

        // open: a copy goes to a viewer, which covers the vault without closing it
        row(list(activity), n).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
        // Opening copies the vault file into .temp under its full name with the extension, so the
        // viewer gets notes.txt as text/plain.
        File copy = new File(root(), ".CompassPridedorLock/.temp/notes.txt");
        assertEquals(Uri.fromFile(copy), viewer.intent.getData());
        assertEquals("text/plain", viewer.intent.getType());
        assertEquals(3, copy.length());
        controller.pause();
        assertFalse(activity.isFinishing());
        controller.resume();
        // the viewer comes back with no data: the copy is cleared all the same
        shadowOf(activity).receiveResult(viewer.intent, Activity.RESULT_CANCELED, null);
        assertFalse(copy.exists());

        // details: the old path
        row(list(activity), n).findViewById(R.id.moreButton).performClick();
        // Lets the details dialog show before it is read; its message is the file's path before
        // hiding.
        idle(100);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notes.getPath(), ((TextView) details.findViewById(android.R.id.message)).getText().toString());
        details.dismiss();

        // unhide the selected one: back at its old path
        assertTrue(row(list(activity), n).performLongClick());
        assertEquals(View.VISIBLE, activity.unhideContainer.getVisibility());
        activity.unhideContainer.performClick();
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        // Unhide writes the file back at its old path with its 3 bytes, and only report.pdf is
        // left in the list.
        assertEquals(3, notes.length());
        assertEquals("report.pdf", title(activity, 0));

        // move the other to trash: it leaves the list and is in the file trash
        assertTrue(row(list(activity), 0).performLongClick());
        shadowOf(activity).clickMenuItem(R.id.action_delete_item);
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
        assertEquals(0, db().getHideOthersDao().countOf());
        OtherActivity trash = openFileTrash();
        assertEquals("report.pdf", title(trash, 0));
        // The trash copy keeps the original parent folder name: Docs/report.pdf hides to
        // .vault-others/report and goes to trash as .vault-trash/others/Docs/report.
        assertEquals(5, new File(root(), ".CompassPridedorLock/.vault-trash/others/Docs/report").length());
    }

    @Test
    public void fileTrashRestoresAndDeletesForGood() throws Exception {
        File docs = new File(root(), "Docs");
        write(new File(docs, "keep.txt"), 4);
        write(new File(docs, "drop.txt"), 6);
        OtherActivity hidden = hide(docs.getPath(), "keep.txt", "drop.txt").get();
        // Select-all followed by one delete sends both files to trash. The 100 ms idle lets the
        // selection apply before the menu click.
        shadowOf(hidden).clickMenuItem(R.id.select_all);
        idle(100);
        shadowOf(hidden).clickMenuItem(R.id.action_delete_item);
        confirm();
        waitFor(() -> db().getTrashDao().countOf() == 2);

        final OtherActivity trash = openFileTrash();
        assertEquals(trash.getString(R.string.trash), text(trash, R.id.header_title));
        // In trash mode the header shows the trash title and the add button is hidden.
        assertEquals(View.GONE, trash.fab.getVisibility());
        int keep = title(trash, 0).equals("keep.txt") ? 0 : 1;

        // restore: back in the list of hidden files
        assertTrue(row(list(trash), keep).performLongClick());
        shadowOf(trash).clickMenuItem(R.id.action_restore_item);
        confirm();
        waitFor(() -> list(trash).getAdapter().getItemCount() == 1);
        OtherActivity again = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("keep.txt", title(again, 0));
        // A restore from trash goes back into the vault (.vault-others/keep, 4 bytes), not to
        // Docs, and a newly opened list shows the file.
        assertEquals(4, new File(root(), ".CompassPridedorLock/.vault-others/keep").length());

        // delete for good: the file and its row are gone
        assertEquals("drop.txt", title(trash, 0));
        assertTrue(row(list(trash), 0).performLongClick());
        shadowOf(trash).clickMenuItem(R.id.action_delete_item);
        confirm();
        waitFor(() -> list(trash).getAdapter().getItemCount() == 0);
        assertEquals(0, db().getTrashDao().countOf());
        assertFalse(new File(root(), ".CompassPridedorLock/.vault-trash/others/Docs/drop").exists());
        // Deleting for good removes both the trash file and its row, and nothing comes back at the
        // original Docs path.
        assertFalse(new File(docs, "drop.txt").exists());
    }

    @Test
    public void aSelectionOutlastsScrollingTheList() throws Exception {
        File docs = new File(root(), "Docs");
        String[] names = new String[12];
        for (int i = 0; i < names.length; i++) {
            // Twelve files, fa.txt through fl.txt ('a' + i for i = 0 to 11), so that scrolling to
            // the last row can take the first, selected row out of view.
            names[i] = "f" + (char) ('a' + i) + ".txt";
            write(new File(docs, names[i]), 3);
        }
        final OtherActivity activity = hide(docs.getPath(), names).get();
        String first = title(activity, 0);
        assertTrue(row(list(activity), 0).performLongClick());
        list(activity).scrollToPosition(names.length - 1);
        idle(100);
        // The selection made on row 0 still counts after the scroll: the unhide bar stays, and
        // unhiding restores that first file.
        assertEquals(View.VISIBLE, activity.unhideContainer.getVisibility());
        activity.unhideContainer.performClick();
        confirm();
        waitFor(() -> list(activity).getAdapter().getItemCount() == names.length - 1);
        assertEquals(3, new File(docs, first).length());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void sizesUnderACommaLocale() throws Exception {
        File docs = new File(root(), "Docs");
        write(new File(docs, "half.txt"), 1536);
        OtherActivity activity = hide(docs.getPath(), "half.txt").get();
        // German formatting uses a comma as the decimal sign, yet 1536 / 1024 = 1.5 is expected as
        // "1.5KB" with a dot.
        assertEquals("1.5KB", ((TextView) row(list(activity), 0).findViewById(R.id.size_text)).getText().toString());
    }
}
