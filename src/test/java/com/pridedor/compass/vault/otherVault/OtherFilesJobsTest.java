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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.trash.TrashActivity;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity;

/**
 * J22 (hide files), J23 (open, details, unhide, move to trash) and the file trash of J24.
 */
public class OtherFilesJobsTest extends VaultTestCase {

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Runs the main looper (and its frames) until the background work shows, or fails. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.others);
    }

    static View row(Activity activity, int position) {
        settle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.title_text)).getText().toString();
    }

    static DatabaseHelper db(Activity activity) {
        return Utility.getDatabaseHelper(activity);
    }

    static void confirm(DialogInterface dialog) {
        settle();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The list as the storage screen opens it with the picker's result, the hide confirmed. */
    static ActivityController<OtherActivity> hide(String dir, String... names) throws Exception {
        Intent picked = new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class)
                .putExtra("result", new ExFilePickerResult(dir + "/", Arrays.asList(names)));
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class, picked).setup();
        final OtherActivity activity = controller.get();
        confirm((DialogInterface) ShadowDialog.getLatestDialog());
        waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing()
                && list(activity).getAdapter().getItemCount() == db(activity).getHideOthersDao().countOf());
        return controller;
    }

    /** The file trash, from the trash hub's file card. */
    static OtherActivity openFileTrash() {
        TrashActivity hub = Robolectric.buildActivity(TrashActivity.class).setup().get();
        hub.findViewById(R.id.cardview_others).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
    }

    @Test
    public void j22_addButtonStoragePickerHidesTwoFiles() throws Exception {
        File docs = new File(root(), "Docs");
        File notes = write(new File(docs, "notes.txt"), 3);
        File report = write(new File(docs, "report.pdf"), 2048);
        ShadowStatFs.registerStats(root(), 1000, 400, 250);

        OtherActivity empty = Robolectric.buildActivity(OtherActivity.class).setup().get();
        empty.findViewById(R.id.fab).performClick();
        Intent toStorage = shadowOf(empty).getNextStartedActivity();
        assertEquals(StorageOptionsActivity.class.getName(), toStorage.getComponent().getClassName());

        ActivityController<StorageOptionsActivity> storageController =
                Robolectric.buildActivity(StorageOptionsActivity.class, toStorage).setup();
        StorageOptionsActivity storage = storageController.get();
        assertEquals("Total : " + Utility.formatFileSize(1000L * 4096),
                ((TextView) storage.findViewById(R.id.text_internal_total)).getText().toString());
        assertEquals("Available : " + Utility.formatFileSize(250L * 4096),
                ((TextView) storage.findViewById(R.id.text_internal_available)).getText().toString());

        storage.findViewById(R.id.ll_internal).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(storage).getNextStartedActivityForResult();
        assertEquals(ExFilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(102, picker.requestCode);
        assertFalse(picker.intent.getBooleanExtra("CAN_CHOOSE_ONLY_ONE_ITEM", true));
        // the picker covers the storage screen, which must stay to get its answer
        storageController.pause();
        assertFalse(storage.isFinishing());
        storageController.resume();

        Intent answer = new Intent().putExtra(ru.bartwell.exfilepicker.ExFilePicker.EXTRA_RESULT,
                new ExFilePickerResult(docs.getPath() + "/", Arrays.asList("notes.txt", "report.pdf")));
        shadowOf(storage).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        Intent toList = shadowOf(storage).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), toList.getComponent().getClassName());

        final OtherActivity activity = Robolectric.buildActivity(OtherActivity.class, toList).setup().get();
        confirm((DialogInterface) ShadowDialog.getLatestDialog());
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

        assertFalse(notes.exists());
        assertFalse(report.exists());
        File vault = new File(root(), ".CompassPridedorLock/.vault-others");
        assertEquals(3, new File(vault, "notes").length());
        assertEquals(2048, new File(vault, "report").length());
        assertEquals(2, db(activity).getHideOthersDao().countOf());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(manager).getNotification(1);
        assertEquals(activity.getString(R.string.done), shadowOf(progress).getContentText());
        assertNotNull(manager.getNotificationChannel(progress.getChannelId()));
        Object fileIcon = ContextCompat.getDrawable(activity, R.drawable.file_icon).getConstantState();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = row(activity, i);
            shown.add(title(activity, i) + " " + ((TextView) row.findViewById(R.id.size_text)).getText());
            assertEquals(fileIcon, ((ImageView) row.findViewById(R.id.icon_image)).getDrawable().getConstantState());
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("notes.txt 3B", "report.pdf 2.0KB")));
    }

    @Test
    public void j23_openDetailsUnhideAndMoveToTrash() throws Exception {
        File docs = new File(root(), "Docs");
        File notes = write(new File(docs, "notes.txt"), 3);
        write(new File(docs, "report.pdf"), 5);
        ActivityController<OtherActivity> controller = hide(docs.getPath(), "notes.txt", "report.pdf");
        OtherActivity activity = controller.get();
        int n = title(activity, 0).equals("notes.txt") ? 0 : 1;

        // open: a copy goes to a viewer, which covers the vault without closing it
        row(activity, n).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, viewer.intent.getAction());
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
        row(activity, n).findViewById(R.id.moreButton).performClick();
        settle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notes.getPath(), ((TextView) details.findViewById(android.R.id.message)).getText().toString());
        details.dismiss();

        // unhide the selected one: back at its old path
        assertTrue(row(activity, n).performLongClick());
        assertEquals(View.VISIBLE, activity.unhideContainer.getVisibility());
        activity.unhideContainer.performClick();
        confirm((DialogInterface) ShadowDialog.getLatestDialog());
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(3, notes.length());
        assertEquals("report.pdf", title(activity, 0));

        // move the other to trash: it leaves the list and is in the file trash
        assertTrue(row(activity, 0).performLongClick());
        shadowOf(activity).clickMenuItem(R.id.action_delete_item);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
        assertEquals(0, db(activity).getHideOthersDao().countOf());
        OtherActivity trash = openFileTrash();
        assertEquals("report.pdf", title(trash, 0));
        assertEquals(5, new File(root(), ".CompassPridedorLock/.vault-trash/others/Docs/report").length());
    }

    @Test
    public void j24_fileTrashRestoresAndDeletesForGood() throws Exception {
        File docs = new File(root(), "Docs");
        write(new File(docs, "keep.txt"), 4);
        write(new File(docs, "drop.txt"), 6);
        OtherActivity hidden = hide(docs.getPath(), "keep.txt", "drop.txt").get();
        shadowOf(hidden).clickMenuItem(R.id.select_all);
        settle();
        shadowOf(hidden).clickMenuItem(R.id.action_delete_item);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> db(hidden).getTrashDao().countOf() == 2);

        final OtherActivity trash = openFileTrash();
        assertEquals(trash.getString(R.string.trash),
                ((TextView) trash.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, trash.fab.getVisibility());
        int keep = title(trash, 0).equals("keep.txt") ? 0 : 1;

        // restore: back in the list of hidden files
        assertTrue(row(trash, keep).performLongClick());
        shadowOf(trash).clickMenuItem(R.id.action_restore_item);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> list(trash).getAdapter().getItemCount() == 1);
        OtherActivity again = Robolectric.buildActivity(OtherActivity.class).setup().get();
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("keep.txt", title(again, 0));
        assertEquals(4, new File(root(), ".CompassPridedorLock/.vault-others/keep").length());

        // delete for good: the file and its row are gone
        assertEquals("drop.txt", title(trash, 0));
        assertTrue(row(trash, 0).performLongClick());
        shadowOf(trash).clickMenuItem(R.id.action_delete_item);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> list(trash).getAdapter().getItemCount() == 0);
        assertEquals(0, db(trash).getTrashDao().countOf());
        assertFalse(new File(root(), ".CompassPridedorLock/.vault-trash/others/Docs/drop").exists());
        assertFalse(new File(docs, "drop.txt").exists());
    }
}
