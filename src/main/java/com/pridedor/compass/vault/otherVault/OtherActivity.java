/*
 * Lists the files hidden in the others vault or, when started with the "trash" extra, this vault's
 * trash entries, and moves files between their original location, the vault folder and the trash
 * folder. Hiding starts from a file picker result passed in the intent: confirmHide builds
 * HideOthers records into othersToHide, may first ask for write access through a document tree
 * picker, and then HideOtherFiles moves the files one by one with a progress dialog and a
 * notification. Unhide, move to trash, permanent delete and restore all act on the adapter's
 * selection through HideOtherFiles or ProgressTask. Both tasks reload rows from DatabaseHelper,
 * rebuild the adapter through showOthers and start a backup. The shared flags unhide, restore and
 * isTrash pick each task's branch, so they must be set before execute.
 */
package com.pridedor.compass.vault.otherVault;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideOthers;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenlavia.adsload.MoPubAdsUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class OtherActivity extends BaseActivity {
    public FloatingActionButton fab;
    public RelativeLayout unhideContainer;
    /**
     * Created in onCreateDialog(0), so it stays null until the first non-empty hide or unhide run
     * and is replaced on each later run.
     */
    public ProgressDialog progressDialog;
    /**
     * Both notification fields are also set only in onCreateDialog(0); onProgressUpdate checks the
     * manager for null before using either of them.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public DatabaseHelper databaseHelper = null;
    /**
     * Set true while the write access picker is open and after the temp folder is cleared for
     * request 101; onUserLeaveHint skips finishAffinity while it is true, and onActivityResult
     * sets it back to false at its end.
     */
    public boolean externalActionActive = false;
    /**
     * Filled by confirmHide and read by HideOtherFiles when unhide is false; after each run
     * onPostExecute replaces it with every row of the HideOthers table, and confirmHide clears it
     * before refilling.
     */
    ArrayList<HideOthers> othersToHide = new ArrayList<>();
    /**
     * Holds the list the adapter returned as selected when the unhide was confirmed.
     */
    ArrayList<HideOthers> othersToUnhide = new ArrayList<>();
    PreferenceUtils preferences;
    /**
     * Only unhide has an initializer; restore starts false by Java default. restore picks
     * ProgressTask's branch, while unhide picks HideOtherFiles' direction and the progress dialog
     * message.
     */
    boolean restore, unhide = false;
    String message;
    PreferenceUtils adPreferences;
    MoPubAdsUtil moPubAdsUtil;
    LinearLayout adContainer;
    Toolbar toolbar;
    TextView headerTitle;
    ImageView backArrow;
    private RecyclerView recyclerView;
    private OtherFilesAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    /**
     * Number of files started in the current HideOtherFiles run; it is written on the background
     * thread and read by onProgressUpdate and by the progress dialog's positive button.
     */
    private int progress;
    /**
     * A single id, so each notify call replaces the same notification rather than adding a new
     * one.
     */
    private int notificationId = 1;
    /**
     * selectAll is passed to adapter.keepSelection and then flipped on each select_all tap, and it
     * also picks that item's icon; isTrash comes from the "trash" intent extra and switches the
     * whole screen to trash mode.
     */
    private boolean selectAll = true, isTrash = false;
    private MenuItem selectAllItem, cancelItem, deleteItem, restoreItem, unselectItem;
    private String tag = getClass().getSimpleName();

    private ProgressBar progressBar;

    /**
     * Holds the last write access dialog so its own buttons can dismiss it.
     */
    Dialog writeAccessDialog = null;

    /**
     * treeUri is the grant kept in preferences under uri_action; while it is non-null confirmHide
     * skips the write access check. pickedUri holds the folder the picker last returned.
     */
    Uri treeUri = null, pickedUri = null;

    /**
     * Runs on ProgressTask's background thread. In trash mode it deletes each selected file for
     * good and removes its Trash row only when File.delete returns true, so a file that could not
     * be deleted stays listed. Otherwise it moves each selected vault file into the trash folder,
     * records a Trash entry and removes the HideOthers row.
     */
    private void deleteOthers() {
        if (isTrash) {
            ArrayList<Trash> trashList = adapter.getSelectedTrash();
            for (Trash trash : trashList) {
                File f = new File(trash.getTrashPath());
                Log.i(tag, "deleteOthers: ===>" + trash.getTrashPath());
                if (f.delete()) {
                    try {
                        databaseHelper.getTrashDao().deleteById(trash.trashId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            ArrayList<HideOthers> othersList = adapter.getSelectedOthers();
            for (HideOthers others : othersList) {
                File source = new File(others.getNewPathUrl());
                String separator = File.separator;
                // The trash folder mirrors the file's parent directory name: a parentDir of "Docs"
                // gives the directory Utility.getOrCreateDir returns for
                // "/.CompassPridedorLock/.vault-trash/others/Docs", and the file keeps its vault
                // name inside it.
                File dir = Utility.getOrCreateDir("/.CompassPridedorLock/.vault-trash/others" + separator +
                        others.getParentDir());
                // If that directory does not exist after the call, the file is skipped and its
                // vault row stays as it was.
                if (dir.exists()) {
                    File toDir = new File(dir.getPath() + separator + source.getName());

                    if (source.exists()) {
                        try {
                            Utility.moveFile(source, toDir, this);
                            // The Trash row is written and the vault row deleted only when the
                            // file is found at its trash path, so a failed move leaves the file
                            // listed in the vault.
                            if (toDir.exists()) {
                                Trash trash = new Trash();
                                trash.setNewPathUrl(others.getNewPathUrl());
                                trash.setTrashPath(toDir.getPath());
                                trash.setOldPathUrl(others.getOldPathUrl());
                                trash.setParentDir(others.getParentDir());
                                trash.setMimeType(others.getMimeType());
                                trash.setSize(others.getSize());
                                trash.setTitle(others.getTitle());
                                trash.setDisplayName(others.getDisplayName());
                                // ProgressTask and the menu handlers filter trash rows on this
                                // OTHER_VAULT value when they reload the trash list.
                                trash.setWhichVault(Utility.OTHER_VAULT);
                                trash.setMoveDate(new Date().getTime());
                                Utility.addTrash(trash);
                                databaseHelper.getHideOthersDao().deleteById(others.otherId);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs restoreOthers when restore is true and deleteOthers otherwise, showing the progress
     * wheel meanwhile. Afterwards it clears both selections, reloads the list for the current mode
     * from the database and starts a backup.
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {


            if (restore) restoreOthers();
            else deleteOthers();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            // The selections are static lists on OtherFilesAdapter, so they outlive the adapter
            // instance that showOthers replaces and must be cleared here.
            OtherFilesAdapter.selectedOthers.clear();
            OtherFilesAdapter.selectedTrash.clear();
            adapter.notifyDataSetChanged();
            try {
                if (isTrash) {
                    // Filtering on whichVault keeps trash entries that belong to other vaults out
                    // of this list.
                    ArrayList<Trash> trashList =
                            (ArrayList<Trash>) databaseHelper.getTrashDao().queryBuilder()
                                    .where().eq("whichVault", Utility.OTHER_VAULT).query();
                    showOthers(null, trashList);
                } else {
                    ArrayList<HideOthers> hideOthersArrayList = (ArrayList<HideOthers>) databaseHelper.getHideOthersDao().queryBuilder().query();
                    showOthers(hideOthersArrayList, null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            BackupFilesIntentService.startBackup(OtherActivity.this);
        }
    }

    /**
     * For each selected trash entry it first tries File.renameTo and falls back to
     * Utility.moveFile when the rename fails. In either path a new HideOthers row is created and
     * the Trash row removed only once the file is at its vault path, so a failed move leaves the
     * entry in the trash.
     */
    private void restoreOthers() {
        ArrayList<Trash> othersList = adapter.getSelectedTrash();
        if (othersList.size() > 0) {
            for (Trash others : othersList) {
                File fromFile = new File(others.getTrashPath());
                File toFile = new File(others.getNewPathUrl());
                if (fromFile.renameTo(toFile)) {
                    fromFile.delete();
                    try {
                        // Every field comes from the Trash record except the date, which is set to
                        // the restore time.
                        HideOthers hideOthers = new HideOthers(others.getTitle(), others.getDisplayName(),
                                others.getMimeType(), others.getOldPathUrl(), others.getNewPathUrl(), others.getSize(),
                                new Date().getTime(), others.getParentDir());
                        databaseHelper.getHideOthersDao().create(hideOthers);
                        databaseHelper.getTrashDao().deleteById(others.trashId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The rename fails for example when source and target are on different
                    // filesystems, so the file is moved through Utility.moveFile instead.
                    try {
                        Utility.moveFile(fromFile, toFile, this);
                        if (toFile.exists()) {
                            try {
                                HideOthers hideOthers = new HideOthers(others.getTitle(), others.getDisplayName(),
                                        others.getMimeType(), others.getOldPathUrl(), others.getNewPathUrl(), others.getSize(),
                                        new Date().getTime(), others.getParentDir());
                                databaseHelper.getHideOthersDao().create(hideOthers);
                                databaseHelper.getTrashDao().deleteById(others.trashId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Moves othersToHide, or othersToUnhide when unhide is true, in the direction unhide gives,
     * one file per Utility.moveOthers call. onPreExecute resets the counter and shows dialog 0
     * only for a non-empty list, onProgressUpdate mirrors the count into the dialog and the
     * notification, and onPostExecute reloads the vault list and starts a backup.
     */
    public class HideOtherFiles extends AsyncTask<Void, Integer, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = 0;
            // The dialog of a previous run carries its hide or unhide message, so it is dropped.
            removeDialog(0);
            if (unhide) {
                if (othersToUnhide.size() > 0) {
                    // showDialog(0) creates progressDialog and the notification objects in
                    // onCreateDialog, so setMax must come after it.
                    showDialog(0);
                    // The maximum equals the file count, so the bar is full when progress reaches
                    // the list size.
                    progressDialog.setMax(othersToUnhide.size());
                }
            } else {
                if (othersToHide.size() > 0) {
                    showDialog(0);
                    progressDialog.setMax(othersToHide.size());
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (unhide) {
                // The loop makes exactly size passes. Each pass hands one file to
                // Utility.moveOthers, and an exception in one pass does not stop the count.
                while (progress < othersToUnhide.size()) {
                    try {
                        progress++;
                        publishProgress(progress);
                        // The sublist holds exactly one element: with three files, progress 1
                        // gives indices 0 to 1 and so the first file, and progress 3 gives the
                        // third. It is copied into a new ArrayList before being passed on.
                        Utility.moveOthers(new ArrayList<>(othersToUnhide.subList(progress - 1, progress)), OtherActivity.this, unhide);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            } else {

                while (progress < othersToHide.size()) {
                    try {
                        progress++;
                        publishProgress(progress);
                        Utility.moveOthers(new ArrayList<>(othersToHide.subList(progress - 1, progress)), OtherActivity.this, unhide);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
            // The result is always true; onPostExecute only hands it to super.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            OtherFilesAdapter.selectedOthers.clear();
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // Reloading the whole table gives the adapter every hidden file, including those
                // hidden in this run.
                othersToHide = (ArrayList<HideOthers>) databaseHelper.getHideOthersDao().queryBuilder().query();
                showOthers(othersToHide, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            BackupFilesIntentService.startBackup(OtherActivity.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The dialog follows the shared counter field rather than the published value.
            progressDialog.setProgress(progress);
            // The manager is null until dialog 0 has been created once, that is until the first
            // non-empty run, and then no notification is posted.
            if (notificationManager != null) {
                if (unhide) {
                    notificationBuilder.setProgress(othersToUnhide.size(), progress, false);
                    notificationBuilder.setContentInfo(values[0] + "/" + othersToUnhide.size());
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // On the last file the notification shows the done text and setProgress(0, 0,
                    // false) removes its bar; with three files it shows 1/3, 2/3 and 3/3 before
                    // switching to done.
                    if (progress == othersToUnhide.size()) {
                        notificationBuilder.setContentText(getString(R.string.done));
                        notificationBuilder.setProgress(0, 0, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                } else {
                    notificationBuilder.setProgress(othersToHide.size(), progress, false);
                    notificationBuilder.setContentInfo(values[0] + "/" + othersToHide.size());
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    if (progress == othersToHide.size()) {
                        notificationBuilder.setContentText(getString(R.string.done));
                        notificationBuilder.setProgress(0, 0, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                }
            }
        }
    }

    /**
     * Builds a "Screen" event with view set to "true" and hands it to the AnalyticsTrackerManager
     * constructor; the created instance is not kept.
     */
    public void trackScreen() {
        TrackerModel tracker = new TrackerModel();
        tracker.setEvent_category("Screen");
        tracker.setEvent_names("Other Activity");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view", "true");
        tracker.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, tracker);
    }

    /**
     * Records the fab tap that opens the hide flow, tagged with File Type "Other".
     */
    public void trackFabHide() {
        TrackerModel tracker = new TrackerModel();
        tracker.setEvent_category("Fab Hide");
        tracker.setEvent_names("Fab Hide");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("File Type", "Other");
        tracker.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, tracker);

    }


    /**
     * Records a confirmed unhide, tagged with File Type "Other", just before HideOtherFiles is
     * started.
     */
    public void trackFabUnhide() {
        TrackerModel tracker = new TrackerModel();
        tracker.setEvent_category("Fab Unhide");
        tracker.setEvent_names("Fab Unhide");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("File Type", "Other");
        tracker.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, tracker);

    }


    /**
     * setupToolbar must run before the header text is set, since it assigns headerTitle and writes
     * the others title that trash mode overwrites here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);


        isTrash = getIntent().getBooleanExtra("trash", false);
        setupToolbar();
        if (isTrash) {
            headerTitle.setText(R.string.trash);
        } else {
            headerTitle.setText(R.string.others);
        }
        recyclerView = (RecyclerView) findViewById(R.id.others);
        emptyText = (TextView) findViewById(R.id.empty_others);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        // The grid manager set here is replaced by a LinearLayoutManager each time showOthers
        // runs.
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        unhideContainer = (RelativeLayout) findViewById(R.id.unhide_coltainer);
        progressBar = (ProgressBar) findViewById(R.id.progressWheel);
        // The helper must be set before showOthers and before any task runs, since all of them
        // read or write through it.
        databaseHelper = Utility.getDatabaseHelper(this);
        adContainer = (LinearLayout) findViewById(R.id.ll_mopub);
        adPreferences = new PreferenceUtils(this);
        moPubAdsUtil = new MoPubAdsUtil(this);
        preferences = new PreferenceUtils(this);

        // A grant stored in an earlier session is restored here, so confirmHide can skip the write
        // access dialog.
        String uriString = preferences.getString(R.string.uri_action);
        if (uriString != null) {
            treeUri = Uri.parse(uriString);
        }

        // The "result" extra carries the files chosen in the picker; when present the hide
        // confirmation is shown at once.
        ExFilePickerResult extras = getIntent().

                getParcelableExtra("result");
        if (extras != null) {
            confirmHide(extras);
        }
        if (isTrash) {
            // In trash mode the first list comes from the "trashOthersList" extra instead of a
            // query; later reloads read the Trash table.
            ArrayList<Trash> trashArrayList = (ArrayList<Trash>) getIntent().getSerializableExtra("trashOthersList");
            showOthers(null, trashArrayList);
        } else {
            try {
                ArrayList<HideOthers> hideOthersArrayList = (ArrayList<HideOthers>) databaseHelper.getHideOthersDao().queryBuilder().query();
                showOthers(hideOthersArrayList, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Trash mode hides both the hide fab and the unhide button, so only the menu actions
        // remain.
        if (isTrash) {
            fab.setVisibility(View.GONE);
            unhideContainer.setVisibility(View.GONE);
        }


        fab.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                trackFabHide();

                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing for this
                // activity, so finishAffinity does not close the app while moving to
                // StorageOptionsActivity.
                Intent intent = new Intent(OtherActivity.this, StorageOptionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                finish();


            }
        });

        unhideContainer.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(OtherActivity.this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(R.string.question_unhide);
                builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Unhide starts only with a non-empty selection; otherwise confirming does
                        // nothing.
                        if (adapter.getSelectedOthers().size() > 0) {
                            trackFabUnhide();
                            othersToUnhide = adapter.getSelectedOthers();
                            // unhide must be true before execute, because onPreExecute and
                            // onCreateDialog read it to pick the list and the message.
                            unhide = true;
                            new HideOtherFiles().execute();

                        }

                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });


        // The banner loads unless the prefs_mopub_flag preference is false; it defaults to true.
        if (adPreferences.getBoolean(R.string.prefs_mopub_flag, true)) {

            moPubAdsUtil.loadBannerAd(adContainer, 0, 0);
        }

        trackScreen();
    }

    /**
     * Asks before hiding the picked files. On yes it builds a HideOthers record for each picked
     * name, then either runs HideOtherFiles at once or first shows the write access dialog, in
     * which case onActivityResult starts the task after the picker returns.
     */
    private void confirmHide(ExFilePickerResult extras) {

        if (extras != null && extras.getCount() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(2131231119);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(R.string.unhide_confirmation_message);
            builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i1 = 0; i1 < extras.getCount(); i1++) {
                        stringBuilder.append(extras.getNames().get(i1));
                        if (i1 < extras.getCount() - 1) {
                            stringBuilder.append(", ");
                        }
                    }
                    ArrayList<File> files = new ArrayList<>();
                    for (int i1 = 0; i1 < extras.getNames().size(); i1++) {

                        files.add(new File(extras.getPath() + "/" + extras.getNames().get(i1)));
                    }
                    // Cleared so records from an earlier run are not hidden again.
                    othersToHide.clear();
                    for (int i1 = 0; i1 < extras.getNames().size(); i1++) {

                        String fileUrl1 = extras.getPath().concat(extras.getNames().get(i1));
                        File file = new File(fileUrl1);
                        // Target path inside the vault, named without the file extension
                        File vaultFile = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-others") + File.separator + file.getName().substring(0, file.getName().lastIndexOf(".") != -1 ? file.getName().lastIndexOf(".") : file.getName().length()));
                        Log.i(tag, "onClick: OtherActivity==>" + vaultFile.getAbsolutePath());
                        // Title and display name are both the original file name; the old path is
                        // where the file was and the new path is its vault file, and the parent
                        // folder name later names its trash subfolder.
                        HideOthers others = new HideOthers(file.getName(), file.getName(),
                                Utility.getMimeType(file.getPath()), file.getPath(),
                                vaultFile.getPath(), file.length(), new Date().getTime(), file.getParentFile().getName());

                        othersToHide.add(others);
                    }

                    // A hide run, so HideOtherFiles reads othersToHide and shows the hide message.
                    unhide = false;
                    // With a stored tree grant the write access check is skipped; otherwise only a
                    // folder that Utility.needsWriteAccess reports gets the dialog.
                    if (treeUri == null) {
                        File f = new File(extras.getPath());
                        if (Utility.needsWriteAccess(f, OtherActivity.this)) {
                            showWriteAccessDialog(Utility.getExternalVolumeName());
                        } else {
                            new HideOtherFiles().execute();
                        }
                    } else {
                        new HideOtherFiles().execute();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.show();

        }
    }

    /**
     * Shows a dialog naming the volume to grant: its grant button opens the folder picker through
     * requestWriteAccess, and its cancel button shows an error toast, leaving the prepared hide
     * unrun.
     */
    public void showWriteAccessDialog(String volName) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Write Access Required");
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = factory.inflate(R.layout.write_access_required_dialog, null);
        dialog.setContentView(dialogContent);

        TextView volume = (TextView) dialogContent.findViewById(R.id.textView);
        volume.setText("Please choose the root directory of " + volName + " to grant write access to operate");

        ImageView imageView = (ImageView) dialogContent.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.sdcard);

        Button grant = (Button) dialogContent.findViewById(R.id.button1);
        Button cancel = (Button) dialogContent.findViewById(R.id.button2);

        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (writeAccessDialog != null && writeAccessDialog.isShowing()) {
                    writeAccessDialog.dismiss();
                }
                requestWriteAccess();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (writeAccessDialog != null && writeAccessDialog.isShowing()) {
                    writeAccessDialog.dismiss();
                }
                Toast.makeText(OtherActivity.this, "Error", Toast.LENGTH_SHORT).show();

            }
        });
        // create() is called only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }

        // Stored before show so the grant and cancel handlers can dismiss this dialog.
        writeAccessDialog = dialog;
        dialog.show();
    }

    /**
     * Expects one of the two lists to be non-null; othersList wins when both are given, and its
     * size alone decides whether the empty view or the list is shown.
     */
    public void showOthers(ArrayList<HideOthers> othersList, ArrayList<Trash> trashList) {
        int size;
        if (othersList != null) {
            size = othersList.size();
        } else {
            size = trashList.size();
        }
        if (size > 0) {
            emptyText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // A new adapter is built on every call, so per-instance selection state starts fresh; the
        // static selections are cleared by the callers.
        adapter = new OtherFilesAdapter(othersList, trashList, recyclerView, this);
        // This replaces the two-column grid set in onCreate, so the list is shown as a single
        // column.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // initialize is called after the adapter is attached to the RecyclerView.
        adapter.initialize();
    }

    /**
     * Writes the others title, which onCreate overrides in trash mode, and leaves the toolbar's
     * own title blank since the header TextView shows it.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbars);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.others));
        backArrow = (ImageView) findViewById(R.id.ic_back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        // A backup is started whenever the activity is destroyed, in addition to the one after
        // each task.
        BackupFilesIntentService.startBackup(this);
        super.onDestroy();
    }

    /**
     * Only id 0 is handled. Each call builds a new notification builder and progress dialog, and
     * because onPreExecute removes dialog 0 first, every run gets a dialog whose message matches
     * the current direction. Tapping the notification opens MainActivity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                Intent intent = new Intent(this, MainActivity.class);
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                notificationBuilder = new NotificationCompat.Builder(this);
                // Notification channels are required from Android O on; creating the channel again
                // with the same id does not make a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = getString(R.string.default_notification_channel_id);
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                            getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
                    notificationBuilder.setChannelId(channelId);
                }
                notificationBuilder.setContentIntent(pIntent);
                notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
                notificationBuilder.setSmallIcon(R.mipmap.compass);

                progressDialog = new ProgressDialog(this);
                if (unhide) {
                    progressDialog.setMessage(getString(R.string.question_unhide_progressbar));
                } else {
                    progressDialog.setMessage(getString(R.string.question_dialog_progressbar));
                }

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_scheme));
                progressDialog.setIndeterminate(false);

                // Not cancelable, so the back key does not close it; the negative button only
                // dismisses the dialog, and nothing cancels the running task.
                progressDialog.setCancelable(false);

                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel_dialog_progressbar), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                progressDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.back_dialog_progressbar), new android.content.DialogInterface.OnClickListener()

                {
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue in the background and report progress as a notification
                        progressDialog.hide();
                        if (unhide) {
                            notificationBuilder.setContentText(getString(R.string.question_dialog_message_progressbar));
                        } else {
                            notificationBuilder.setContentText(getString(R.string.show_dialog_message_progressbar));
                        }
                        // The indeterminate flag makes the bar animate without a fraction until
                        // the next onProgressUpdate posts a determinate one.
                        notificationBuilder.setProgress(100, progress, true);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                    }
                });
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Relies on the adapter set by showOthers in onCreate. An empty list hides every item. With a
     * selection, cancel and delete show, restore only in trash mode, and unselect only while some
     * items are left unselected; with none selected, only unselect and select all show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.others, menu);
        selectAllItem = menu.findItem(R.id.select_all);
        deleteItem = menu.findItem(R.id.action_delete_item);
        restoreItem = menu.findItem(R.id.action_restore_item);
        cancelItem = menu.findItem(R.id.action_cancel);
        unselectItem = menu.findItem(R.id.action_un_select);

        if (adapter.getItemCount() == 0) {
            selectAllItem.setVisible(false);
            deleteItem.setVisible(false);
            restoreItem.setVisible(false);
            cancelItem.setVisible(false);
            unselectItem.setVisible(false);


        } else {
            selectAllItem.setVisible(true);
            if (adapter.getSelectedCount() > 0) {
                cancelItem.setVisible(true);

                deleteItem.setVisible(true);
                if (isTrash) {
                    restoreItem.setVisible(true);
                } else {
                    restoreItem.setVisible(false);
                }
                if (adapter.getItemCount() != adapter.getSelectedCount()) {
                    unselectItem.setVisible(true);
                } else {
                    unselectItem.setVisible(false);
                }
            } else {
                unselectItem.setVisible(true);
                cancelItem.setVisible(false);
                deleteItem.setVisible(false);
                restoreItem.setVisible(false);
            }
        }
        // The icon shows what the next tap does: while selectAll is true the next tap selects all.
        if (selectAll == false) {
            selectAllItem.setIcon(R.drawable.ic_check);
        } else {
            selectAllItem.setIcon(R.drawable.ic_done_all_black_24dp);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Close the app when it is left, unless an external picker was started from here
        if (!externalActionActive) {
            finishAffinity();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen closes every activity in the task unless Utility.shouldStayOpen says
        // otherwise.
        if (!Utility.shouldStayOpen(this)) {
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.select_all:
                // keepSelection gets the value before the flip: the first tap passes true and the
                // rebind selects every item, the next tap passes false and the selection stays
                // empty.
                adapter.keepSelection = selectAll;
                adapter.multiSelect = false;
                adapter.initialize();  // empties the selection; a select-all bind fills it again
                adapter.notifyDataSetChanged();
                selectAll = !selectAll;
                break;
            case R.id.action_cancel:
                // Leaves multi-select and empties the selection without touching any file.
                adapter.multiSelect = false;
                adapter.initialize();
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_restore_item:

                // Yes sets restore and runs ProgressTask, which calls restoreOthers; no clears the
                // trash selection and reloads the trash list.
                android.app.AlertDialog.Builder restoreBuilder = new android.app.AlertDialog.Builder(this);
                restoreBuilder.setTitle(R.string.app_name);
                restoreBuilder.setMessage(R.string.question_delete);
                restoreBuilder.setIcon(R.mipmap.compass);
                restoreBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        restore = true;
                        new ProgressTask().execute();
                    }
                });
                restoreBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OtherFilesAdapter.selectedTrash.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            ArrayList<Trash> trashList = (ArrayList<Trash>) databaseHelper.getTrashDao().queryBuilder()
                                    .where().eq("whichVault", Utility.OTHER_VAULT).query();
                            showOthers(null, trashList);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                android.app.AlertDialog restoreAlert = restoreBuilder.create();
                restoreAlert.setTitle(R.string.app_name);
                restoreAlert.show();

                break;

            case R.id.action_delete_item:

                message = getString(R.string.question_move);

                android.app.AlertDialog.Builder myAlertBuilder = new
                        android.app.AlertDialog.Builder(OtherActivity.this);
                myAlertBuilder.setTitle(R.string.app_name);
                myAlertBuilder.setMessage(message);


                myAlertBuilder.setIcon(R.mipmap.compass);
                myAlertBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // restore false makes ProgressTask call deleteOthers, which deletes for
                        // good in trash mode and moves to the trash otherwise.
                        restore = false;
                        new ProgressTask().execute();
                    }
                });
                myAlertBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the vault selection is cleared here, then the list for the current
                        // mode is reloaded.
                        OtherFilesAdapter.selectedOthers.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            if (isTrash) {
                                ArrayList<Trash> trashList = (ArrayList<Trash>) databaseHelper.getTrashDao().queryBuilder()
                                        .where().eq("whichVault", Utility.OTHER_VAULT).query();
                                showOthers(null, trashList);
                            } else {
                                ArrayList<HideOthers> hideOthersArrayList = (ArrayList<HideOthers>) databaseHelper.getHideOthersDao().queryBuilder().query();
                                showOthers(hideOthersArrayList, null);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });

                android.app.AlertDialog myAlertDialog = myAlertBuilder.create();
                myAlertDialog.setTitle(R.string.app_name);
                myAlertDialog.show();
                break;

            case R.id.action_un_select:
                // Turns on multi-select and selection mode with a fresh selection.
                adapter.multiSelect = true;
                adapter.selectionMode = true;
                adapter.initialize();
                adapter.notifyDataSetChanged();
                break;
        }
        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 8 is matched in onActivityResult. The flag set first keeps onUserLeaveHint from
     * closing the app while the picker is open. A failure to launch clears the flag and shows an
     * error, as the dialog's cancel does.
     */
    private void requestWriteAccess() {
        try {
            externalActionActive = true;
            // From KitKat on the folder tree picker is used; older versions get a single openable
            // document picker of any type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(i, 8);

            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, 8);
            }

        } catch (Exception e) {
            externalActionActive = false;
            Toast.makeText(OtherActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Clear the temporary folder
        if (requestCode == 101) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "/.CompassPridedorLock/.temp");
            if (file.exists()) {
                // Only entries directly inside the temp folder are deleted; File.delete fails on a
                // folder that still has content.
                if (file.listFiles().length > 0) {
                    File[] files = file.listFiles();
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
                file.delete();
                externalActionActive = true;
            }
        }


        // Result of the write access folder picker
        if (requestCode == 8 && data != null) {
            // A chosen folder is saved as the new grant; on any other result the earlier treeUri,
            // if any, is written back.
            if (resultCode == RESULT_OK) {
                pickedUri = data.getData();
                if (pickedUri != null)
                    preferences.putString(R.string.uri_action, pickedUri.toString()).commit();
            }
            if (resultCode != RESULT_OK) {
                if (treeUri != null) {
                    preferences.putString(R.string.uri_action, treeUri.toString()).commit();
                }
            }

            // treeUri is re-read from preferences and the hide prepared by confirmHide is started
            // whatever the picker result was.
            treeUri = Uri.parse(preferences.getString(R.string.uri_action));
            new HideOtherFiles().execute();

        }
        // Cleared after every result, so onUserLeaveHint closes the app again from here on.
        externalActionActive = false;
    }
}
