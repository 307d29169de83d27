/*
 * Builds the first-run list of apps that can be locked, backed by an ORMLite table of
 * ApplicationListInfo rows, and lets the user toggle each row's lock flag. DbLoaderClass does the
 * work off the main thread: it may restore a backup database file, makes sure the profile and
 * time-lock tables exist, seeds default profiles once, then calls loadApplicationList. That method
 * drops rows for uninstalled apps, adds preset packages to items as locked, and records every
 * other launcher app as unlocked. items drives the RecyclerView, savedItems mirrors the table, and
 * each checkbox writes straight to the islocked column.
 */
package com.pridedor.compass.vault.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.AppLockUserProfileApps;
import com.pridedor.compass.vault.data.ApplicationListInfo;
import com.pridedor.compass.vault.data.ApplockUserProfile;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.TimeLock;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitialApplicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Rows shown in the list; only addInstalledApplications adds to it, so launcher apps recorded
     * later in loadApplicationList are stored but not displayed.
     */
    private ArrayList<ApplicationListInfo> items;
    /**
     * Copy of every row in the lock table, reloaded in loadApplicationList and checked with
     * contains before a package is inserted.
     */
    private ArrayList<ApplicationListInfo> savedItems;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * Package lists read in addInstalledApplications; membership decides whether an installed app
     * is preset as locked and which final constructor value (5, 5, 3 or 1) it gets.
     */
    List<String> systemPackages;
    List<String> defaultLockedPackages;
    List<String> recommendedPackages;
    List<String> suggestedPackages;

    private DatabaseHelper databaseHelper;
    Dao<ApplicationListInfo, Integer> lockInfoDao;
    ConnectionSource connectionSource;
    Dao<ApplockUserProfile, Integer> userProfileDao;
    Dao<AppLockUserProfileApps, Integer> userProfileAppsDao;

    /**
     * Optional listener told when loading starts and ends; if it is null the loader skips both
     * callbacks.
     */
    private OnEventListener eventListener;


    /**
     * Runs the whole load on a background thread, with onPreExecute and onPostExecute on the main
     * thread around it. Its adapter field must point at the owning adapter before execute, because
     * every step goes through it.
     */
    private class DbLoaderClass extends AsyncTask<Void, Void, Void> {

        InitialApplicationListAdapter adapter;

        @Override
        protected Void doInBackground(Void... voids) {


            try {
                File sd = Environment.getExternalStorageDirectory();

                // Restore step: when external storage is writable and calculatorVault.db exists,
                // the backup file under .CompassVaultLock is copied over it and key_db_copy is set
                // true. Any failure, such as a missing backup file, is caught below, so loading
                // carries on with the current database.
                if (sd.canWrite()) {
                    String currentDBPath = adapter.context.getDatabasePath("calculatorVault.db").getAbsolutePath();
                    String backupDBPath = sd + "/.CompassVaultLock/" + "compassVaultLockbackup.db";
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(backupDBPath);

                    if (currentDB.exists()) {
                        FileChannel src = new FileInputStream(backupDB).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        // transferFrom writes from offset 0 for src.size() bytes, and
                        // FileOutputStream truncated the target on open, so the database becomes
                        // an exact copy of the backup.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                        PreferenceUtils preferenceUtils = new PreferenceUtils(adapter.context);
                        preferenceUtils.put(R.string.key_db_copy, true).apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                adapter.connectionSource = adapter.databaseHelper.getConnectionSource();
                // Tables are created only when absent, so repeated loads keep existing profiles
                // and time locks.
                TableUtils.createTableIfNotExists(adapter.connectionSource, ApplockUserProfile.class);
                TableUtils.createTableIfNotExists(adapter.connectionSource, AppLockUserProfileApps.class);
                TableUtils.createTableIfNotExists(adapter.connectionSource, TimeLock.class);

                QueryBuilder<ApplockUserProfile, Integer> unlockAllQuery = adapter.databaseHelper.getUserProfilesDao().queryBuilder();
                unlockAllQuery.where().eq("profileName", "Unlock All");
                List<ApplockUserProfile> allProfiles = unlockAllQuery.query();

                // An existing "Unlock All" profile shows the defaults were already seeded, so
                // insertDefaultProfiles runs only when none is found.
                if (allProfiles == null || allProfiles.size() == 0) {
                    adapter.insertDefaultProfiles();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }


            // Runs even if the table step failed, since that failure is only logged.
            adapter.loadApplicationList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (adapter.eventListener != null) {
                adapter.eventListener.onFinished();
            }
            // Runs after onFinished and rebinds every row from items.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (adapter.eventListener != null) {
                adapter.eventListener.onStarted();
            }
        }
    }

    /**
     * Holds one row: a checkbox carrying the app name and lock state, and an image view for the
     * icon.
     */
    public class DefaultAppListViewHolder extends RecyclerView.ViewHolder {

        CheckBox lockCheckBox;
        ImageView appIcon;

        public DefaultAppListViewHolder(View view) {
            super(view);

            lockCheckBox = view.findViewById(R.id.lockCheckbox);
            appIcon = view.findViewById(R.id.iv_app_icon);
        }
    }




    /**
     * Walks every installed application and, for packages in the preset lists, builds a locked
     * ApplicationListInfo and adds it to items. A package already in this.savedItems has its
     * islocked column set true in place; any other is inserted into the table and added to the
     * savedItems argument. The checks run in order and each match replaces info, so the last list
     * wins: a package in both defaultLockedPackages and suggestedPackages ends with the value 1,
     * not 5.
     */
    private void addInstalledApplications(ArrayList<ApplicationListInfo> savedItems) {

        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
        String versionName = null, packageName = null;
        int versionCode = 0;
        ApplicationListInfo info = null;

        for (int packageCounter = 0; packageCounter < installedApps.size(); packageCounter++) {

            try {
                ApplicationInfo packageInfo = (installedApps.get(packageCounter));
                packageName = packageInfo.packageName;

                PackageInfo mPackageInfo;
                try {
                    mPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    versionCode = mPackageInfo.versionCode;
                    versionName = mPackageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (systemPackages.contains(packageName)) {
                    lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
                    // System packages take the generic system string as their name instead of
                    // their own label.
                    info = new ApplicationListInfo(packageName, context.getString(R.string.system), true, String.valueOf(versionCode), versionName, 5);
                }
                if (defaultLockedPackages.contains(packageName)) {
                    lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
                    info = new ApplicationListInfo(packageName, packageInfo.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 5);
                }
                if (recommendedPackages.contains(packageName)) {
                    lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
                    info = new ApplicationListInfo(packageName, packageInfo.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 3);
                }
                if (suggestedPackages.contains(packageName)) {
                    lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
                    info = new ApplicationListInfo(packageName, packageInfo.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 1);
                }

                // info stays null for packages in none of the lists, so those are skipped.
                if(info != null) {

                    // Both contains and indexOf rely on ApplicationListInfo.equals; the matching
                    // saved row's packageName selects the rows to update.
                    if (this.savedItems.contains(info)) {
                        UpdateBuilder<ApplicationListInfo, Integer> db = databaseHelper.getLockApplicationListInfosDao().updateBuilder();

                        db.where()
                                .eq("package_name", this.savedItems.get(this.savedItems.indexOf(info)).packageName);
                        db.updateColumnValue("islocked", true);
                        db.update();
                        items.add(info);
                    } else {
                        savedItems.add(info);
                        lockInfoDao.create(info);
                        items.add(info);
                    }
                    // Cleared so the next package cannot reuse this object when it matches no
                    // list.
                    info = null;
                }
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the "Unlock All" and "Guest" profiles, both with false as the second constructor
     * value, and links Guest to each installed package from the fixed list below. Any exception
     * stops the seeding where it is and is only logged, so a failure after the first create leaves
     * "Unlock All" in place and later loads will not retry.
     */
    private void insertDefaultProfiles() {
        try {

            userProfileDao = databaseHelper.getUserProfilesDao();
            userProfileAppsDao = databaseHelper.getUserProfileAppsDao();

            ApplockUserProfile newProfile = new ApplockUserProfile("Unlock All", false);
            userProfileDao.create(newProfile);

            ApplockUserProfile guestProfile = new ApplockUserProfile("Guest", false);
            userProfileDao.create(guestProfile);

            List<String> apps = Arrays.asList(
                    "com.android.vending",
                    "com.android.ic_setting",
                    "com.android.settings",
                    "com.facebook.orca",
                    "com.facebook.katana",
                    "com.facebook.android",
                    "com.google.android.gm",
                    "com.whatsapp",
                    "com.google.android.youtube",
                    "com.instagram.android",
                    "com.snapchat.android",
                    "com.facebook.lite",
                    "com.google.android.apps.plus",
                    "com.android.chrome",
                    "com.twitter.android");

            // Packages that are not installed are skipped, and isPackageInstalled logs a stack
            // trace for each one.
            for (String app : apps) {
                if (isPackageInstalled(app)) {
                    AppLockUserProfileApps userProfileApps = new AppLockUserProfileApps();
                    userProfileApps.userProfile = guestProfile;
                    userProfileApps.setPackageName(app);
                    userProfileAppsDao.create(userProfileApps);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the PackageManager knows the package; NameNotFoundException is the only
     * not-installed signal, and GET_ACTIVITIES only widens what is fetched.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setViewBackground(View view, Drawable background) {
        // setBackground exists only from JELLY_BEAN (API 16), so older devices use the deprecated
        // setBackgroundDrawable; the annotations silence the matching lint checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Brings the lock table in line with the device: deletes rows for packages no longer
     * installed, reloads savedItems, fills items with the preset locked apps, then inserts an
     * unlocked row for each launcher package not yet stored. Any unexpected exception stops the
     * rest and is only logged.
     */
    public void loadApplicationList() {

        try {

            ApplicationListInfo tempItem = null;

            lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
            savedItems = (ArrayList<ApplicationListInfo>) lockInfoDao.queryForAll();

            // Remove saved entries for apps that are no longer installed
            for (ApplicationListInfo app : savedItems) {
                if (!isPackageInstalled(app.getPackageName())) {
                    try {
                        DeleteBuilder<ApplicationListInfo, Integer> db = databaseHelper.getLockApplicationListInfosDao().deleteBuilder();
                        db.where().eq("package_name", app.getPackageName());
                        PreparedDelete<ApplicationListInfo> statement = db.prepare();
                        lockInfoDao.delete(statement);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reloaded so addInstalledApplications and the launcher pass below compare against
            // rows that still exist.
            savedItems = (ArrayList<ApplicationListInfo>) lockInfoDao.queryForAll();
            Log.v("TAG", "Size-->" + savedItems.size());

            addInstalledApplications(savedItems);

            Intent startupIntent = new Intent(Intent.ACTION_MAIN);
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Matches every activity with a launcher entry, so a package with several such
            // activities appears several times.
            List<ResolveInfo> mActivities = packageManager.queryIntentActivities(startupIntent, 0);
            String versionName = null;
            int versionCode = 0;

            for (ResolveInfo ri : mActivities) {

                // Skips this app itself and, because this is a substring test, any package whose
                // name contains its package name.
                if (!ri.activityInfo.packageName.contains(context.getPackageName())) {
                    try {
                        lockInfoDao = databaseHelper.getLockApplicationListInfosDao();
                        PackageInfo mPackageInfo;
                        try {
                            mPackageInfo = context.getPackageManager().getPackageInfo(ri.activityInfo.packageName, 0);
                            versionCode = mPackageInfo.versionCode;
                            versionName = mPackageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Launcher apps are stored unlocked with the final value 1; contains keeps
                        // a package already in savedItems, including one added earlier in this
                        // loop, from being inserted twice, as far as equals matches them.
                        tempItem = new ApplicationListInfo(ri.activityInfo.packageName, ri.loadLabel(packageManager).toString(), false, String.valueOf(versionCode), versionName, 1);
                        if (!savedItems.contains(tempItem)) {
                            savedItems.add(tempItem);
                            lockInfoDao.create(tempItem);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ApplicationListInfo data = items.get(position);

        DefaultAppListViewHolder lockAppListViewHolder = (DefaultAppListViewHolder) holder;

        lockAppListViewHolder.lockCheckBox.setText(data.getAppName());
        if (items.get(position).isLocked) {
            lockAppListViewHolder.lockCheckBox.setChecked(true);
        } else {
            lockAppListViewHolder.lockCheckBox.setChecked(false);
        }
        ApplicationInfo ai = null;

        try {
            ai = packageManager.getApplicationInfo(data.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The icon is set as the view's background, not its image; an app that cannot be found or
        // has no icon hides the icon view instead.
        Drawable icon = null;
        if (ai != null) {
            ai.loadIcon(packageManager);
            icon = ai.loadIcon(packageManager);
        }
        if (icon == null) {
            lockAppListViewHolder.appIcon.setVisibility(View.GONE);
        } else {
            setViewBackground(lockAppListViewHolder.appIcon, icon);
        }

        // The listener captures this bind's position and updates the in-memory flag and the
        // islocked column together, matched by package_name so every row for that package changes.
        lockAppListViewHolder.lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                // A recycled holder still carries the listener from its previous bind, so the
                // setChecked call above can fire it with an old position; this check means only a
                // real tap writes to the database.
                if (compoundButton.isPressed()) {

                    if (isChecked) {
                        try {

                            ApplicationListInfo info = items.get(position);
                            info.isLocked = true;

                            UpdateBuilder<ApplicationListInfo, Integer> db = databaseHelper.getLockApplicationListInfosDao().updateBuilder();
                            db.where().eq("package_name", items.get(position).packageName);
                            db.updateColumnValue("islocked", true);
                            db.update();

                            Log.v("TAG", "Locked-->" + items.get(position).packageName);

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ApplicationListInfo info = items.get(position);
                        info.isLocked = false;
                        try {
                            UpdateBuilder<ApplicationListInfo, Integer> db = databaseHelper.getLockApplicationListInfosDao().updateBuilder();
                            db.where().eq("package_name", items.get(position).packageName);
                            db.updateColumnValue("islocked", false);
                            db.update();

                            Log.v("TAG", "UnLocked-->" + items.get(position).packageName);

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Every row uses list_item_applock_app_data with DefaultAppListViewHolder, which the cast in
     * onBindViewHolder depends on; inflater must already be set.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.list_item_applock_app_data, viewGroup, false);
        return new InitialApplicationListAdapter.DefaultAppListViewHolder(view);
    }


}
