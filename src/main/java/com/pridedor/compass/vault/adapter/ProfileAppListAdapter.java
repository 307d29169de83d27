/*
 * Shows lockable apps grouped under category headers, each with a switch that adds its package to,
 * or removes it from, the selected list. DbLoaderClass calls loadApplications off the main thread;
 * it reads all apps from the database, marks each one locked if its package is in selectedApps,
 * and builds displayItems as each category header followed by its apps. Back on the main thread,
 * DbLoaderClass sorts, refreshes, snapshots the list and calls onFinished. Unless ads are
 * disabled, one extra ad row sits at appsStartIndex, and toDataPosition shifts later adapter
 * positions back by one to index displayItems.
 */
package com.pridedor.compass.vault.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.AppLockUserProfileApps;
import com.pridedor.compass.vault.data.ApplicationListInfo;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Dao<ApplicationListInfo, Integer> appDao;
    private PackageManager packageManager;
    private Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Headers and apps in display order; the ad row is not stored here.
     */
    private ArrayList<ApplicationListInfo> displayItems;
    private List<ApplicationListInfo> installedApps;
    private boolean selectionActive;
    private ArrayList<AppLockUserProfileApps> selectedApps;
    private OnEventListener eventListener;
    /**
     * Index in displayItems of the header named Apps; with ads on, the ad row takes this adapter
     * position.
     */
    int appsStartIndex;
    private ArrayList<ApplicationListInfo> snapshotItems;
    private ArrayList<ApplicationListInfo> categories;
    String logTag;
    private LayoutInflater inflater;
    boolean adDisabled;

    /**
     * With ads on and appsStartIndex 3, positions 0 to 3 map unchanged, though position 3 is the
     * ad row and is typed before mapping, and position 4 maps to data index 3, the Apps header.
     */
    private int toDataPosition(int position) {
        if (adDisabled) {
            return position;
        }
        if (position <= appsStartIndex) {
            return position;
        }
        return (position - 1);
    }

    /**
     * Listeners hear only real changes; setting the same value twice calls nothing.
     */
    private void setSelectionActive(boolean isActive) {
        if (selectionActive != isActive) {
            selectionActive = isActive;
            if (eventListener != null) {
                eventListener.onToggled(isActive);
            }
        }
    }

    /**
     * API 21 and up use Context.getDrawable; older versions go through ContextCompat.
     */
    private void setBackgroundRes(View view, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(context.getDrawable(drawableId));

        } else {
            view.setBackground(ContextCompat.getDrawable(context, drawableId));

        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from Jelly Bean, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the ad unless ads are disabled.
        if (adDisabled) {
            return displayItems.size();
        } else {
            return displayItems.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With ads disabled, no row is the ad.
        if (adDisabled) {
            return displayItems.get(position).isApp() ? 0 : 1;
        }
        // View types: 0 is an app row, 1 a category header, 2 the ad row.
        if (position == appsStartIndex) {
            return 2;
        }
        return displayItems.get(toDataPosition(position)).isApp() ? 0 : 1;
    }

    /**
     * Returns the live list that the switches edit, not a copy.
     */
    public ArrayList<AppLockUserProfileApps> getSelectedApplicationList() {
        return selectedApps;
    }

    public void loadApplications() {
        try {
            // Runs on the background thread of DbLoaderClass; if the query throws, the exception
            // is printed and installedApps keeps its earlier value.
            this.appDao = databaseHelper.getLockApplicationListInfosDao();
            this.installedApps = appDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (ApplicationListInfo app : installedApps) {
            // Locked flags are updated only when a selected list exists; contains compares through
            // AppLockUserProfileApps.equals.
            if (selectedApps != null) {
                new AppLockUserProfileApps(app.getPackageName());
                if (selectedApps.contains(new AppLockUserProfileApps(app.getPackageName()))) {
                    //list contains package name
                    app.setLocked(Boolean.TRUE);
                } else {
                    app.setLocked(Boolean.FALSE);
                    //list not contains package name
                }
            }
        }

        displayItems = new ArrayList<>();
        // A header is followed by every app whose priority is one less than its own, e.g. a header
        // with priority 2 collects apps with priority 1; headers keep the order of categories.
        for (ApplicationListInfo category : categories) {
            if (category.getAppName().equals("Apps")) {
                // Recorded before the header is added, so it is the header's own index.
                appsStartIndex = displayItems.size();
            }
            displayItems.add(category);
            for (ApplicationListInfo app : installedApps) {

                if (app.getPriority() == category.getPriority() - 1) {
                    displayItems.add(app);
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // An empty list binds nothing, so a row counted before loading stays blank.
        if (displayItems.size() > 0) {
            final int viewType = getItemViewType(position);
            try {
                if (viewType == 0) {
                    final ApplicationListInfo item = displayItems.get(toDataPosition(position));
                    ((AppViewHolder) holder).lockSwitch.setText(item.getAppName());
                    if (displayItems.get(toDataPosition(position)).isLocked) {
                        ((AppViewHolder) holder).lockSwitch.setChecked(true);
                    } else {
                        ((AppViewHolder) holder).lockSwitch.setChecked(false);
                    }

                    // These two names are not looked up in PackageManager; each gets a fixed
                    // drawable.
                    if (item.getPackageName().equals("setting.bluetooth") || item.getPackageName().equals("setting.wifi")) {
                        if (item.getPackageName().equals("setting.bluetooth"))
                            setBackgroundRes(((AppViewHolder) holder).appIcon, 2131230990);
                        if (item.getPackageName().equals("setting.wifi"))
                            setBackgroundRes(((AppViewHolder) holder).appIcon, 2131231096);
                    } else {
                        ApplicationInfo info = packageManager.getApplicationInfo(item.getPackageName(), 0);
                        info.loadIcon(packageManager);
                        Drawable drawable = info.loadIcon(packageManager);

                        if (drawable == null) {
                            ((AppViewHolder) holder).appIcon.setVisibility(View.GONE);
                        } else {
                            // The icon is set as the view's background, not its image drawable.
                            setBackgroundCompat(((AppViewHolder) holder).appIcon, drawable);

                        }
                    }

                    ((AppViewHolder) holder).lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                            // isPressed passes only for touches, so the setChecked calls above,
                            // which reach the listener left on a recycled view, change nothing.
                            if (compoundButton.isPressed()) {
                                if (checked) {
                                    // The contains check keeps duplicates out of selectedApps, and
                                    // isLocked is updated so a rebind shows the same state.
                                    if (!selectedApps.contains(new AppLockUserProfileApps(item.getPackageName())))
                                        selectedApps.add(new AppLockUserProfileApps(item.packageName));
                                    displayItems.get(toDataPosition(position)).isLocked = true;
                                } else {
                                    if (selectedApps.contains(new AppLockUserProfileApps(item.getPackageName())))
                                        selectedApps.remove(new AppLockUserProfileApps(item.packageName));
                                    displayItems.get(toDataPosition(position)).isLocked = false;
                                }

                            }
                        }
                    });
                } else if (viewType == 1) {
                    final ApplicationListInfo category = displayItems.get(toDataPosition(position));
                    ((CategoryViewHolder) holder).titleText.setText(category.appName);
                } else if (viewType == 2) {
                    Log.i(logTag, "Profile AppList onBindViewHolder: Adview Called");
                    // The ad row sends a default ad request to its NativeExpressAdView on every
                    // bind.
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    String android_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    android_id = Utility.hash(android_id).toUpperCase();
                    Log.v("TAG", "Device_id-->" + android_id);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    adViewHolder.adView.loadAd(adRequest);
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(2131558488, parent, false);
            return new AppViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(2131558489, parent, false);
            return new CategoryViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(2131558491, parent, false);
            return new AdViewHolder(view);
        }
        // Any other view type gets null; getItemViewType only returns 0, 1 or 2.
        return null;
    }

    /**
     * Sorting uses ApplicationListInfo's natural order from its compareTo; afterwards selection
     * mode is switched off, telling the listener only if it was on.
     */
    public void sortAndRefresh() {
        //Sort the displayed list
        Collections.sort(this.displayItems);

        this.notifyDataSetChanged();

        //unselect
        setSelectionActive(false);

    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        SwitchCompat lockSwitch;
        ImageView appIcon;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.lockSwitch = itemView.findViewById(R.id.app_switch_compact);
            this.appIcon = itemView.findViewById(R.id.image_view_icon);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.title_text_view);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdView adView;

        public AdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.adView);
        }
    }

    /**
     * Loads the data off the main thread, then sorts and snapshots it on the main thread. adapter
     * must be set before execute.
     */
    private class DbLoaderClass extends AsyncTask<Void, Void, Void> {
        /**
         * Must be assigned before execute; every callback reads the adapter through it.
         */
        ProfileAppListAdapter adapter;

        @Override
        protected Void doInBackground(Void... voids) {
            this.adapter.loadApplications();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.adapter.sortAndRefresh();
            // A shallow copy taken after sorting, so it keeps the sorted order while sharing the
            // item objects with displayItems.
            adapter.snapshotItems = new ArrayList<>(adapter.displayItems);
            if (adapter.eventListener != null) {
                adapter.eventListener.onFinished();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (adapter.eventListener != null) {
                adapter.eventListener.onStarted();
            }
        }
    }
}
