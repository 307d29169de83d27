/*
 * Lists music held in the vault, lets a row open the player and restores a song to its former
 * location. A row tap starts MusicPlayerActivity with the whole list and the tapped position. The
 * swipe menu's delete button asks for confirmation and then restores the song. Without a stored
 * folder grant, a file that needs write access first opens the system folder picker with request
 * code 9 and remembers the row. Otherwise ShowMusic runs restoreMusic, which moves the file back,
 * deletes its database row, registers it in MediaStore again and reloads the list from the
 * database. context is cast to Activity and, when the list empties, to MusicActivity.
 */
package com.pridedor.compass.vault.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMusic;
import com.pridedor.compass.vault.music.MusicActivity;
import com.pridedor.compass.vault.music.MusicPlayerActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

public class SelectMusicAdapter extends RecyclerView.Adapter {
    final Context context;
    /**
     * The write-access dialog last shown; both of its buttons dismiss whatever this field holds.
     */
    Dialog dialog = null;
    private List<HideMusic> list;
    Uri rootUri = null;
    private ProgressDialog progressDialog;
    /**
     * Cached on first use by getDatabaseHelper.
     */
    private DatabaseHelper databaseHelper = null;


    PreferenceUtils preferences;
    // The row whose restore waits for the folder grant (MusicActivity's result 9).
    public int restorePosition;

    /**
     * The restore runs inside the constructor, on the thread that creates the task, so it is done
     * before execute is called. doInBackground does no work and returns true, so the task only
     * shows a progress dialog and then dismisses it.
     */
    public class ShowMusic extends AsyncTask<Void, Void, Boolean> {
        public ShowMusic(int i) {
            restoreMusic(i);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is shown on a finishing activity; onPostExecute then dismisses only a
            // dialog that exists.
            if (!((Activity) context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getString(R.string.loading_message));
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Rebinds here only once the list is empty; restoreMusic has already refreshed the
            // rows otherwise.
            if (list != null && list.size() == 0) {
                notifyDataSetChanged();
            }
        }
    }



    public SelectMusicAdapter(Context context, List<HideMusic> list) {
        this.list = list;
        this.context = context;
        preferences = new PreferenceUtils(context);

        // persisted tree URI granting write access to external storage
        String root_path = preferences.getString(2131886715);

        // With no stored value rootUri stays null, and the delete flow then checks write access
        // per file.
        if (root_path != null) {
            this.rootUri = Uri.parse(root_path);
        }
    }


    private RecyclerView.ViewHolder createViewHolder(View view) {
        return new HideMusicHolder(view);
    }

    public static class HideMusicHolder extends RecyclerView.ViewHolder {
        final View delete;
        final TextView itemName;
        final SwipeHorizontalMenuLayout swipeLayout;

        public HideMusicHolder(View view) {
            super(view);
            this.itemName = (TextView) view.findViewById(R.id.music_title);
            this.delete = view.findViewById(R.id.deleteItemBtn);
            this.swipeLayout = (SwipeHorizontalMenuLayout) view.findViewById(R.id.container);
        }
    }

