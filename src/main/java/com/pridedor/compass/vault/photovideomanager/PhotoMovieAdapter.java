/*
 * Shows a grid of hidden-media folder cells, one per entry of whichever supplied list (photos,
 * movies or trash) is non-null. For each cell onBindViewHolder sizes the view with setHeight,
 * loads a center-cropped thumbnail through Glide, and queries the database for every row sharing
 * that entry's parentDir so the count can be shown. It then sets a click listener that opens
 * PhotoActivity with the media type and folder. Trash counts are also restricted to the vault of
 * the first trash item. The child-query fields are shared across binds and hold only the latest
 * result.
 */
package com.pridedor.compass.vault.photovideomanager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.HideMovies;
import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Exactly one of photoItems, movieItems or trashItems is expected to be in use; the others are
 * passed as null.
 */
public class PhotoMovieAdapter extends RecyclerView.Adapter<PhotoMovieAdapter.PhotoViewHolder> {
    private DatabaseHelper databaseHelper = null;
    Context context;
    RecyclerView recyclerView;
    /**
     * The children fields are overwritten by each query, so after a failed query they still hold
     * the previous bind's list, or null if no query has succeeded yet.
     */
    ArrayList<HidePhotos> photoItems,photoChildren;
    ArrayList<HideMovies> movieItems,movieChildren;
    ArrayList<Trash> trashItems;
    /**
     * Starts as an empty list, so queryTrashChildren returns a non-null list even if its first
     * query fails.
     */
    ArrayList<Trash> trashChildren  = new ArrayList<>();

    public PhotoMovieAdapter(Context context, ArrayList<HidePhotos> photoItems, ArrayList<HideMovies> movieItems,
                             ArrayList<Trash> trashItems, RecyclerView recyclerView, DatabaseHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
        this.movieItems = movieItems;
        this.photoItems = photoItems;
        this.trashItems = trashItems;
        this.recyclerView = recyclerView;

    }

