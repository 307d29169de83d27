/*
 * Binds one list of hidden files or, when the hidden list is null, a list of trashed files into
 * rows that show the title, the formatted size, a details dialog with the original path and, for
 * hidden files, an icon chosen by MIME type. Selection lives in two static lists that every
 * instance shares. A long press enters selection mode, later taps toggle rows, and keepSelection
 * marks select-all, so each bind makes every item selected. After each selection change the
 * adapter updates OtherActivity's unhide bar, add button and options menu. Outside selection mode,
 * tapping a hidden file copies it to a temp folder and opens the copy in an outside viewer.
 */
package com.pridedor.compass.vault.otherVault;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.HideOthers;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OtherFilesAdapter extends RecyclerView.Adapter<OtherFilesAdapter.MyViewHolder> {


    private Context context;
    private RecyclerView recyclerView;
    /**
     * Static, so a selection outlives this adapter and is seen by any new instance until
     * initialize clears it; items are matched by their equals in contains and remove.
     */
    static ArrayList<HideOthers> selectedOthers = new ArrayList<>();
    static ArrayList<Trash> selectedTrash = new ArrayList<>();
    /**
     * Select-all flag: while true, each bind makes the selection every item of the current list; a
     * toggle or setSelectionMode(false) clears it.
     */
    boolean keepSelection = false;
    /**
     * When null the adapter works in trash mode on trashList, which must then be non-null; every
     * method picks its list by this null test.
     */
    private ArrayList<HideOthers> othersList = new ArrayList<>();
    private ArrayList<Trash> trashList;
    /**
     * Static, but rebuilt by each constructor from that adapter's RecyclerView context.
     */
    private static Drawable checkDrawable;
    /**
     * Icons for the types whose top-level part alone would pick the wrong one (documents and
     * archives under "application/" would otherwise show the folder icon).
     */
    private static final Map<String, Integer> mimeIcons = new HashMap<>();

    static {
        mimeIcons.put("application/pdf", R.drawable.file_icon);
        mimeIcons.put("application/msword", R.drawable.file_icon);
        mimeIcons.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.file_icon);
        mimeIcons.put("application/vnd.ms-excel", R.drawable.file_icon);
        mimeIcons.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.file_icon);
        mimeIcons.put("application/vnd.ms-powerpoint", R.drawable.file_icon);
        mimeIcons.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.file_icon);
        mimeIcons.put("application/zip", R.drawable.file_icon);
        mimeIcons.put("application/x-rar-compressed", R.drawable.file_icon);
        mimeIcons.put("application/vnd.android.package-archive", R.drawable.file_icon);
        // Exact types are looked up before the top-level part, so application/ogg gets the audio
        // icon even though its top level is application.
        mimeIcons.put("application/ogg", R.drawable.audio_icon);
    }
    /**
     * True while taps toggle selection instead of opening files; a long press sets it, and it
     * falls back to multiSelect once nothing is selected.
     */
    boolean selectionMode = false;
    /**
     * The mode rows return to; when true, every bind shows the check image and keeps selectionMode
     * on.
     */
    boolean multiSelect=false;


    /**
     * The context must be an OtherActivity, because selection changes and file opening cast it to
     * reach its views and flags.
     */
    OtherFilesAdapter(ArrayList<HideOthers> othersList, ArrayList<Trash> trash, RecyclerView recyclerView, Context context) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.othersList = othersList;
        this.trashList = trash;
        checkDrawable = createCheckDrawable();
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused as RecyclerView recycles
     * the row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;  // file title
        public TextView sizeView;  // file size
        ImageView checkView, moreButton, iconView;

        MyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_text);
            sizeView = view.findViewById(R.id.size_text);
            checkView = view.findViewById(R.id.check_image);
            moreButton = view.findViewById(R.id.moreButton);
            iconView = view.findViewById(R.id.icon_image);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Flips one row between selected and unselected, repaints it, then refreshes the activity's
     * action views; position indexes whichever list is active.
     */
    private void toggleSelection(MyViewHolder holder, int position) {
        // A row the user toggles ends select-all, so a later bind does not select it again.
        keepSelection = false;

        if (othersList != null) {
            if (selectedOthers.contains(othersList.get(position))) {
                selectedOthers.remove(othersList.get(position));
                resetItemView(holder);
            } else {
                selectedOthers.add(othersList.get(position));
                highlightItem(holder);
            }
        } else {
            if (selectedTrash.contains(trashList.get(position))) {
                selectedTrash.remove(trashList.get(position));
                resetItemView(holder);
            } else {
                selectedTrash.add(trashList.get(position));
                highlightItem(holder);
            }
        }

        updateActionViews();
    }

    /**
     * Divides by 1024 at each step and keeps up to two decimals: 1536 bytes gives 1.5, shown as
     * "1.5KB", while sizes up to 1024 stay in bytes, so 1024 reads "1024B". The formatted text is
     * parsed back to a double, so a whole number prints with one decimal: 5,242,880 bytes gives
     * "5.0MB".
     */
    private String formatSize(long size1) {
        DecimalFormat dec;
        try {
            dec = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));  // "." as parsed back below
            if (size1 <= 1024L) {
                return size1 + "B";
            }

            double kb = (double) size1 / 1024.0;
            if (kb > 1024.0) {
                double mb = kb / 1024.0;
                if (mb > 1024.0) {
                    return Double.parseDouble(dec.format(mb / 1024.0)) + "GB";
                }
                return Double.parseDouble(dec.format(mb)) + "MB";
            }
            return Double.parseDouble(dec.format(kb)) + "KB";

        } catch (
                NumberFormatException ex) {
            // Reached only if the formatted text cannot be parsed back as a number.
            return "0B";
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        // An existing dst, such as the previous temp copy, is overwritten.
        Utility.copyFile(src, dst, null);
    }

    private Drawable createCheckDrawable() {
        // Uses the RecyclerView's context, so the constructor needs a non-null recyclerView.
        Drawable check = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_play_arrow_black_24dp);
        check = DrawableCompat.wrap(check);
        return check;
    }

    /**
     * Resolves the icon in this order: the document-provider directory type, exact entries in
     * mimeIcons, null, then the part before the slash. For example, audio/mpeg gets the audio icon
     * by its top level, and application/json falls through to the file icon.
     */
    public static Drawable getMimeIcon(Context context, String mimeType) {
        // Is it a directory?
        if ("vnd.android.document/directory".equals(mimeType)) {
            return ContextCompat.getDrawable(context, R.drawable.folder_icon);
        }

        Integer iconRes = mimeIcons.get(mimeType);
        if (iconRes != null) {
            return ContextCompat.getDrawable(context, iconRes);
        }

        // HashMap.get accepts a null key, so a null type reaches this check and is handled before
        // split.
        if (mimeType == null) {
            return ContextCompat.getDrawable(context, R.drawable.file_icon);
        }

        // parts[0] is the top-level type before the slash. Any type not matched below falls back
        // to the plain file icon.
        String[] parts = mimeType.split("/");

        if ("audio".equals(parts[0])) {
            return ContextCompat.getDrawable(context, R.drawable.audio_icon);
        }

        if ("image".equals(parts[0])) {
            return ContextCompat.getDrawable(context, R.drawable.image_icon);
        }

        if ("text".equals(parts[0])) {
            return ContextCompat.getDrawable(context, R.drawable.file_icon);
        }

        if ("video".equals(parts[0])) {
            return ContextCompat.getDrawable(context, R.drawable.video_icon);
        }

        return ContextCompat.getDrawable(context, R.drawable.file_icon);

    }

    /**
     * Fills the row from the active list, then sets its selection look and its click handlers; the
     * handlers capture this bind's position and holder.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        if (this.othersList != null) {
            final HideOthers item = this.othersList.get(position);

            holder.titleView.setText(item.getTitle());
            long size = item.getSize();
            holder.sizeView.setText(formatSize(size));

            // Shows the item's original path in a dialog that has a single OK button.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.details));
                    alertDialog.setMessage(item.getOldPathUrl());
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });

            // With no MIME type the row shows the plain file icon, not a recycled row's icon.
            if (item.getMimeType() != null && !item.getMimeType().isEmpty()) {
                Drawable iconDrawable = getMimeIcon(context, item.getMimeType());
                holder.iconView.setImageDrawable(iconDrawable);
            } else {
                holder.iconView.setImageResource(R.drawable.file_icon);
            }

        } else {
            // Trash rows get title, size and the details dialog only; no icon is chosen for them
            // here.
            final Trash item = this.trashList.get(position);

            holder.titleView.setText(item.getTitle());
            long size = item.getSize();
            holder.sizeView.setText(formatSize(size));

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.details));
                    alertDialog.setMessage(item.getOldPathUrl());
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });


        }


        // setSelectionMode(false) clears keepSelection, so the flag is saved here and restored
        // right after the call.
        boolean select = keepSelection;


        setSelectionMode(multiSelect, holder);  // always set select mode according to initial value

        keepSelection = select;

        // Under select-all, each bind replaces the selection with the whole list. Clearing before
        // addAll stops duplicates from building up over many binds: 20 rows always give 20
        // selected items.
        if (keepSelection){
            selectionMode = true;
            if (othersList != null) {
                selectedOthers.clear();
                selectedOthers.addAll(othersList);
            } else {
                selectedTrash.clear();
                selectedTrash.addAll(trashList);
            }

            highlightItem(holder);
        } else if (othersList != null ? selectedOthers.contains(othersList.get(position)) : selectedTrash.contains(trashList.get(position))) {
            // Binding a row again (scrolling, a refresh) keeps the user's selection.
            highlightItem(holder);
        } else {
            resetItemView(holder);
        }
        // Runs on every bind, so the unhide bar and the menu follow the current selection count.
        updateActionViews();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trash rows can only be toggled; outside selection mode a tap on them does
                // nothing.
                if (selectionMode) {
                    toggleSelection(holder, position);

                } else {
                    if (othersList != null) {
                        final HideOthers item = othersList.get(position);
                        // The stored file is named by the title without its last extension, so
                        // "report.pdf" is read from .vault-others/report. The temp copy keeps
                        // "report.pdf", so Utility.getMimeType gets a path with an extension. A
                        // title without a dot is used whole.
                        File fromOthersFile = new File(Utility.getFullPath("/.CompassPridedorLock/.vault-others")
                                + File.separator + item.getTitle().substring(0, item.getTitle().lastIndexOf(".") != -1 ? item.getTitle().lastIndexOf(".") : item.getTitle().length()));
                        Log.i("TAG", "onClick: FromOther" + fromOthersFile.getAbsolutePath());

                        File toTempFile = new File((Utility.getFullPath("/.CompassPridedorLock/.temp") + File.separator + item.getTitle()));
                        Log.i("TAG", "onClick: toTempFile" + toTempFile.getAbsolutePath());
                        try {
                            // The viewer is given the temp copy, never the vault file.
                            copyFile(fromOthersFile, toTempFile);

                            ((OtherActivity) context).externalActionActive = true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // allow passing a file:// uri to the viewer
                                try {
                                    // The method is static and is looked up by reflection, hence
                                    // the null receiver. If the lookup or the call fails, the
                                    // error is only printed and the viewer is still launched.
                                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The viewer's result returns to OtherActivity under request code 101.
                            intent.setDataAndType(Uri.fromFile(toTempFile), Utility.getMimeType(toTempFile.getAbsolutePath()));
                            ((OtherActivity) context).startActivityForResult(intent, 101);

                        } catch (ActivityNotFoundException e) {
                            // Shown when no installed app handles ACTION_VIEW for this type.
                            Toast.makeText(context, R.string.cannot_open_compress_file, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press always turns selection mode on before toggling, so it both starts
                // selecting and marks the pressed row; returning true consumes the event so no
                // click follows.
                selectionMode = true;
                toggleSelection(holder, position);
                return true;
            }
        });

    }

    /**
     * Undoes highlightItem by clearing the background and restoring the unselected padding.
     */
    private void resetItemView(MyViewHolder holder) {
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        int padding = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.no_selection_padding);
        holder.itemView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Leaving selection mode also drops keepSelection; selectionMode stays on while rows are
     * selected. The selection lists are emptied by the menu's select-all, cancel and unselect.
     */
    private void setSelectionMode(boolean s, MyViewHolder holder){
        if (s){
            // selection mode
            selectionMode = true;
            holder.checkView.setImageDrawable(checkDrawable);
            holder.checkView.setVisibility(View.VISIBLE);

        } else {
            // normal
            selectionMode = getSelectedCount() > 0;
            keepSelection=false;
            holder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * A selected row is marked by larger padding and a background colour, not by the check image.
     */
    private void highlightItem(MyViewHolder holder) {
        int padding = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.selection_padding);
        holder.itemView.setPadding(padding, padding, padding, padding);
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_item_bg));
    }

    @Override
    public int getItemCount() {
        return othersList != null?othersList.size():trashList.size();
    }

    /**
     * Returns the live static list, so any change the caller makes changes the adapter's
     * selection.
     */
    ArrayList<HideOthers> getSelectedOthers() {
        return selectedOthers;
    }

    int getSelectedCount() {
        // Counts only the selection list of the active mode.
        return othersList != null ? selectedOthers.size() : selectedTrash.size();
    }

    ArrayList<Trash> getSelectedTrash() {
        return selectedTrash;
    }

    /**
     * A new adapter starts with no selection (the lists are static) and sets the add button and
     * the unhide bar for it, also when the list is empty and no row is bound.
     */
    void initialize() {
        selectedOthers.clear();
        selectedTrash.clear();
        updateActionViews();
    }

    /**
     * Only hidden-files mode offers unhide and add. With an empty selection it also sets
     * selectionMode back to multiSelect, which ends selection after the last row is deselected.
     * The menu is always invalidated so its items are rebuilt for the new count.
     */
    void updateActionViews() {
        if (othersList != null) {
            if (selectedOthers.size() > 0) {
                ((OtherActivity) context).unhideContainer.setVisibility(View.VISIBLE);
                ((OtherActivity) context).fab.setVisibility(View.GONE);
            } else {
                ((OtherActivity) context).unhideContainer.setVisibility(View.GONE);
                ((OtherActivity) context).fab.setVisibility(View.VISIBLE);
                selectionMode = multiSelect;
            }
        } else {
            ((OtherActivity) context).unhideContainer.setVisibility(View.GONE);
            ((OtherActivity) context).fab.setVisibility(View.GONE);
        }

        ((OtherActivity) context).invalidateOptionsMenu();
    }
}