    /**
     * A null list counts as empty instead of failing.
     */
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createViewHolder(LayoutInflater.from(this.context).inflate(R.layout.listview_music_item, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final HideMusic selectedModel = list.get(position);
        final HideMusicHolder holder = (HideMusicHolder) viewHolder;
        // The title scrolls as a marquee: it must be selected for the marquee to run, and a repeat
        // limit of -1 repeats forever.
        holder.itemName.setSelected(true);
        holder.itemName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.itemName.setMarqueeRepeatLimit(-1);
        holder.itemName.setFocusable(true);
        holder.itemName.setFocusableInTouchMode(true);
        holder.itemName.setHorizontallyScrolling(true);
        holder.itemName.setFreezesText(true);
        holder.itemName.setSingleLine(true);
        holder.itemName.setText(selectedModel.getTitle());
        // position is the one captured at bind time. The whole list goes under the key "path" and
        // has to be Serializable, or the cast throws ClassCastException.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, MusicPlayerActivity.class);
                intent.putExtra(Utility.EXTRA_POSITION, position);
                intent.putExtra("path", (Serializable) list);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
            }
        });
        // Despite the button's name, this restores the song to its old path after a yes; nothing
        // is deleted without restoring.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder((Activity) context);
                builder.setTitle(selectedModel.getTitle());
                builder.setAnimation("8096-file-copying.json");
                builder.setMessage(context.getResources().getString(R.string.dialog_restore_desc));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        holder.swipeLayout.smoothCloseMenu();
                        File selectedFile = new File(selectedModel.getNewPathUrl());
                        // With a stored grant the restore always runs at once. Without one it runs
                        // at once only when Utility.needsWriteAccess says the file needs no extra
                        // access. Otherwise the row is kept in restorePosition, the grant dialog
                        // is shown and nothing is restored here.
                        if (rootUri == null) {
                            if (Utility.needsWriteAccess(new File(selectedFile.toString()), context)) {
                                restorePosition = position;
                                showWriteAccessDialog(Utility.getExternalVolumeName());
                            } else {
                                new ShowMusic(position).execute();
                            }
                        } else {
                            new ShowMusic(position).execute();
                        }
                        // Rebinds every row in all three branches, even when the restore is
                        // deferred.
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(android.R.string.no), new AbstractDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Rebinding on no resets the tapped row's views; nothing else changes.
                        notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                });
                builder.build().show();
            }
        });
    }

    /**
     * Swaps in a new list and redraws all rows.
     */
    public void setData(List<HideMusic> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * i is the adapter position from bind time, and an empty list does nothing. When the vault
     * file exists it is first renamed to the old path. If that fails, Utility.moveFile is used
     * instead. Either way, on success the database row is deleted and the list is reloaded from
     * the database. An exception is printed and the row stays in the table.
     */
    private void restoreMusic(int i) {
        if (list.size() > 0) {
            HideMusic selectedModel = list.get(i);
            File newFile = new File(selectedModel.getNewPathUrl());
            if (newFile.exists()) {
                File oldFile = new File(selectedModel.getOldPathUrl());
                if (newFile.renameTo(oldFile)) {
                    try {
                        Dao<HideMusic, Integer> musicDao = getDatabaseHelper().getHideMusicDao();
                        // The list is reloaded before the delete, so remove below only works if
                        // HideMusic.equals matches the loaded copy. loadHideMusic later replaces
                        // the list from the table anyway.
                        list = musicDao.queryForAll();
                        musicDao.deleteById(selectedModel.getId());
                        list.remove(selectedModel);
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    try {
                        Utility.moveFile(newFile, oldFile, context);
                        Dao<HideMusic, Integer> musicDao = getDatabaseHelper().getHideMusicDao();
                        list = musicDao.queryForAll();
                        musicDao.deleteById(selectedModel.getId());
                        list.remove(selectedModel);
                    } catch (SQLException | IOException e) {
                        e.printStackTrace();
                    }
                }
                // Registers the file at its old path in MediaStore again so other media apps can
                // see it, once it has left the vault.
                if (!newFile.exists()) {
                    insertIntoMediaStore(selectedModel, this);
                }
                loadHideMusic();
                notifyDataSetChanged();
                // Only this branch tells MusicActivity to show its empty state, which needs
                // context to be that activity.
                if (list.size() == 0) {
                    ((MusicActivity) context).updateEmptyState();
                }
                return;
            }
            // The vault file is already gone, so nothing is moved; only the database row is
            // removed and the list reloaded.
            try {
                Dao<HideMusic, Integer> musicDao = getDatabaseHelper().getHideMusicDao();
                musicDao.deleteById(selectedModel.getId());
                list.remove(selectedModel);
                loadHideMusic();
                notifyDataSetChanged();
            } catch (SQLException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * On SQLException the current list is kept unchanged.
     */
    private void loadHideMusic() {
        try {
            list = getDatabaseHelper().getHideMusicDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks OpenHelperManager for the helper once and reuses it on later calls.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * The dialog is stored in the dialog field before show, which is what lets its buttons dismiss
     * it. OK closes it and opens the folder picker. Dismiss closes it and shows an "Error" toast,
     * and the waiting row is not restored.
     */
    public void showWriteAccessDialog(String volumePath) {
        Dialog dialog2 = new Dialog(this.context);
        dialog2.setTitle("Write Access Required");
        View content = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_tut_one, (ViewGroup) null);
        dialog2.setContentView(content);
        ((TextView) content.findViewById(R.id.desc)).setText("Please choose the root directory of " + volumePath + " to grant write access to operate");
        ((ImageView) content.findViewById(R.id.icon)).setImageResource(R.drawable.permissions);
        ((Button) content.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    SelectMusicAdapter.this.dialog.dismiss();
                }
                requestDocumentTreeAccess();
            }
        });
        ((Button) content.findViewById(R.id.dismiss)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    SelectMusicAdapter.this.dialog.dismiss();
                }
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            dialog2.create();
        }
        dialog = dialog2;
        dialog.show();
    }

    /**
     * OPEN_DOCUMENT_TREE lets the user pick a folder. The result reaches the activity's
     * onActivityResult with request code 9, the code linked to restorePosition.
     */
    private void requestDocumentTreeAccess() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.putExtra("no_user_leave_hint", true);
        ((Activity) context).startActivityForResult(intent, 9);
    }

    /**
     * Static, and it takes the adapter only for its context. Size and modified time come from the
     * file now at the old path. When the insert returns a URI, its trailing id is stored in music
     * through setMusicId; on a null result nothing is set.
     */
    private static void insertIntoMediaStore(HideMusic music, SelectMusicAdapter adapter) {
        ContentResolver resolver = adapter.context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        File musicfile = new File(music.getOldPathUrl());
        ContentValues contentValues = new ContentValues();
        // The title is the display name without its extension, for example "song.mp3" gives
        // "song". A name without "." is the title as it is.
        contentValues.put("title", music.getDisplayName().replaceFirst("\\.[^.]*$", ""));
        contentValues.put("_display_name", music.getDisplayName());
        contentValues.put("_data", music.getOldPathUrl());
        contentValues.put("date_modified", musicfile.lastModified());
        contentValues.put("_size", musicfile.length());
        contentValues.put("mime_type", music.getMimeType());
        Uri url = resolver.insert(musicUri, contentValues);
        if (url != null) {
            music.setMusicId((int) ContentUris.parseId(url));
        }
    }
}
