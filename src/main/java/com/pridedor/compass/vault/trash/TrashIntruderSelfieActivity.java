/*
 * Lists trashed intruder selfies in a grid and lets the user permanently delete or restore a
 * selection. loadTrashList reads the Trash rows tagged Utility.INTRUDER_VAULT and installs a fresh
 * TrashIntruderAdapter, so every reload also discards the selection. The adapter calls
 * invalidateOptionsMenu as the selection changes, and onCreateOptionsMenu sets each action's
 * visibility from the adapter's counts. Delete removes the file, then its Trash row. Restore moves
 * the file back, adds an IntruderSelfie row and drops the Trash row. Both dialogs, on either
 * button, clear the selection and reload the list.
 */
package com.pridedor.compass.vault.trash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.receiver.BackupFilesIntentService;
import com.pridedor.compass.vault.utils.SpacesItemDecoration;
import com.pridedor.compass.vault.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class TrashIntruderSelfieActivity extends BaseActivity {
    public DatabaseHelper databaseHelper = null;
    TrashIntruderAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * True while selection icons are hidden. onOptionsItemSelected copies the current value into
     * adapter.showIcons, then flips it.
     */
    boolean hideMode=true;

    /**
     * Runs from onCreate and again after every delete or restore dialog, so the decoration guard
     * stops spacing from piling up on each reload.
     */
    private void loadTrashList() {

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.num_columns));
        ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView.getItemDecorationCount() == 0)
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.photo_margin)));
        try {
            ArrayList<Trash> trashList = (ArrayList<Trash>) databaseHelper.getTrashDao().queryBuilder().where().eq("whichVault", Utility.INTRUDER_VAULT).query();
            // Each load makes a new adapter, which starts with an empty selection and select-all
            // off.
            adapter = new TrashIntruderAdapter(this, trashList, recyclerView);
            recyclerView.setAdapter(adapter);

            // An empty result hides the grid and shows the empty-state text instead.
            if (trashList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            invalidateOptionsMenu();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_intruder_selfie);
        databaseHelper = Utility.getDatabaseHelper(this);

        getSupportActionBar().setTitle(this.getResources().getString(R.string.intruder_trash));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);


        loadTrashList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_operations_on_selected_images, menu);
        MenuItem menuItemHide = menu.findItem(R.id.menu_hide_name);
        MenuItem menuRestore = menu.findItem(R.id.action_restore_selected);
        MenuItem menuSelectAll = menu.findItem(R.id.action_select_all);
        MenuItem menuDeselectAll = menu.findItem(R.id.menu_deselect_all);
        MenuItem menuDelete = menu.findItem(R.id.action_delete_selected);

        // While icons are hidden, the toggle shows the grid icon; once they are shown, it shows
        // the list icon.
        if (!hideMode)
            menuItemHide.setIcon(R.drawable.ic_list);
        else
            menuItemHide.setIcon(R.drawable.ic_grid);

        // For example, 5 items with 2 selected show restore, delete, deselect-all and select-all,
        // and with all 5 selected, select-all is hidden. With none selected, only select-all and
        // the icon toggle show. An empty trash hides every item, including the icon toggle.
        if (adapter.getItemCount() > 0) {
            if (adapter.getSelectedCount() > 0) {

                menuRestore.setVisible(true);
                menuDelete.setVisible(true);
                menuDeselectAll.setVisible(true);
                if (adapter.getItemCount() == adapter.getSelectedCount())
                    menuSelectAll.setVisible(false);
                else
                    menuSelectAll.setVisible(true);
            } else {
                menuRestore.setVisible(false);
                menuDelete.setVisible(false);
                menuSelectAll.setVisible(true);
                menuDeselectAll.setVisible(false);
            }
        } else {
            menuRestore.setVisible(false);
            menuDelete.setVisible(false);
            menuSelectAll.setVisible(false);
            menuDeselectAll.setVisible(false);
            menuItemHide.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Requests a backup through BackupFilesIntentService before the activity is torn down.
        BackupFilesIntentService.startBackup(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hide_name:
                // Toggles the selection icons on the thumbnails
                adapter.showIcons = hideMode;
                // Switching icon mode always starts from an empty selection with select-all off.
                adapter.selectAll = false;
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
                // Flipped after use, so the first tap sets showIcons to true and the next sets it
                // back to false.
                hideMode = !hideMode;
                break;

            case R.id.action_select_all:
                // selectedItems is filled during the rebind by onBindViewHolder, which also
                // refreshes the menu afterwards.
                adapter.selectionEnabled = adapter.selectAll = true;
                adapter.notifyDataSetChanged();
                break;

            case R.id.menu_deselect_all:
                // The rebind then shows every row deselected.
                adapter.selectAll = false;
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_delete_selected:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.delete_files);
                dialogBuilder.setMessage(R.string.action_delete_file_msg3);
                dialogBuilder.setIcon(R.drawable.ic_delete);
                dialogBuilder.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // This is the adapter's own list, not a copy; it stays unchanged until the
                        // loop ends and is cleared afterwards.
                        ArrayList<Trash> selectedItem = adapter.getSelectedList();
                        for (Trash item : selectedItem) {

                            File fileToDelete = new File(item.getTrashPath());
                            boolean deleted = fileToDelete.delete();
                            // The row is removed only when the file was actually deleted, so a
                            // file that could not be deleted stays listed in the trash.
                            if (deleted) {
                                try {
                                    databaseHelper.getTrashDao().deleteById(item.trashId);


                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // loadTrashList then replaces the adapter, which also updates the empty
                        // view and the menu.
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();
                        loadTrashList();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling also drops the current selection, because the reload builds a
                        // fresh adapter.
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();


                        loadTrashList();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setTitle(R.string.delete_files);
                alertDialog.show();
                break;

            case R.id.action_restore_selected:

                AlertDialog.Builder restoreFileDialogBuilder = new AlertDialog.Builder(this);
                restoreFileDialogBuilder.setTitle(R.string.restore_files);
                restoreFileDialogBuilder.setMessage(R.string.action_restore_file_msg);
                restoreFileDialogBuilder.setIcon(R.mipmap.ic_restore);
                restoreFileDialogBuilder.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Trash> restoreList = adapter.getSelectedList();
                        if (restoreList.size() > 0) {

                            for (Trash restore : restoreList) {
                                File src = new File(restore.getTrashPath());
                                // The stored restore target; the new IntruderSelfie row records
                                // this same path.
                                File dst = new File(restore.getNewPathUrl());

                                // renameTo can fail, for example when the source and target are on
                                // different file systems, and the else branch then copies instead.
                                boolean renamed = src.renameTo(dst);
                                if (renamed) {
                                    src.delete();

                                    try {
                                        // The IntruderSelfie row reuses title, display name, MIME
                                        // type, size and time from the Trash row. It is created
                                        // before the Trash row is deleted.
                                        IntruderSelfie intruder = new IntruderSelfie(restore.getTitle(), restore.getDisplayName(), restore.getMimeType(), restore.getNewPathUrl(), restore.getSize().longValue(), restore.getTime());
                                        databaseHelper.getIntruderSelfieDao().create(intruder);
                                        databaseHelper.getTrashDao().deleteById(restore.trashId);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        Utility.copyFile(src, dst, TrashIntruderSelfieActivity.this);

                                        // The copy counts only if the target file exists; then the
                                        // record moves out of the trash and the trashed source is
                                        // deleted. On IOException the item is left in the trash.
                                        if (dst.exists()) {

                                            try {
                                                IntruderSelfie intruder = new IntruderSelfie(restore.getTitle(), restore.getDisplayName(), restore.getMimeType(), restore.getNewPathUrl(), restore.getSize().longValue(), restore.getTime());
                                                databaseHelper.getIntruderSelfieDao().create(intruder);
                                                databaseHelper.getTrashDao().deleteById(restore.trashId);
                                                src.delete();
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

                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();

                        loadTrashList();
                    }
                });
                restoreFileDialogBuilder.setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling a restore clears the selection and reloads, just as
                        // cancelling a delete does.
                        adapter.selectedItems.clear();
                        adapter.notifyDataSetChanged();


                        loadTrashList();
                    }
                });
                AlertDialog restoreFileAlertDialog = restoreFileDialogBuilder.create();
                restoreFileAlertDialog.setTitle(R.string.restore_files);
                restoreFileAlertDialog.show();


                break;


        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the user's own action, such as pressing Home, closes every activity of this
        // task's affinity, as in TrashActivity.
        finishAffinity();
    }

}
