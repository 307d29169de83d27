/*
 * Backs the intruder-trash grid, where each row is a thumbnail of a Trash item's file, loaded by
 * Glide and selectable for bulk actions. Selection lives in fields the owning activity also writes
 * directly: showIcons, selectionEnabled, selectAll and selectedItems. A long press turns selection
 * mode on and toggles the row, while a plain tap toggles only when selection mode is already on.
 * Every toggle and every bind ends in refreshOptionsMenu. It asks TrashIntruderSelfieActivity to
 * rebuild its menu, and the menu reads getSelectedCount and getItemCount.
 */
package com.pridedor.compass.vault.trash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.Trash;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

class TrashIntruderAdapter extends RecyclerView.Adapter<TrashIntruderAdapter.MyViewHolder> {
    private final RecyclerView recyclerView;
    /**
     * Static, so every adapter instance shares it, and each constructor loads it again.
     */
    private static Drawable checkDrawable;
    /**
     * Set by the activity's icon toggle. Each bind reads it, and it becomes the selection mode
     * again once nothing is selected.
     */
    boolean showIcons = false;
    Boolean selectionEnabled = false;
    /**
     * While true, every bind refills selectedItems with all items; deselecting any single item
     * turns it off.
     */
    Boolean selectAll = false;
    ArrayList<Trash> selectedItems = new ArrayList<>();
    private Context context;
    private ArrayList<Trash> trashItems;

    TrashIntruderAdapter(Context context, ArrayList<Trash> photos, RecyclerView recyclerView) {
        this.context = context;
        this.trashItems = photos;
        this.recyclerView = recyclerView;
        checkDrawable = loadCheckIcon();
    }

    /**
     * Membership is tested with contains, so it follows Trash.equals. Removing an item also turns
     * select-all off, so the next bind does not add every item back.
     */
    private void toggleSelection(MyViewHolder holder, int position) {

        if (selectedItems.contains(trashItems.get(position))) {

            selectedItems.remove(trashItems.get(position));
            selectAll = false;
            deselectItem(holder);
        } else {
            selectedItems.add(trashItems.get(position));
            selectItem(holder);
        }
        refreshOptionsMenu();
    }


    private Drawable loadCheckIcon() {
        Drawable checkIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_selectall_check);
        checkIcon = DrawableCompat.wrap(checkIcon);
        return checkIcon;
    }

    private void deselectItem(MyViewHolder holder) {
        // A fully transparent tint leaves the thumbnail looking normal, undoing the white wash
        // from selectItem.
        holder.thumbnail.setColorFilter(0x00000000);
        int margin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.photo_margin_unselected);
        holder.itemView.setPadding(margin, margin, margin, margin);
    }

    private void selectItem(MyViewHolder holder) {
        int margin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.photo_margin_selected);
        holder.itemView.setPadding(margin, margin, margin, margin);
        holder.thumbnail.setColorFilter(context.getResources().getColor(R.color.colorTransparentWhite));
    }


    /**
     * With nothing selected, selection mode falls back to showIcons. When icons are hidden,
     * deselecting the last item ends selection mode, and plain taps stop toggling. The cast
     * requires the context to be a TrashIntruderSelfieActivity.
     */
    private void refreshOptionsMenu() {
        if (selectedItems.size() == 0) {

            selectionEnabled = showIcons;
        }

        ((TrashIntruderSelfieActivity) this.context).invalidateOptionsMenu();
    }


    @Override
    public int getItemCount() {
        return trashItems.size();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<Trash> getSelectedList() {
        return selectedItems;
    }

    public void loadThumbnail(MyViewHolder holder, String path) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();

        Glide.with(context)
                .asDrawable()
                .load(path)
                .apply(requestOptions)
                .into(holder.thumbnail)
        ;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        setHeight(holder.itemView);
        loadThumbnail(holder, trashItems.get(position).getTrashPath());

        holder.badge.setVisibility(View.GONE);
        boolean selectAll = this.selectAll;

        // Runs before the highlight is chosen, so a recycled view first gets the check-icon
        // visibility of the current mode.
        updateSelectionState(showIcons, holder);

        // Restore the select-all state that updateSelectionState may have reset
        this.selectAll = selectAll;
        // Select-all puts every item in selectedItems; otherwise the row shows whether it is
        // picked, so single picks survive rows bound by a scroll or notifyDataSetChanged.
        if (selectAll) {

            this.selectionEnabled = true;
            // Because this runs on every bind while select-all is on, selectedItems ends up as
            // exactly the trashItems list, whichever rows are on screen.
            selectedItems.clear();
            selectedItems.addAll(trashItems);
            holder.checkIcon.setImageDrawable(checkDrawable);

            selectItem(holder);
        } else if (selectedItems.contains(trashItems.get(position))) {
            selectItem(holder);
        } else {
            deselectItem(holder);
        }
        // Called on every bind, so the activity menu sees counts that the select-all branch may
        // have just changed.
        refreshOptionsMenu();

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectionEnabled) {
                    toggleSelection(holder, position);
                }
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection mode even when icons are hidden. Returning true
                // consumes the event, so no plain click follows.
                selectionEnabled = true;
                toggleSelection(holder, position);
                return true;
            }
        });


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.photo_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Shown icons force selection mode on. Hidden icons turn off both selection mode and
     * select-all. In both cases the badge is hidden.
     */
    public void updateSelectionState(boolean showIcons, MyViewHolder holder) {

        if (showIcons) {
            this.selectionEnabled = true;
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageDrawable(checkDrawable);

        } else {
            this.selectAll = selectionEnabled = false;

            holder.checkIcon.setVisibility(View.GONE);

        }

        holder.badge.setVisibility(View.GONE);
    }

    public void setHeight(View convertView) {
        // Row height is the grid width divided by the column count. For a 1080 px wide grid with 3
        // columns, each row is 360 px tall, giving square cells when the columns share the width
        // evenly.
        int mImageThumbSize = recyclerView.getMeasuredWidth() / recyclerView.getResources().getInteger(R.integer.num_columns);
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, mImageThumbSize));
    }

    /**
     * Holds the three image views of photo_row_item. The badge starts hidden, and every bind hides
     * it again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final ImageView badge;
        public final ImageView checkIcon;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.imageview_pic);

            checkIcon = (ImageView) view.findViewById(R.id.check_icon);
            badge = (ImageView) view.findViewById(R.id.icon);

            badge.setVisibility(View.GONE);


        }

    }

}