    /**
     * Returns every movie row whose parentDir column equals parentdir; on SQLException the stack
     * trace is printed and the previous value of movieChildren is returned instead.
     */
    private ArrayList<HideMovies> queryMovieChildren(String parentdir) {
        try {
            movieChildren = (ArrayList<HideMovies>) databaseHelper.getHideMoviesDao()
                    .queryBuilder().where().eq("parentDir", parentdir)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return movieChildren;
    }

    private ArrayList<HidePhotos> queryPhotoChildren(String parentdir) {
        try {
            photoChildren = (ArrayList<HidePhotos>) databaseHelper.getHidePicturesDao()
                    .queryBuilder().where().eq("parentDir", parentdir)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){}
        return photoChildren;
    }

    private ArrayList<Trash> queryTrashChildren(String parentdir) {
        try {
            // Filtering by the first trash item's vault means every trash cell counts only entries
            // from that one vault; get(0) is reached only from a bind, which needs trashItems to
            // have at least one element.
            trashChildren = (ArrayList<Trash>) databaseHelper.getTrashDao()
                    .queryBuilder().where().eq("parentDir", parentdir).and().eq("whichVault", trashItems.get(0).getWhichVault())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return trashChildren;
    }

    private void loadThumbnail(String url, ImageView thumbnail) {
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        // Center-cropping fills the cell that setHeight makes, whatever the image's aspect ratio.
        requestOptions.centerCrop();
        Glide.with(context).asDrawable().apply(requestOptions).load(url).into(thumbnail);
    }

    @Override
    public int getItemCount() {
        // Photos are checked before movies here, and trash is used only when both are null;
        // trashItems must then be non-null or this throws.
        if(photoItems != null)
            return photoItems.size();
        else if(movieItems != null)
            return movieItems.size();
        else return trashItems.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoVideoViewHolder, int i) {
        setHeight(photoVideoViewHolder.itemView);
        final ArrayList<HidePhotos> photoList;
        final ArrayList<HideMovies> movieList;
        final ArrayList<Trash> trashList;
        HidePhotos photosFolder = null;
        HideMovies movieFolder = null;
        Trash trashFolder = null;
        // Movies take precedence when choosing the item for position i, so exactly one of the
        // three folder locals ends up non-null.
        if (movieItems != null) {
            movieFolder = movieItems.get(i);
        } else if (photoItems != null) {
            photosFolder = photoItems.get(i);
        } else trashFolder = trashItems.get(i);

        if(photosFolder != null) {
            final HidePhotos clickedPhoto = photosFolder;
            photoVideoViewHolder.titleText.setText(photosFolder.getParentDir());
            loadThumbnail(photosFolder.getNewPathUrl(), photoVideoViewHolder.thumbnail);
            // A database query runs on every bind, including rebinds of recycled views while
            // scrolling.
            photoList = queryPhotoChildren(photosFolder.getParentDir());

            // When the query result is null, the count text and click listener are left unchanged,
            // so a recycled view keeps whatever an earlier bind set.
            if (photoList != null) {
                photoVideoViewHolder.countText.setText("" + photoList.size());
                photoVideoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra(Utility.EXTRA_MEDIA_TYPE, "photo");
                        // clickedPhoto is a final copy so the anonymous listener can capture it.
                        intent.putExtra(Utility.EXTRA_PARENT_DIR, clickedPhoto.getParentDir());
                        context.startActivity(intent);
                    }
                });
            }
            // Photo cells hide the overlay; movie cells set it visible again, so a recycled view
            // always gets the state for its current item.
            photoVideoViewHolder.overlay.setVisibility(View.GONE);
        } else if(movieFolder != null) {
            photoVideoViewHolder.overlay.setVisibility(View.VISIBLE);
            final HideMovies clickedMovie = movieFolder;
            photoVideoViewHolder.titleText.setText(movieFolder.getParentDir());
            loadThumbnail(movieFolder.getNewPathUrl(), photoVideoViewHolder.thumbnail);
            movieList = queryMovieChildren(movieFolder.getParentDir());
            if (movieList != null) {
                photoVideoViewHolder.countText.setText("" + movieList.size());
                photoVideoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // PhotoActivity is shared by all three kinds of cell; the media type extra
                        // tells it which table to read.
                        intent.putExtra(Utility.EXTRA_MEDIA_TYPE, "movie");
                        intent.putExtra(Utility.EXTRA_PARENT_DIR, clickedMovie.getParentDir());
                        context.startActivity(intent);
                    }
                });
            }
        } else if(trashItems != null) {
            final Trash clickedTrash = trashFolder;
            // Trashed photos show no overlay, trashed movies do
            if (trashFolder.getWhichVault().equals(Utility.PHOTO_VAULT)) {
                photoVideoViewHolder.overlay.setVisibility(View.GONE);
            } else {
                photoVideoViewHolder.overlay.setVisibility(View.VISIBLE);
            }
            photoVideoViewHolder.titleText.setText(trashFolder.getParentDir());
            // Trash cells load their thumbnail from the trash path rather than the new path URL
            // used by the other two kinds.
            loadThumbnail(trashFolder.getTrashPath(), photoVideoViewHolder.thumbnail);
            trashList = queryTrashChildren(trashFolder.getParentDir());
            if (trashList != null) {
                photoVideoViewHolder.countText.setText("" + trashList.size());
                photoVideoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PhotoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra(Utility.EXTRA_MEDIA_TYPE, "trash");
                        intent.putExtra(Utility.EXTRA_PARENT_DIR, clickedTrash.getParentDir());
                        // The vault is passed as well, because a parentDir alone can match trash
                        // rows from both vaults.
                        intent.putExtra("whichVault", clickedTrash.getWhichVault());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so layout parameters are resolved.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_photo_movie, viewGroup, false);
        return new PhotoViewHolder(itemView);
    }

    /**
     * Looks up the cell's views once per holder so binds reuse them instead of searching the view
     * tree.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        protected final ImageView thumbnail,overlay;
        protected final TextView countText;
        protected final TextView titleText;
        public PhotoViewHolder(View photoView) {
            super(photoView);
            thumbnail = photoView.findViewById(R.id.thumbnail_photo);
            countText = photoView.findViewById(R.id.count_photo_text);
            titleText = photoView.findViewById(R.id.title_photo_text);
            RelativeLayout wrapTitle = photoView.findViewById(R.id.photo_video_title_wrapper);
            overlay = photoView.findViewById(R.id.image_slide_overlay);
        }
    }

    // Square-ish cells: item height is the list width divided by the column count
    public void setHeight(View itemView) {
        // For example, a measured width of 1080 px and a grid_column of 3 give cells 360 px tall;
        // before the list is first measured its width is 0, so the height is 0.
        int height = recyclerView.getMeasuredWidth() / recyclerView.getResources().getInteger(R.integer.grid_column);
        itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
