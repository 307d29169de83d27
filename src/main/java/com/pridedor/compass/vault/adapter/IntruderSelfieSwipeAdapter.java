/*
 * Shows recorded intruder selfies in a RecyclerView and, after a swipe, asks for confirmation
 * before moving a selfie to the trash vault. Each row loads the photo with Glide, shows the name
 * and icon of the app someone tried to open, shows the capture time, and opens a detail screen on
 * tap. Every fourth row also holds an ad container. A confirmed delete copies the file into a
 * trash directory, records a Trash row, deletes the selfie row and the original file, and removes
 * the entry from the list the caller passed in.
 */
package com.pridedor.compass.vault.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.IntruderSelfieActivity;
import com.pridedor.compass.vault.IntruderSelfieDetailActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.adapter.swipeHelper.SwipeItemTouchHelperAdapter;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.data.Trash;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.j256.ormlite.dao.Dao;
import com.fenlavia.adsload.MoPubAdsUtil;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class IntruderSelfieSwipeAdapter extends RecyclerView.Adapter<IntruderSelfieSwipeAdapter.ViewHolder>
        implements SwipeItemTouchHelperAdapter {
    /**
     * The constructor replaces this empty list with the caller's own list, so removals made in
     * showDeleteDialog are seen by the caller too.
     */
    ArrayList<IntruderSelfie> selfies = new ArrayList<>();
    Context context;
    /**
     * Pixel size read once from a dimension resource and used as both width and height when Glide
     * decodes each thumbnail.
     */
    int imageSize;
    private DatabaseHelper databaseHelper;
    /**
     * Stays null when getIntruderSelfieDao throws in the constructor; the exception is only
     * printed.
     */
    Dao<IntruderSelfie, Integer> selfieDao;
    private PackageManager packageManager;
    PreferenceUtils preferenceUtils;
    MoPubAdsUtil adsUtil;

    public IntruderSelfieSwipeAdapter(Context context, ArrayList<IntruderSelfie> intruderSelfies, DatabaseHelper databaseHelper) {
        this.context = context;
        this.selfies = intruderSelfies;
        this.imageSize = context.getResources().getDimensionPixelSize(2131165389);
        this.databaseHelper = databaseHelper;
        preferenceUtils = new PreferenceUtils(context);
        adsUtil = new MoPubAdsUtil(context);
        try {
            this.selfieDao = this.databaseHelper.getIntruderSelfieDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.packageManager = context.getPackageManager();
    }


    @Override
    public int getItemCount() {
        return selfies.size();
    }

    /**
     * Returns false, so a drag never reorders rows or changes the list.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Receives the swiped row's position. The dialog cannot be cancelled by back or outside taps,
     * so the user must choose, and both buttons end in notifyDataSetChanged so the swiped row is
     * either removed or drawn again.
     */
    @Override
    public void showDeleteDialog(final int position) {
        // The builder takes an Activity, so this cast throws ClassCastException if the adapter was
        // built with another kind of Context.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder((Activity) context);
        mBuilder.setAnimation("image_delete.json");
        mBuilder.setTitle(context.getString(2131886153));
        mBuilder.setMessage(context.getString(2131886365));
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(context.getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

                dialogInterface.dismiss();
                try {

                    File intruder_file = new File(selfies.get(position).getFilePath());
                    // Nothing is moved unless the selfie file exists. Otherwise the database row
                    // and the list entry stay as they are.
                    if (intruder_file.exists()) {
                        // Copy the selfie into the trash folder and record it there
                        File mypath = Utility.getOrCreateDir("/.CompassPridedorLock/.vault-trash/intruder-selfie");
                        // The trash folder is created when missing. If that fails, the selfie is
                        // neither moved nor deleted.
                        if (mypath.exists()) {
                            File savedfile = new File(mypath.getPath() + File.separator + intruder_file.getName());
                            Utility.copyFile(intruder_file, savedfile, context);

                            // Success of the copy is judged only by the target file existing
                            // afterwards; if it is missing, the database and the list are left
                            // alone.
                            if (savedfile.exists()) {

                                IntruderSelfie hidePhotoObj = selfies.get(position);
                                Trash trash = new Trash();
                                // The original location goes into newPathUrl and the copy's
                                // location into trashPath; the app package becomes the title, the
                                // app name the display name, and the capture time is carried over.
                                trash.setNewPathUrl(hidePhotoObj.getFilePath());
                                trash.setMimeType(hidePhotoObj.getMimeType());
                                trash.setSize(hidePhotoObj.getSize());
                                trash.setMoveDate(System.currentTimeMillis());
                                trash.setTitle(hidePhotoObj.getAppPackageName());
                                trash.setDisplayName(hidePhotoObj.getAppName());
                                trash.setWhichVault(Utility.INTRUDER_VAULT);
                                trash.setTrashPath(savedfile.getPath());
                                trash.setTime(hidePhotoObj.getTime());
                                // The trash row is written before anything is deleted; an
                                // SQLException from any of these DAO calls jumps to the catch and
                                // skips the remaining deletes and the list removal.
                                databaseHelper.getTrashDao().create(trash);

                                selfieDao.delete(hidePhotoObj);
                                intruder_file.delete();

                                selfies.remove(position);
                                notifyItemRemoved(position);
                                // The full refresh rebinds every row, so each click listener,
                                // which captured its position at bind time, matches the shifted
                                // list; removing position 2 of 5 turns old positions 3 and 4 into
                                // 2 and 3.
                                notifyDataSetChanged();

                            }
                        }
                    }


                    // Checked even when nothing was moved; the cast requires the context to be an
                    // IntruderSelfieActivity.
                    if (selfies.size() == 0) {
                        ((IntruderSelfieActivity) context).updateEmptyState();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Rebinding brings the swiped-away row back into view when nothing was moved.
                notifyDataSetChanged();

            }
        });
        // Declining rebinds all rows first so the swiped row reappears, then closes the dialog.
        mBuilder.setNegativeButton(context.getResources().getString(android.R.string.no), new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        mBuilder.build().show();
    }

    /**
     * Creates a new Random on each call; nextInt(4) yields 0 to 3, so n runs from 1 to 4 and picks
     * one drawable, e.g. nextInt returning 2 gives n = 3 and the third drawable.
     */
    public Drawable randomBackground() {
        Random rand = new Random();

        int n = rand.nextInt(4) + 1;
        if (n == 1)
            return ContextCompat.getDrawable(context, 2131231104);
        else if (n == 2)
            return ContextCompat.getDrawable(context, 2131231106);
        else if (n == 3)
            return ContextCompat.getDrawable(context, 2131231108);
        else if (n == 4)
            return ContextCompat.getDrawable(context, 2131231110);
        else if (n == 5)
            return ContextCompat.getDrawable(context, 2131231112);
        else
            return ContextCompat.getDrawable(context, 2131231099);

    }

    @Override
    public IntruderSelfieSwipeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558548, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // No animation on load, an error drawable when the file cannot be decoded, and a square
        // decode of imageSize pixels.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.error(2131689476);
        requestOptions.override(imageSize, imageSize);
        Glide.with(context).load(selfies.get(position).getFilePath()).apply(requestOptions).into(holder.thumbnail);
        holder.messageText.setText("This person attempted to unlock your " + selfies.get(position).getAppName() + ".");
        // The stored time is taken as epoch milliseconds; both formatters use the device's default
        // locale and time zone, giving a year/month/day date and a 24-hour time with seconds.
        Date resultdate = new Date(selfies.get(position).getTime());

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        holder.dateText.setText(sdf1.format(resultdate));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        holder.timeText.setText(sdf.format(resultdate));
        try {

            // Looks up the attempted app by package name; if it is not installed,
            // NameNotFoundException is caught and printed and the icon view keeps what it had.
            ApplicationInfo info = packageManager.getApplicationInfo(selfies.get(position).getAppPackageName(), 0);

            info.loadIcon(packageManager);
            Drawable drawable = info.loadIcon(packageManager);

            if (drawable == null) {
                holder.appIcon.setVisibility(View.GONE);
            } else {
                holder.appIcon.setImageDrawable(drawable);

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // Each side draws its own random background, so the two sides can differ and change on
        // every rebind.
        holder.backgroundLeft.setBackground(randomBackground());
        holder.backgroundRight.setBackground(randomBackground());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the position captured at bind time; the size check avoids an
                // out-of-range get if the list shrank after binding.
                if (selfies.size() > position) {

                    Intent i = new Intent(context, IntruderSelfieDetailActivity.class);
                    i.putExtra("intruderSelfiExtra", selfies.get(position));
                    i.putExtra(Utility.EXTRA_POSITION, position);
                    // This flag tells the system the launch was not a user action, so the current
                    // activity does not get onUserLeaveHint.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(i);

                }
            }
        });
        // Positions 0, 4, 8 and so on show the ad container, and the banner is requested only when
        // the preference (default true) is on. Other rows hide the container, so a recycled ad row
        // does not keep showing it.
        if (position % 4 == 0) {
            holder.adLayout.setVisibility(View.VISIBLE);
            if (preferenceUtils.getBoolean(2131886430, true))
                adsUtil.loadBannerAd(holder.adLayout, 0, 0);
        } else {
            holder.adLayout.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, messageText, timeText;
        View backgroundLeft, backgroundRight;
        ImageView thumbnail, appIcon;
        RelativeLayout itemLayout;
        LinearLayout adLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            messageText = itemView.findViewById(R.id.tv_message);
            timeText = itemView.findViewById(R.id.tv_time);
            itemLayout = itemView.findViewById(R.id.item_layout);
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            adLayout = itemView.findViewById(R.id.ad_layout);
            backgroundLeft = itemView.findViewById(R.id.bg_left);
            backgroundRight = itemView.findViewById(R.id.bg_right);
        }
    }
}
