/*
 * Fills a grid with thumbnails from exactly one of three lists, photos, movies or trash items,
 * picked by which list is non-null; the counts check photos first, while binding and toggling
 * check movies first. A long press turns on selection mode and toggles the item; while the mode is
 * on, taps toggle too, and otherwise a tap opens the photo pager or the movie player. selectOnBind
 * makes each bind select the whole list. Every change shows or hides the action bar of the host
 * activity and refreshes its menu, so the context must be a PhotoActivity.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.HideMovies;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

class PhotosThumbnailAdapter extends RecyclerView.Adapter<PhotosThumbnailAdapter.ImageViewHolder> {

  ArrayList<HidePhotos> photos;
  ArrayList<HideMovies> movies;
  ArrayList<Trash> trashItems;

  /**
   * While true, taps toggle selection instead of opening the item.
   */
  Boolean selectionMode = false;
  /**
   * Select-all flag; while set, each bind copies the whole list into the selection.
   */
  Boolean selectOnBind = false;
  ArrayList<HidePhotos> selectedPhotos = new ArrayList<>();
  ArrayList<HideMovies> selectedMovies = new ArrayList<>();
  ArrayList<Trash> selectedTrash = new ArrayList<>();
  private final Drawable overlayDrawable;
  private final RecyclerView recyclerView;
  private Context context;
  /**
   * Mode that selectionMode falls back to when the selection becomes empty.
   */
  boolean defaultSelectMode = false;

  public class ImageViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbnail;
    private final ImageView movieIcon;
    private RelativeLayout checkContainer;

    public ImageViewHolder(View itemView) {
      super(itemView);
      thumbnail = (ImageView) itemView.findViewById(R.id.photo_view);
      ImageView overlay = (ImageView) itemView.findViewById(R.id.overlay);
      movieIcon = (ImageView) itemView.findViewById(R.id.movie_icon);
      checkContainer = (RelativeLayout) itemView.findViewById(R.id.check_container);
    }
  }

  // Constructor
  PhotosThumbnailAdapter(Context context, ArrayList<HidePhotos> photos,
      ArrayList<HideMovies> movies, ArrayList<Trash> trashItems,
      RecyclerView photoRecyclerView) {
    this.context = context;
    this.photos = photos;
    this.movies = movies;
    this.trashItems = trashItems;
    // Assigned before the icons are loaded, because both loaders take their context from this
    // view.
    recyclerView = photoRecyclerView;
    loadCheckIcon();
    overlayDrawable = loadOverlayIcon();
  }

  /**
   * Adds or removes the item at position in the selected list that matches the shown list, and
   * flips its checkmark; position is the one captured at bind time, and an out-of-range index only
   * shows a toast.
   */
  private void toggleSelection(ImageViewHolder holder, int position) {
    try {
      // A hand-made change ends select-all, so later binds keep it.
      selectOnBind = false;

      if (movies != null) {
        if (selectedMovies.contains(movies.get(position))) {
          selectedMovies.remove(movies.get(position));
          hideCheckmark(holder);
        } else {
          selectedMovies.add(movies.get(position));
          showCheckmark(holder);
        }
      } else if (photos != null) {
        if (selectedPhotos.contains(photos.get(position))) {
          selectedPhotos.remove(photos.get(position));
          hideCheckmark(holder);
        } else {
          selectedPhotos.add(photos.get(position));
          showCheckmark(holder);
        }
      } else {
        if (selectedTrash.contains(trashItems.get(position))) {
          selectedTrash.remove(trashItems.get(position));
          hideCheckmark(holder);
        } else {
          selectedTrash.add(trashItems.get(position));
          showCheckmark(holder);
        }
      }
      updateSelectionUi();
    }catch (IndexOutOfBoundsException e){
      Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
    }
  }

  private Drawable loadCheckIcon() {
    Drawable overlayDrawable =
        ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_done_drawable_new);

    overlayDrawable = DrawableCompat.wrap(overlayDrawable);
    return overlayDrawable;
  }

  private Drawable loadOverlayIcon() {
    Drawable overlayDrawable =
        ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_explore_black);

    overlayDrawable = DrawableCompat.wrap(overlayDrawable);
    return overlayDrawable;
  }

  private void hideCheckmark(ImageViewHolder holder) {
    holder.checkContainer.setVisibility(View.GONE);
  }

  private void showCheckmark(ImageViewHolder holder) {
    holder.checkContainer.setVisibility(View.VISIBLE);
  }

  /**
   * In trash mode the action bar always stays hidden; otherwise it shows while at least one item
   * is selected, and an empty selection sends selectionMode back to defaultSelectMode.
   */
  private void updateSelectionUi() {
    if (trashItems != null) {
      ((PhotoActivity) context).selectionActionsLayout.setVisibility(View.GONE);
      if (selectedTrash.size() == 0) {
        selectionMode = defaultSelectMode;
      }
    } else {
      int numSelected = 0;
      if (movies != null) {
        numSelected = selectedMovies.size() > 0 ? selectedMovies.size() : 0;
      } else {
        numSelected = selectedPhotos.size() > 0 ? selectedPhotos.size() : 0;
      }

      if (numSelected > 0) {
        ((PhotoActivity) context).selectionActionsLayout.setVisibility(View.VISIBLE);
      } else {
        ((PhotoActivity) context).selectionActionsLayout.setVisibility(View.GONE);
        selectionMode = defaultSelectMode;
      }
    }

    ((PhotoActivity) context).invalidateOptionsMenu();

  }

  @Override
  public int getItemCount() {
    // Returns the size of the first non-null list, checked as photos, movies, trash, or 0 when all
    // are null.
    return photos != null ? photos.size()
        : movies != null ? movies.size() : trashItems != null ? trashItems.size() : 0;
  }

  public int getSelectedCount() {
    // Uses the same order as getItemCount, so it counts the selection that matches the shown list.
    return photos != null ? selectedPhotos.size()
        : movies != null ? selectedMovies.size() : trashItems != null ? selectedTrash.size() : 0;
  }

  public void loadThumbnail(ImageViewHolder holder, String path) {

    // Crops to fill the cell, then rounds the corners with a 14-pixel radius.
    RequestOptions requestOptions = new RequestOptions()
        .transform(new CenterCrop(), new RoundedCorners(14));

    Glide.with(context)
        .asDrawable()
        .load(path)
        .apply(requestOptions)
        .into(holder.thumbnail);
  }

  @Override
  public void onBindViewHolder(final ImageViewHolder holder, final int position) {
    // Gives each cell a height equal to its column width, so thumbnails are square.
    setHeight(holder.itemView);

    if (movies != null) {
      loadThumbnail(holder, movies.get(position).getNewPathUrl());
      holder.movieIcon.setImageDrawable(overlayDrawable);
      holder.movieIcon.setVisibility(View.VISIBLE);
    } else if (photos != null) {
      loadThumbnail(holder, photos.get(position).getNewPathUrl());
      holder.movieIcon.setVisibility(View.GONE);
    } else {
        loadThumbnail(holder, trashItems.get(position).getTrashPath());
        if (trashItems.size() > 0) {
          // The icon choice for trash rows follows the first item's vault, so every row gets the
          // kind of item 0.
          if (trashItems.get(0).getWhichVault().equals(Utility.PHOTO_VAULT)) {
            holder.movieIcon.setVisibility(View.GONE);
          } else {
            holder.movieIcon.setImageDrawable(overlayDrawable);
            holder.movieIcon.setVisibility(View.VISIBLE);
          }
        }
    }

    // Selected state
    // selectOnBind is saved first because resetSelection clears it when defaultSelectMode is
    // false.
    boolean selectAllPending = selectOnBind;
    if (getSelectedCount() == 0) {
      resetSelection(defaultSelectMode, holder);
    }

    selectOnBind = selectAllPending;
    // With selectOnBind a bind selects the whole list; otherwise the row shows its own state.
    if (selectOnBind) {
      // Select-all refills the selection from the full list on each bind, then marks this row.
      selectionMode = selectOnBind;
      if (movies != null) {
        selectedMovies.clear();
        selectedMovies.addAll(movies);
      } else if (photos != null) {
        selectedPhotos.clear();
        selectedPhotos.addAll(photos);
      } else {
        selectedTrash.clear();
        selectedTrash.addAll(trashItems);
      }

      showCheckmark(holder);
    } else if (movies != null ? selectedMovies.contains(movies.get(position))
        : photos != null ? selectedPhotos.contains(photos.get(position))
        : selectedTrash.contains(trashItems.get(position))) {
      showCheckmark(holder);
    } else {
      hideCheckmark(holder);
    }

    updateSelectionUi();

    // The listeners keep the position from this bind.
    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (selectionMode) {
          toggleSelection(holder, position);
        } else if (trashItems == null) {
          if (photos != null) {
            Intent intent = new Intent(context, PhotosPagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra(Utility.EXTRA_PARENT_DIR, photos.get(position).getParentDir());
            // The pager reloads the rows of this folder from the database and treats this value as
            // an index into that result.
            intent.putExtra(Utility.EXTRA_POSITION, position);
            ((PhotoActivity) context).startActivityForResult(intent, PhotoActivity.PAGER_REQUEST_CODE);
          }
          if (movies != null) {
            Intent intent = new Intent(context, MoviePlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra(Utility.EXTRA_POSITION, position);
            // The movie object itself goes under the "uri" key.
            intent.putExtra("uri", movies.get(position));
            context.startActivity(intent);
          }
        }
      }
    });

    holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // A long press always turns on selection mode before toggling, so it works from any state.
        selectionMode = true;
        toggleSelection(holder, position);
        return true;
      }
    });
  }

  @Override
  public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
    View view = inflater.inflate(R.layout.photo_layout, parent, false);

    ImageViewHolder imageViewHolder = new ImageViewHolder(view);
    return imageViewHolder;
  }

  /**
   * When keepSelectionMode is true, selection mode stays on. Otherwise both flags are cleared. The
   * selections are cleared either way.
   */
  public void resetSelection(boolean keepSelectionMode, ImageViewHolder holder) {
    if (keepSelectionMode) {
      selectionMode = true;
    } else {
      selectOnBind = false;
      selectionMode = false;
    }

    selectedTrash.clear();
    selectedMovies.clear();
    selectedPhotos.clear();
  }

  public void setHeight(View itemView) {

    // Cell height is the grid's measured width divided by photo_row_num, using integer division:
    // 1080 pixels over 3 columns gives 360; before layout the measured width is 0, so the height
    // is 0.
    int itemWidth = recyclerView.getMeasuredWidth()
        / recyclerView.getResources().getInteger(R.integer.photo_row_num);
    AbsListView.LayoutParams params =
        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
    itemView.setLayoutParams(params);
  }
}
