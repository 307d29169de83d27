/*
 * Runs when a scheduled broadcast arrives and does one of two jobs, chosen by what the extras
 * carry. If a serialized TimeLock is present, it shows a notification titled with that lock's
 * profile name. For a positive profile id it then switches the stored lock setup to that profile:
 * all profiles are deactivated and the chosen one is activated. Every application row is unlocked,
 * and then only the packages linked to that profile are relocked. If no TimeLock is present, it
 * reposts a ready-made Notification passed in the extras. Database and preference helpers are
 * rebuilt on every delivery.
 */
package com.pridedor.compass.vault.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.AppLockUserProfileApps;
import com.pridedor.compass.vault.data.ApplicationListInfo;
import com.pridedor.compass.vault.data.ApplockUserProfile;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.data.TimeLock;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra keys for the forwarding branch: notificationKey holds the Notification parcelable and
     * notificationIdKey the id it is posted under, falling back to 0 when absent.
     */
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";
    String tag = getClass().getSimpleName();
    /**
     * Assigned at the start of onReceive; unlockAllApps reads it, so it must not be called before
     * onReceive has set it.
     */
    private DatabaseHelper databaseHelper = null;
    TimeLock timeLock;
    PreferenceUtils preferenceUtils;
    int profileId;

    /**
     * Builds a notification whose title is the given text and whose body is the app name. Tapping
     * it opens MainActivity on top of its declared parent stack. It always posts with id 0, so
     * each new profile switch replaces the previous notification instead of stacking.
     */
    private void showNotification(Context context, String content){
        Intent mainIntent = new Intent( context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(mainIntent);
        PendingIntent pendingContentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel must exist before posting on API 26 and later, so its id comes from the
        // helper that creates the default channel.
        String channelId = Utility.createDefaultNotificationChannel(context);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);
        mBuilder.setContentTitle(content);
        mBuilder.setContentText(context.getString(R.string.app_name));
        mBuilder.setSmallIcon(R.drawable.ic_launcher_foreground);
        mBuilder.setContentIntent(pendingContentIntent);
        Notification notification = mBuilder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * Sets islocked to false for every row in the application table, one update per package name.
     * Any failure is printed and swallowed, so the caller continues with whatever rows were
     * already unlocked.
     */
    private void unlockAllApps(){
        try {
            List<ApplicationListInfo> applicationListInfos =
                    databaseHelper.getLockApplicationListInfosDao().queryForAll();
            for (ApplicationListInfo applicationListInfo: applicationListInfos){
                // to update
                UpdateBuilder<ApplicationListInfo, Integer> updateBuilder =
                        databaseHelper.getLockApplicationListInfosDao().updateBuilder();
                // update the value your field(s)
                updateBuilder.where().eq("package_name", applicationListInfo.getPackageName());
                updateBuilder.updateColumnValue("islocked", false);
                updateBuilder.update();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Helpers are rebuilt from the delivered context on every broadcast because receiver
        // instances are not reused between deliveries.
        databaseHelper = Utility.getDatabaseHelper(context);
        preferenceUtils = new PreferenceUtils(context);
        Bundle data = intent.getExtras();
        // Null extras mean neither branch runs and the broadcast is ignored.
        if (data != null){
            timeLock = (TimeLock) data.getSerializable("TimeLock1");

            if (timeLock != null){
                profileId = timeLock.getUserProfile().getProfileId();
                Log.i(tag, "onReceive: PROFILE_ID:" + profileId + " name: " + timeLock.getUserProfile().getProfileName());
                showNotification(context, timeLock.getUserProfile().getProfileName());
                // Ids of zero or below still get the notification above but leave the stored lock
                // state untouched.
                if (profileId > 0){
                    try {
                        // This builder has no where clause, so it clears isActivated on every
                        // profile row. Running it first guarantees that exactly one profile is
                        // active after the next update.
                        UpdateBuilder<ApplockUserProfile, Integer> deactivateAll =
                                databaseHelper.getUserProfilesDao().updateBuilder();
                        deactivateAll.updateColumnValue("isActivated", false);
                        deactivateAll.update();

                        UpdateBuilder<ApplockUserProfile, Integer> updateBuilder =
                                databaseHelper.getUserProfilesDao().updateBuilder();
                        // update the value your field(s)
                        updateBuilder.where().eq("profile_id", profileId);
                        updateBuilder.updateColumnValue("isActivated", true);
                        updateBuilder.update();

                        preferenceUtils.putBoolean(R.string.profile_id, true).apply();

                        List<AppLockUserProfileApps> userProfileApps = databaseHelper.getUserProfileAppsDao()
                                .queryBuilder().where().
                                        eq("userProfile_id", profileId)
                                .query();
                        Log.i(tag, "onClick: get updated userProfileApps->" + userProfileApps.toString());

                        // The order matters: unlocking everything first and then locking only the
                        // profile's packages leaves exactly that profile's set locked. For
                        // example, if A and B were locked and the profile lists B and C, the
                        // result is B and C locked and A unlocked.
                        unlockAllApps();

                        if (userProfileApps.size() > 0){

                            for (AppLockUserProfileApps apps: userProfileApps){
                                Log.i(tag, "onResume: Change locks");
                                // to update
                                UpdateBuilder<ApplicationListInfo, Integer> lockApp =
                                        databaseHelper.getLockApplicationListInfosDao().updateBuilder();
                                // update the value your field(s)
                                lockApp.where().eq("package_name", apps.getPackageName());
                                lockApp.updateColumnValue("islocked", true);
                                lockApp.update();
                            }

                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Forwarding branch: the extras exist but carry no TimeLock, so the intent is
                // treated as a delayed notification to post as it is.
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification;
                if (intent.getParcelableExtra(notificationKey) != null) {
                    notification = intent.getParcelableExtra(notificationKey);
                    int id = intent.getIntExtra(notificationIdKey, 0);
                    notificationManager.notify(id, notification);
                }
            }
        }
    }

}
