/*
 * Shows intruder selfies one per page: each page loads the photo from its file path with Glide,
 * shows the app name and capture time, gives the caption area a random background, and shows the
 * icon of the app the selfie belongs to. The list is used as given, so getCount and the pages
 * follow its size and order.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class IntruderSelfiePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<IntruderSelfie> selfies;
    private PackageManager packageManager;

    public IntruderSelfiePagerAdapter(Context context, ArrayList<IntruderSelfie> selfies) {
        this.context = context;
        this.selfies = selfies;
        packageManager = context.getPackageManager();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the inflated root view itself, so that view is both the page key
        // and what is removed here.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return selfies.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.intruder_selfie_item, container, false);

        // A missing or unreadable file shows the camera drawable instead, and dontAnimate makes
        // the image appear without a fade.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_baseline_camera_24);
        options.dontAnimate();
        Glide.with(context)
                .load(selfies.get(position).getFilePath())
                .apply(options)
                .into((ImageView) rootView.findViewById(R.id.imageView));

        ((TextView) rootView.findViewById(R.id.tv_packageNames)).setText(selfies.get(position).getAppName());
        // getTime goes to Date(long), so it is read as milliseconds since the epoch and then
        // formatted in the device's default time zone.
        Date date = new Date(selfies.get(position).getTime());

        ((RelativeLayout) rootView.findViewById(R.id.rl_text)).setBackground(randomBackground());

        // HH gives a 24-hour clock, so 1:05:09 in the afternoon shows as 13:05:09.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ((TextView) rootView.findViewById(R.id.tv_date_time)).setText(df2.format(date));
        ApplicationInfo ai = null;
        try {
            // If the package is no longer installed, NameNotFoundException is caught and the icon
            // view keeps its layout state while the selfie still shows.
            ai = packageManager.getApplicationInfo(selfies.get(position).getAppPackageName(), 0);
            ai.loadIcon(packageManager);
            Drawable icon = ai.loadIcon(packageManager);
            if (icon == null) {
                rootView.findViewById(R.id.appicon).setVisibility(View.GONE);
            } else {
                ((ImageView) rootView.findViewById(R.id.appicon)).setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        container.addView(rootView);
        return rootView;
    }

    /**
     * nextInt(4) yields 0 to 3, so r runs from 1 to 4; for example 2 gives r 3 and the green
     * drawable. A new Random is made on every call.
     */
    public Drawable randomBackground() {
        Random random = new Random();
        int v = random.nextInt(4);
        int r = v + 1;

        if (r == 1)
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_navy_blue);
        else if (r == 2)
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_orange);
        else if (r == 3)
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_green);
        else if (r == 4)
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_red);
        else if (r == 5)
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_pink);
        else
            return ContextCompat.getDrawable(context, R.drawable.ic_settings_blue);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
