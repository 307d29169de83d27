/*
 * Pages through hidden photos, creating one zoomable SubsamplingScaleImageView per page from each
 * photo's stored path. Orientation is chosen by Android version and then overridden by any
 * rotation stored on the photo. A tap shows the controls of the hosting PhotosPagerActivity and
 * schedules them to hide.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pridedor.compass.vault.data.HidePhotos;
import com.pridedor.compass.vault.photovideomanager.PhotosPagerActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Pages are tagged with this prefix plus their position, e.g. view_tag3 for the fourth page.
     */
    public static String viewTagKey = "view_tag";
    ArrayList<HidePhotos> photos;
    Context context;

    public PhotoPagerAdapter(Context context, ArrayList<HidePhotos> photos) {
        this.context = context;
        this.photos = photos;
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object view) {
        // The page object is the image view itself, as returned by instantiateItem, so it can be
        // removed directly.
        container.removeView((SubsamplingScaleImageView) view);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(context);
        imageView.setImage(ImageSource.uri(photos.get(pos).getNewPathUrl()));

        // KitKat and older rotate by 90 degrees, Lollipop MR1 follows the EXIF data, and other
        // versions keep the view's default orientation.
        int version = Build.VERSION.SDK_INT;
        if (version <= Build.VERSION_CODES.KITKAT) {
            imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_90);
        } else if (version == Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        }
        // A rotation kept by the pager's rotate button wins.
        if (photos.get(pos).getOrientation() != 0) {
            imageView.setOrientation(photos.get(pos).getOrientation());
        }

        // The cast requires the pager to be hosted by a PhotosPagerActivity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotosPagerActivity) context).controlsLayout.setVisibility(View.VISIBLE);
                ((PhotosPagerActivity) context).scheduleHideControls();

            }
        });

        imageView.setTag(viewTagKey + pos);

        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because each page's object is its own view.
        return view == object;
    }
}
