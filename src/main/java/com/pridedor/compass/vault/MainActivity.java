/*
 * Runs the app's home screen: it keeps entry behind a stored password and security question, shows
 * the home fragment, and ties together remote ad settings, launch counting, one-time prompts and
 * exit handling. onCreate builds the views, counts launches, and starts the remote-config,
 * push-token, version-report and in-app-update work. onResume then chooses between sending the
 * user to setup, showing the PIN lock, or offering a backup restore, using the static
 * Utility.isFirstTime flag that onDestroy clears. Leaving is tightly controlled: onPause,
 * onUserLeaveHint and the back-press path through showAdAndExit all end the task, unless a
 * permission request, an exit ad, a sticky MessageEvent or a suspension flag says otherwise.
 * RestoreBackupTask copies an external backup over the live database and relaunches this activity
 * marked as password-validated.
 */
package com.pridedor.compass.vault;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridedor.compass.vault.data.ApplicationListInfo;
import com.pridedor.compass.vault.data.DatabaseHelper;
import com.pridedor.compass.vault.fcm.DeepLinkFunction;
import com.pridedor.compass.vault.model.UserEntry;
import com.pridedor.compass.vault.pinlock.EasyLock;
import com.pridedor.compass.vault.receiver.AlarmReceiver;
import com.pridedor.compass.vault.utils.LocaleHelper;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.pridedor.compass.vault.utils.inappUpdater.InAppUpdateManager;
import com.pridedor.compass.vault.utils.inappUpdater.InAppUpdateStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.fenlavia.adsload.model.App_update;
import com.fenlavia.adsload.model.Facebook_ad;
import com.fenlavia.adsload.model.Google_admob;
import com.fenlavia.adsload.model.MessageEvent;
import com.fenlavia.adsload.model.MoPub_ad;
import com.fenlavia.adsload.model.StartApp_ad;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements InAppUpdateManager.InAppUpdateHandler {
    /**
     * Mirrors the remote-config key app_lock_enable. getAdsSetup overwrites it after each
     * successful fetch, so until a fetch completes it keeps its initial true.
     */
    public static boolean isAppLockEnabled = true;
    /**
     * Static flag read by onPause: while it is true, pausing this activity does not finish the
     * task.
     */
    public static boolean isAppLockSuspended;
    Toolbar toolbar;
    String appVersionName;
    /**
     * Assigned in the permission branch of onResume, just before the locked-app count query that
     * uses it.
     */
    Dao<ApplicationListInfo, Integer> applicationListDao;
    PreferenceUtils preferenceUtils;
    com.fenlavia.adsload.PreferenceUtils adsPreferenceUtils;
    /**
     * Set when a permission request is sent and at the end of the PIN branch of onResume. While it
     * is still false, onUserLeaveHint ends the process outright.
     */
    Boolean isOpenSettingRequested = Boolean.FALSE;
    AlertDialog alertDialog;
    /**
     * Lets onUserLeaveHint end the process even after isOpenSettingRequested is set, but only
     * while App.adLoaded shows that no exit ad is running.
     */
    boolean isUserLeaveAllowed = false;
    MoPubAdsUtil moPubAdsUtil;
    private CharSequence title;
    private LinearLayout loadingLayout;
    private FrameLayout fragmentContainer;
    private InAppUpdateManager inAppUpdateManager;
    private DatabaseHelper databaseHelper = null;
    /**
     * Filled in by showBackupRestoreDialog for its existence check. RestoreBackupTask builds the
     * backup path again itself rather than reading these fields.
     */
    File backupFile;
    String backupFilePath;
    TextView titleText;
    ImageView backButton;

    /**
     * Set by the sticky MessageEvent subscriber and cleared at each onResume. While it is true,
     * onUserLeaveHint leaves the process running.
     */
    boolean hasMessageEvent = false;

    /**
     * Needs initToolbar to have installed the toolbar with setSupportActionBar first. Before that,
     * getSupportActionBar returns null and this call throws.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sends the push token to Firestore. A token cached in prefs is reused, so the instance-ID
     * request runs only when no token has been stored yet.
     */
    private void retrieveFcmToken() {
        if (prefs.getString(R.string.preference_app_fcm_token) != null) {
            saveTokenToFirestore(prefs.getString(R.string.preference_app_fcm_token));

        } else {
            try {
                // The token arrives asynchronously. It is cached before the upload, so the next
                // launch takes the cached branch whatever happens to this upload.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        new PreferenceUtils(MainActivity.this).putString(R.string.preference_app_fcm_token, token).apply();
                        saveTokenToFirestore(token);

                    }
                });

            } catch (Exception e) {
                // Only exceptions thrown synchronously while starting the request reach this
                // block; the asynchronous result is handled only by the success listener.
                Log.e("FCM", "FCM: Not Generated");
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds the notification that asks the user to lock an app.
     */
    private Notification buildLockNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // The task stack places MainActivity's declared parent activities beneath it, so opening
        // the notification gives a normal back stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time the notification is built.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(this.getString(R.string.app_name));
        builder.setContentText("No app is locked.Do you want to lock app?");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        // From Android O a notification needs a channel, so the channel id returned by
        // Utility.createDefaultNotificationChannel is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Utility.createDefaultNotificationChannel(this));
        }
        return builder.build();
    }

    /**
     * Offers uninstall protection once. Either button writes "done" to the preference, so a
     * non-null value means the prompt was already answered. onCreate calls this only when the
     * launch count is above six.
     */
    private void showUninstallProtectionDialog() {
        try {

            if (preferenceUtils.getString(R.string.preference_uninstall_protect_dialog_shown) == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.setAnimation("5508-protect-your-data.json");
                builder.setTitle("Be Secure with extra security!");
                builder.setMessage("Protect your Calculator App for being uninstall");
                // Not cancelable, so the dialog can only be closed through one of the two buttons,
                // and each of them records the answer.
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent newIntent = new Intent(MainActivity.this, UninstallProtectionActivity.class);
                        // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this
                        // activity as the new screen opens; otherwise that callback could end the
                        // process.
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(newIntent);

                        preferenceUtils.putString(R.string.preference_uninstall_protect_dialog_shown, "done").apply();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        preferenceUtils.putString(R.string.preference_uninstall_protect_dialog_shown, "done").apply();
                        dialogInterface.dismiss();
                    }
                });
                AbstractDialog materialDialog = builder.build();
                materialDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has AlarmReceiver post the given notification under id 1 once a day. The same request code
     * and intent target are used each time, so a new call replaces the earlier alarm rather than
     * adding a second one.
     */
    private void scheduleNotificationAlarm(Notification notification) {
        Intent notificationIntent = new Intent(this, AlarmReceiver.class);
        notificationIntent.putExtra(AlarmReceiver.notificationIdKey, 1);
        notificationIntent.putExtra(AlarmReceiver.notificationKey, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar firingCal= Calendar.getInstance();
        // Only the hour changes, so the first trigger is 15:00 plus the current minutes and
        // seconds, today. If that moment has already passed, AlarmManager fires at once and then
        // repeats every INTERVAL_DAY.
        firingCal.set(Calendar.HOUR_OF_DAY, 15);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Writes a one-entry map of user ID to token into the android_token collection. add() creates
     * a new auto-ID document on every call. Nothing is written when no user JSON is stored in
     * prefs, because Gson then returns null.
     */
    private void saveTokenToFirestore(String token) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        final Map<String, Object> fcm_token = new HashMap<>();
        Gson gson = new Gson();
        String savedUser = prefs.getString(R.string.preference_firebase_user);
        UserEntry currentUserEntry = gson.fromJson(savedUser, UserEntry.class);

        if (currentUserEntry != null) {
            fcm_token.put(currentUserEntry.getUserID(), token);
            firestore.collection("android_token")
                    .add(fcm_token)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Log.d(logTag, "DocumentSnapshot added with ID: " + documentReference.getId());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(logTag, "Error adding document", e);
                        }
                    });

        }


    }

    /**
     * Binds the custom toolbar views. setSupportActionBar on the last line installs the action
     * bar, so this must run before setTitle or any getSupportActionBar call.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.titleTextToolbar);
        titleText.setText(R.string.app_name);
        backButton = (ImageView) findViewById(R.id.backImageView_toolbar);
        backButton.setVisibility(View.GONE);
        /// back button hide for start screen
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    /**
     * Reports a version change to the user's document in the users collection. The report is sent
     * only when a version code was stored before, the network is up, and the installed code
     * differs. For example, stored "12" with installed 13 sends app_version, app_version_code
     * "13", the SDK level and today's date. When nothing is stored yet or the network is down, the
     * installed code is simply stored instead.
     */
    void updateAppVersionInfo() {

        if (preferenceUtils.getString(R.string.preference_app_version_code) != null && Utility.isNetworkAvailable(this)) {
            String appVersionCode = preferenceUtils.getString(R.string.preference_app_version_code);
            try {
                String newVersionCode = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
                if (!appVersionCode.equalsIgnoreCase(newVersionCode)) {
                    Map<String, Object> versionItem = new HashMap<>();
                    // appVersionName is read in onCreate before this method is called, so it is
                    // null here only if that package lookup failed.
                    versionItem.put("app_version", appVersionName);
                    versionItem.put("app_version_code", newVersionCode);
                    versionItem.put("android_version", Build.VERSION.SDK_INT);
                    Date date = Calendar.getInstance().getTime();
                    // Formats the date as day-month-year in the device's default locale and time
                    // zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String currentDate = simpleDateFormat.format(date);
                    versionItem.put("appUpdateDate", currentDate);
                    Gson gson = new Gson();
                    UserEntry loginUser = gson.fromJson(prefs.getString(R.string.preference_firebase_user), UserEntry.class);
                    FirebaseFirestore database = FirebaseFirestore.getInstance();
                    // Firestore's update() changes fields only on a document that already exists.
                    // With no stored user, the report is skipped entirely.
                    if (loginUser != null)
                    database.collection("users").document(loginUser.getUserID()).update(versionItem).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("TAG", "Updated the ID");

                        }
                    });


                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String newVersionCode = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
                preferenceUtils.putString(R.string.preference_app_version_code, newVersionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers once to restore the external database backup. It runs only when read-storage
     * permission is granted, the prompt has not been answered yet, and the backup file exists.
     * Either button marks the prompt as shown, so every later call does nothing visible.
     */
    public void showBackupRestoreDialog() {
        try {
            Log.e(logTag, "dbBackupAlert:Called ===>");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // Opening a readable database through the helper makes sure the app database file
                // exists. RestoreBackupTask copies only over an existing file.
                Utility.getDatabaseHelper(this).getReadableDatabase();
                backupFilePath = Environment.getExternalStorageDirectory() + File.separator + "/.CompassPridedorLock/" + "compassPridedorLockbackup.db";
                backupFile = new File(backupFilePath);
                if (!prefs.getBoolean(R.string.preference_restore_backup_dailog_shown, false) && backupFile.exists()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.setTitle("Backup Found !");
                    builder.setMessage("Do you want to restore backup files ?");
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(android.R.string.yes), new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            // The flag is saved before the restore starts, so when the restored
                            // activity reaches this method again it does not show the dialog a
                            // second time.
                            new PreferenceUtils(MainActivity.this).putBoolean(R.string.preference_restore_backup_dailog_shown, true).apply();
                            new RestoreBackupTask().execute();


                        }
                    });
                    builder.setNegativeButton(getResources().getString(android.R.string.no), new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new PreferenceUtils(MainActivity.this).putBoolean(R.string.preference_restore_backup_dailog_shown, true).apply();
                            dialogInterface.dismiss();
                        }
                    });

                    AbstractDialog dialog = builder.build();
                    dialog.show();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects the storage-write and camera permissions that are not yet granted and requests them
     * with request code 1. Before Android M, or when context is null, the list stays empty and
     * nothing is requested. Setting isOpenSettingRequested first means onUserLeaveHint skips its
     * unconditional exit branch from then on.
     */
    public void requestStoragePermissions(Context context) {

        Log.e(logTag, "hasPermissions: Called");
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null) {
                for (String permission : permissions) {
                    // Permission state is checked on this activity, not on the context that was
                    // passed in, which is only tested for null.
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permission);
                    }
                }
            }
        }

        if (permissionsToRequest.size() > 0) {

            String[] permissionsGiven = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            isOpenSettingRequested = true;
            Utility.launchingExternalApp = Boolean.TRUE;
            ActivityCompat.requestPermissions(this, permissionsGiven, 1);
        }
    }
    /**
     * Caches the database helper used later by onResume and RestoreBackupTask, and the loading
     * layout and fragment container that showAdAndExit switches between.
     */
    public void initViews(){
        databaseHelper = Utility.getDatabaseHelper(this);

        LinearLayout toplayout = (LinearLayout) findViewById(R.id.upper);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        fragmentContainer = findViewById(R.id.container);
        ScrollView view = (ScrollView) findViewById(R.id.scrollMainActivity);
        String referral_id = UUID.randomUUID().toString();
        if (referral_id != null) {
            // store a short random referral id once
            if (adsPreferenceUtils.getString("referral_id") == null) {
                adsPreferenceUtils.putString("referral_id", referral_id.substring(0, 8)).apply();

            }
        }
    }

    /**
     * Asks for a store rating. Rate now records the flag that stops onCreate from scheduling this
     * dialog again, opens the store listing and closes the whole task. Rate later only dismisses
     * the dialog, so it comes back on every later launch past twenty.
     */
    public void showRateUsDialog() {
        try {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.rate_us));
            builder.setAnimation("rate_us_1.json");
            builder.setMessage(getResources().getString(R.string.rate_us_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.rate_now), new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    preferenceUtils.putBoolean(R.string.preference_play_store_rate_us_done, true);
                    preferenceUtils.apply();
                    // The market: scheme targets the store app. If no activity handles it, the
                    // catch falls back to the web listing URL.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + this.getClass().getPackage().getName())));
                    }
                    finishAffinity();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.rate_later), new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AbstractDialog dialog = builder.build();
            // Places the animation view in a fixed 1000 by 300 pixel box, centred horizontally.
            // build() must come first because the animation view belongs to the built dialog.
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    1000, 300);
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dialog.getAnimationView().setLayoutParams(layout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Exit path for back presses. App.adLoaded is raised first, so onUserLeaveHint's second branch
     * will not kill the process while an ad is in front. With no ready ad, the loading layout
     * replaces the fragment and the task finishes 2500 ms later. With an interstitial, the task
     * finishes after the ad is clicked or closed.
     */
    public void showAdAndExit() {
        App.adLoaded = true;
        Object adObj = moPubAdsUtil.showReadyAd();
        if (adObj == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // Cleared before finishing, so a stale ad flag does not hold back a later
                        // onUserLeaveHint.
                        App.adLoaded = false;
                        finishAffinity();

                    } catch (NullPointerException e) {
                        try {
                            e.printStackTrace();
                            finish();
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                }
            }, 2500);

        } else if (adObj instanceof InterstitialAd) {
            // Interstitial case: the screen switches to the loading layout, and finishing the task
            // is left to the listener below.
            loadingLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            InterstitialAd ad = (InterstitialAd) adObj;
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }


                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // The posted runnable runs after 2000 ms and then sleeps 500 ms on the main
                    // thread, so the task finishes about 2.5 s after the click.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                finishAffinity();

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }, 2000);


                }


                @Override
                public void onAdClosed() {
                    // Same pattern as the click: a 2000 ms delay plus a 400 ms sleep, so the task
                    // finishes about 2.4 s after the ad closes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                finishAffinity();

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }, 2000);


                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true when it undid a fragment transaction. Only a back
        // press on the base HomeFragment leads to the exit-ad path.
        if (getSupportFragmentManager().popBackStackImmediate()) return;
        showAdAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(logTag, "onCreate: Called===>");
        // Window features must be requested before content is set. The locale is applied before
        // super.onCreate so that the layout and strings inflated next use the saved language.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String lang = LocaleHelper.getLanguage(this);
        LocaleHelper.setLocale(this, lang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferenceUtils = new PreferenceUtils(this);

        adsPreferenceUtils = new com.fenlavia.adsload.PreferenceUtils(this);
        moPubAdsUtil = new MoPubAdsUtil(this);
        moPubAdsUtil.loadInterstitialAd(0); // the exit shows it (showAdAndExit)

        // initToolbar must run before any setTitle call. initViews must run before onResume, which
        // uses databaseHelper and the loading views.
        initToolbar();

        initViews();


        // Starts the remote-config fetch. Its results arrive asynchronously and affect only the
        // ads preferences, the static isAppLockEnabled and the update dialog.
        getAdsSetup();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.material_blue_grey_800));
        }


        Bundle bundle = new Bundle();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is added under its class name as a tag. On every recreation this runs again
        // and swaps in a fresh HomeFragment.
        transaction.replace(R.id.container, HomeFragment.newInstance(bundle), HomeFragment.class.getSimpleName());
        transaction.commit();


        try {
            // appVersionName must be read here, before updateAppVersionInfo runs at the end of
            // onCreate.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The launch count is kept as a string. A missing value starts it at "1"; otherwise it
            // is parsed and incremented, so "6" becomes "7". A non-numeric value throws inside
            // this try and is left unchanged.
            if (preferenceUtils.getString(R.string.preference_app_open_count_default) != null) {
                // Store Count
                int launchCount = Integer.parseInt(preferenceUtils.getString(R.string.preference_app_open_count_default));
                launchCount++;
                preferenceUtils.putString(R.string.preference_app_open_count_default, String.valueOf(launchCount)).apply();
            } else {
                preferenceUtils.putString(R.string.preference_app_open_count_default, "1").apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The result of this read is ignored; it only checks whether a stored is_exit_ad_enable
        // has a type other than boolean. In that case getBoolean throws ClassCastException and the
        // key is overwritten with null.
        if (prefs.getBoolean(R.string.is_admob_ad_enable, true)) {
            try {
                prefs.getBoolean(R.string.is_exit_ad_enable, false);
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                prefs.putString(R.string.is_exit_ad_enable, null).apply();
            }
        }
        try {
            // A non-empty deepLink extra is parsed into a map by Utility.parseDeepLink and handed
            // to DeepLinkFunction's constructor together with this activity. The instance is not
            // kept, and any failure is logged and ignored.
            if (getIntent().getStringExtra("deepLink") != null && !getIntent().getStringExtra("deepLink").isEmpty()) {
                HashMap<String, String> link = Utility.parseDeepLink(Uri.parse(getIntent().getStringExtra("deepLink")));
                DeepLinkFunction deepLinkFunction = new DeepLinkFunction(link, this);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        ///// Uninstall protection setting init
        int app_launch_count = 0;
        if (preferenceUtils.getString(R.string.preference_app_open_count_default) != null) {
            app_launch_count = Integer.parseInt(preferenceUtils.getString(R.string.preference_app_open_count_default));
        }
        Log.d(logTag, "onCreate: ==>" + app_launch_count);
        // Uses the count written above: from the seventh launch on (greater than six), the
        // uninstall-protection prompt is considered. That prompt itself appears only once.
        if (preferenceUtils.getString(R.string.preference_app_open_count_default) != null && Integer.parseInt(preferenceUtils.getString(R.string.preference_app_open_count_default)) > 6) {
            showUninstallProtectionDialog();
        }

        /////// FCM Token section
        retrieveFcmToken();

        // Rating prompt: shown when the app is not yet rated and has more than 20 launches, so
        // from the 21st onCreate. It is posted 5000 ms later, after onResume has already run.
        if (!preferenceUtils.getBoolean(R.string.preference_play_store_rate_us_done, false) && preferenceUtils.getString(R.string.preference_app_open_count_default) != null && Integer.parseInt(preferenceUtils.getString(R.string.preference_app_open_count_default)) > 20) {

            /**
             * If not rated yet and the app was opened more than 20 times, show the Rate Us dialog.
             * */
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateUsDialog();
                }
            }, 5000);

        }


        // Both run last. updateAppVersionInfo needs appVersionName from above, and initInAppUpdate
        // registers this activity as the update handler.
        updateAppVersionInfo();
        initInAppUpdate();

    }

    @Override
    protected void onDestroy() {
        // Clearing Utility.isFirstTime makes the next onResume of a new instance take the PIN
        // branch, which asks for the password.
        Log.e(logTag, "onDestroy:  Called");
        Utility.isFirstTime = false; // check app isFirstTime call
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // finishAffinity runs before super.onPause. It closes this activity and those below it in
        // the task, unless Utility.shouldStayOpen or isAppLockSuspended allows them to stay.
        if (!Utility.shouldStayOpen(this) && !isAppLockSuspended) {
            finishAffinity();
        }
        super.onPause();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.e(logTag, "onResume: Called===>");

        super.onResume();
        // Cleared on each resume; it becomes true again only when EventBus delivers a MessageEvent
        // to onEvent.
        hasMessageEvent = false;
        preferenceUtils = new PreferenceUtils(this);
        adsPreferenceUtils = new com.fenlavia.adsload.PreferenceUtils(this);
        // RestoreBackupTask sets Password_match to true on the intent it launches. When the PIN
        // branch below runs, true skips the PIN check.
        boolean isPasswordValidated = getIntent().getBooleanExtra("Password_match", false);
        // Order of checks: with no app password the user goes to SplashActivity, and with no
        // recovery question to SetupSecurityQuestionActivity. The lock logic runs only when both
        // are set, and finish() keeps this activity off the back stack in the two redirect cases.
        if (TextUtils.isEmpty(preferenceUtils.getString(R.string.pref_user_app_password))) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (TextUtils.isEmpty(preferenceUtils.getString(R.string.preference_recover_password_security_question))) {
            Intent securityToResetPass = new Intent(this, SetupSecurityQuestionActivity.class);
            securityToResetPass.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            securityToResetPass.putExtra("ACTION", "ACTION_SET_SECURITY_QUESTION");
            startActivity(securityToResetPass);
            finish();
        } else {
            /**
             * On the first call request permissions and check for locked apps,
             * otherwise show the EasyLock screen.
             */
            Bundle bundle = getIntent().getExtras();
            // true takes the permission-and-locked-app-count branch. false, as after onDestroy,
            // takes the PIN branch, which sets the flag back to true at its end.
            if (Utility.isFirstTime) {
                Log.e(logTag, "onResume: 'FirstTime Called True");


                if (getIntent() != null) {
                    isUserLeaveAllowed = true;
                }
                requestStoragePermissions(this);
                try {
                    applicationListDao = databaseHelper.getLockApplicationListInfosDao();
                    QueryBuilder<ApplicationListInfo, Integer> queryBuilder = applicationListDao.queryBuilder();
                    // setCountOf turns the query into a row count of entries whose islocked column
                    // is true. A count of zero schedules the daily reminder notification.
                    queryBuilder.setCountOf(true);
                    queryBuilder.setWhere(queryBuilder.where().eq("islocked", true));
                    Long appCount = applicationListDao.countOf(queryBuilder.prepare());
                    if (appCount == 0) {
                        Notification notification = buildLockNotification();
                        scheduleNotificationAlarm(notification);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }


            } else {
                Log.e(logTag, "onResume: 'FirstTime Called False");
                //show easy lock alert
                try {
                    // Three cases. Without validation, the EasyLock PIN screen is shown. Once
                    // validated with ACTION equal to Utility.ACTION_CHANGE_PASSWORD, the
                    // change-password flow opens. Any other validated launch may offer a backup
                    // restore, unless ACTION is Utility.ACTION_SKIP_BACKUP_CHECK.
                    if (!isPasswordValidated) {

                        EasyLock.setBackgroundColor(Color.parseColor("#1A1830"));
                        EasyLock.checkPassword(this);
                        EasyLock.setOnForgotPasswordListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Forgot password opens RecoverPasswordActivity with the reset
                                // action and finishes this screen, so after recovery the app
                                // returns through a fresh MainActivity.
                                Intent i = new Intent(MainActivity.this, RecoverPasswordActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                i.putExtra("ACTION", "action_reset_password");
                                startActivity(i);
                                finish();
                            }
                        });
                    } else if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase(Utility.ACTION_CHANGE_PASSWORD)) {
                        EasyLock.setBackgroundColor(Color.parseColor("#1A1830"));
                        EasyLock.changePassword(MainActivity.this, MainActivity.class);

                    } else if (getIntent() == null || getIntent().getStringExtra("ACTION") == null || !getIntent().getStringExtra("ACTION").equalsIgnoreCase(Utility.ACTION_SKIP_BACKUP_CHECK)) {

                        isUserLeaveAllowed = true;

                        showBackupRestoreDialog();
                    }

                    // Marks that the lock flow has run. onUserLeaveHint then no longer takes its
                    // unconditional exit branch, and the next resume takes the permission branch.
                    isOpenSettingRequested = Utility.isFirstTime = true;
                } catch (NoClassDefFoundError erro) {
                    erro.printStackTrace();
                }catch (NullPointerException erro){
                    erro.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }

        // After a language change, the activity is recreated so its resources reload. The flag is
        // then cleared so this happens only once per change.
        if (App.getsInstance().languageChanged) {
            recreate();
            App.getsInstance().languageChanged = false;
        }
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop must stay paired, because EventBus
        // throws when the same subscriber is registered twice. A sticky MessageEvent posted
        // earlier is delivered during registration.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user sends the app to the background. Unless a MessageEvent arrived since
        // the last resume, it ends the task and the process. This happens whenever
        // isOpenSettingRequested is still false; otherwise it happens only when isUserLeaveAllowed
        // is set and no exit ad is flagged.
        Log.e(logTag, "onUserLeaveHint: Called isOpenSetting=====>" + isOpenSettingRequested + "\n isUserCan Leave==>" + isUserLeaveAllowed + "\n APP Init====>" + App.adLoaded);
        super.onUserLeaveHint();
        if (!hasMessageEvent) {
            try {
                if (!isOpenSettingRequested) {
                    finishAffinity();
                    System.exit(0);

                } else if (isUserLeaveAllowed && !App.adLoaded) {
                    finishAffinity();
                    System.exit(0);
                    isUserLeaveAllowed = false;
                }


            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void getAdsSetup() {
        // Copies ad and feature settings from Firebase Remote Config into the ads preferences. A
        // minimum fetch interval of 0 removes throttling. fetch is chained with fetchAndActivate,
        // so the values read in the listener are the activated ones.
        App.getsInstance().remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
        App.getsInstance().remoteConfig.setConfigSettingsAsync(configSettings);
        long cacheExpiration = 1800; // 30 minutes in seconds
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (App.getsInstance().remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        App.getsInstance().remoteConfig.fetch(cacheExpiration).onSuccessTask(new SuccessContinuation<Void, Boolean>() {
            @Override
            public Task<Boolean> then(Void unused) {
                // the values below are read once this activation has completed
                return App.getsInstance().remoteConfig.fetchAndActivate();
            }
        }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // A failed fetch or activation leaves every stored ad value and isAppLockEnabled
                // unchanged.
                if (task.isSuccessful()) {


                    Log.e(logTag, App.getsInstance().remoteConfig.getString("admob_ad_v1"));
                    boolean isAppLockEnable = App.getsInstance().remoteConfig.getBoolean("app_lock_enable");
                    // Both branches store the same flag value; they differ only in what they
                    // assign to the static field.
                    if (isAppLockEnable) {
                        adsPreferenceUtils.put(R.string.is_app_lock_enable, isAppLockEnable).apply();
                        isAppLockEnabled = true;
                    } else {
                        adsPreferenceUtils.put(R.string.is_app_lock_enable, isAppLockEnable).apply();
                        isAppLockEnabled = false;
                    }
                    boolean isExitAdEnable = App.getsInstance().remoteConfig.getBoolean("exit_app_ad_enable");
                    adsPreferenceUtils.put(R.string.is_exit_ad_enable, isExitAdEnable).apply();
                    adsPreferenceUtils.put(R.string.main_ads_id, true).apply();
                    Gson gsonAdmobApp = new Gson();
                    // Each JSON key is parsed with Gson into its model. A null result skips that
                    // block and keeps the values stored earlier.
                    Google_admob admob = gsonAdmobApp.fromJson(App.getsInstance().remoteConfig.getString("admob_ad_v1"), Google_admob.class);

                    if (admob != null) {
                        adsPreferenceUtils.put(R.string.is_admob_ad_enable, admob.is_enable);
                        Log.e(logTag, "onComplete: =====>+google admob setup start");
                        // Native IDs are copied only when present. Banner, interstitial and video
                        // IDs below are copied as they are, nulls included.
                        if (admob.admob_app_id != null) {
                            adsPreferenceUtils.put(R.string.google_admob_app_id, admob.admob_app_id);

                        }
                        if (admob.native_unit_id1 != null) {
                            adsPreferenceUtils.put(R.string.google_admob_native_unit_id1, admob.native_unit_id1);

                        }
                        if (admob.native_unit_id2 != null) {
                            adsPreferenceUtils.put(R.string.google_admob_native_unit_id2, admob.native_unit_id2);

                        }
                        if (admob.native_unit_id3 != null) {
                            adsPreferenceUtils.put(R.string.google_admob_native_unit_id3, admob.native_unit_id3);

                        }
                        adsPreferenceUtils.put(R.string.google_admob_banner_unit_id1, admob.banner_unit_id1);
                        adsPreferenceUtils.put(R.string.google_admob_banner_unit_id2, admob.banner_unit_id2);
                        adsPreferenceUtils.put(R.string.google_admob_banner_unit_id3, admob.banner_unit_id3);
                        adsPreferenceUtils.put(R.string.google_admob_interstial_unit_id1, admob.interstial_unit_id1);
                        adsPreferenceUtils.put(R.string.google_admob_interstial_unit_id2, admob.interstial_unit_id2);
                        adsPreferenceUtils.put(R.string.google_admob_interstial_unit_id3, admob.interstial_unit_id3);
                        adsPreferenceUtils.put(R.string.google_admob_video_unit_id, admob.video_unit_id);
                        adsPreferenceUtils.put(R.string.admob_max_try, admob.max_try);
                        adsPreferenceUtils.put(R.string.admob_failed_ads, admob.failed_ads);
                        adsPreferenceUtils.apply();
                    }
                    ////// ads setup code.
                    Gson gsonFBApp = new Gson();
                    Facebook_ad facebook_ad = gsonFBApp.fromJson(App.getsInstance().remoteConfig.getString("facebook_ad_v1"), Facebook_ad.class);
                    if (facebook_ad != null) {
                        Log.e(logTag, "onComplete: Facebook Ad Enable===> \n max try" + facebook_ad.max_try);
                        adsPreferenceUtils.put(R.string.facebook_banner_unit_id1, facebook_ad.banner_unit_id_1);
                        adsPreferenceUtils.put(R.string.facebook_banner_unit_id2, facebook_ad.banner_unit_id_2);
                        adsPreferenceUtils.put(R.string.facebook_banner_unit_id3, facebook_ad.banner_unit_id_3);
                        adsPreferenceUtils.put(R.string.facebook_interstial_unit_id1, facebook_ad.interstial_unit_id1);
                        adsPreferenceUtils.put(R.string.facebook_interstial_unit_id2, facebook_ad.interstial_unit_id2);
                        adsPreferenceUtils.put(R.string.facebook_interstial_unit_id3, facebook_ad.interstial_unit_id3);
                        adsPreferenceUtils.put(R.string.facebook_native_unit_id1, facebook_ad.native_unit_id1);
                        adsPreferenceUtils.put(R.string.facebook_native_unit_id2, facebook_ad.native_unit_id2);
                        adsPreferenceUtils.put(R.string.facebook_native_unit_id3, facebook_ad.native_unit_id3);
                        adsPreferenceUtils.put(R.string.facebook_video_unit_id, facebook_ad.video_unit_id);
                        adsPreferenceUtils.put(R.string.facebook_max_try, facebook_ad.max_try);
                        adsPreferenceUtils.put(R.string.facebook_failed_ads, facebook_ad.failed_ads);
                        adsPreferenceUtils.apply();
                    }

                    // MoPub is enabled by default; a parsed mopub_ad_v1 value overrides this only
                    // when it is present.
                    adsPreferenceUtils.put(R.string.is_mopub_ad_enable, true);
                    Gson gsonMoPubApp = new Gson();
                    MoPub_ad moPub_ad = gsonMoPubApp.fromJson(App.getsInstance().remoteConfig.getString("mopub_ad_v1"), MoPub_ad.class);
                    if (moPub_ad != null) {

                        adsPreferenceUtils.put(R.string.is_mopub_ad_enable, moPub_ad.is_enable);
                        Log.e(logTag, "onComplete: MoPub Ad Enable===> " + moPub_ad.is_enable);
                        adsPreferenceUtils.put(R.string.mopub_banner_unit_id1, moPub_ad.banner_unit_id_1);
                        adsPreferenceUtils.put(R.string.mopub_banner_unit_id2, moPub_ad.banner_unit_id_2);
                        adsPreferenceUtils.put(R.string.mopub_banner_unit_id3, moPub_ad.banner_unit_id_3);
                        adsPreferenceUtils.put(R.string.mopub_interstial_unit_id1, moPub_ad.interstial_unit_id1);
                        adsPreferenceUtils.put(R.string.mopub_interstial_unit_id2, moPub_ad.interstial_unit_id2);
                        adsPreferenceUtils.put(R.string.mopub_interstial_unit_id3, moPub_ad.interstial_unit_id3);
                        adsPreferenceUtils.put(R.string.mopub_native_unit_id1, moPub_ad.native_unit_id1);
                        adsPreferenceUtils.put(R.string.mopub_native_unit_id2, moPub_ad.native_unit_id2);
                        adsPreferenceUtils.put(R.string.mopub_native_unit_id3, moPub_ad.native_unit_id3);
                        adsPreferenceUtils.put(R.string.mopub_banner_rectangle_unit_id1, moPub_ad.banner_rectangle_unit_id1);
                        adsPreferenceUtils.put(R.string.mopub_banner_rectangle_unit_id2, moPub_ad.banner_rectangle_unit_id2);
                        adsPreferenceUtils.put(R.string.mopub_banner_rectangle_unit_id3, moPub_ad.banner_rectangle_unit_id3);
                        adsPreferenceUtils.put(R.string.mopub_video_unit_id, moPub_ad.video_unit_id);
                        adsPreferenceUtils.put(R.string.mopub_max_try, moPub_ad.max_try);
                        adsPreferenceUtils.put(R.string.mopub_failed_ads, moPub_ad.failed_ads);
                        adsPreferenceUtils.apply();

                    }
                    /// STARTAPP ad section

                    Gson gsonStartApp = new Gson();
                    StartApp_ad startApp_ad = gsonStartApp.fromJson(App.getsInstance().remoteConfig.getString("start_ad_v1"), StartApp_ad.class);
                    if (startApp_ad != null) {
                        adsPreferenceUtils.put(R.string.is_startapp_ad_enable, startApp_ad.is_enable);
                        adsPreferenceUtils.put(R.string.startapp_max_try, startApp_ad.max_try);
                        adsPreferenceUtils.put(R.string.startapp_failed_ads, startApp_ad.failed_ads);
                        adsPreferenceUtils.apply();
                    }
                    /// App Update current version code setup
                    Gson gsonAppUpdateVersion = new Gson();
                    App_update app_update = gsonAppUpdateVersion.fromJson(App.getsInstance().remoteConfig.getString("app_update_v1"), App_update.class);

                    if (app_update != null) {
                        // The update dialog opens when the remote current_version is greater than
                        // 4. For example, "5" shows it and "4" does not.
                        if (4 < Integer.parseInt(app_update.getCurrent_version())) {
                            showUpdateRequiredDialog();
                        }

                    }
                } else {
                    Log.d("FETCH", "Failed");
                }

            }
        });
    }

    /**
     * Request code 1502 identifies the update flow's activity result. resumeUpdates(true) picks up
     * an update that is already in progress, and the manager is stored in the field so
     * onInAppUpdateStatus can complete it.
     */
    void initInAppUpdate() {
        int REQUEST_CODE_IN_APP = 1502;
        InAppUpdateManager inAppUpdateManager = InAppUpdateManager.builder(
                this,
                REQUEST_CODE_IN_APP
        );
        inAppUpdateManager.resumeUpdates(true);
        /* Register implementation of InAppUpdateHandler */
        inAppUpdateManager.handler(this);
        this.inAppUpdateManager = inAppUpdateManager;
    }

    @Override
    public void onInAppUpdateStatus(InAppUpdateStatus status) {
        // Once the update is downloaded, completeUpdate installs it and the activity is recreated.
        if (status.isDownloaded()) {
            inAppUpdateManager.completeUpdate();
            Toast.makeText(MainActivity.this, "Restaring app...", Toast.LENGTH_LONG).show();
            /// for recreate activity
            recreate();
        }
    }

    @Override
    public void onInAppUpdateError(int code, Throwable error) {

        Toast.makeText(MainActivity.this, "App Upgrade Failed...", Toast.LENGTH_LONG).show();
    }

    public void showUpdateRequiredDialog() {
        // Blocking update prompt: it cannot be cancelled and has only a positive button, which
        // opens the store listing and closes the task. isFinishing guards the call, because it
        // comes from an asynchronous remote-config callback that can arrive while the activity is
        // closing.
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder;
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("New Version Available!!")
                    .setMessage("Your App is out of date,please download the new version to continue.")
                    .setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {

                            Uri uri = Uri.parse("market://details?id=" + getClass().getPackage().getName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getClass().getPackage().getName())));
                            }
                            finishAffinity();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 with RESULT_OK and IS_RESET true switches to password recovery. Every
        // result still goes on to the superclass.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                boolean isReset = data.getBooleanExtra("IS_RESET", false);
                if (isReset) {
                    //reset pass activity call
                    Intent i = new Intent(MainActivity.this, RecoverPasswordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    i.putExtra("ACTION", "action_reset_password");
                    startActivity(i);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Sticky delivery on the main thread: an event posted before registration still arrives when
     * onStart registers. Setting hasMessageEvent keeps onUserLeaveHint from ending the process.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        Log.d("TAG", "Message Event Called");
        hasMessageEvent = true;
    }


    /**
     * Copies the external backup file over the live app database in the background, then
     * relaunches MainActivity marked as password-validated. failed is written in doInBackground
     * and read in onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    private class RestoreBackupTask extends AsyncTask<Void, Void, Void> {
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Copies only when external storage is writable and the app database file already
                // exists. Otherwise nothing is copied, failed stays false, and no error toast
                // appears.
                if (Environment.getExternalStorageDirectory().canWrite()) {
                    String currentDBPath = getDatabasePath("calculatorAppLock.db").getAbsolutePath();
                    String backupDBPath = Environment.getExternalStorageDirectory() + "/" + ".CompassPridedorLock/" + "compassPridedorLockbackup.db";
                    File currentDB = new File(currentDBPath);
                    File backupDB = new File(backupDBPath);

                    if (currentDB.exists()) {
                        // closed and dropped first: the next helper opens the restored file
                        databaseHelper.close();
                        OpenHelperManager.setHelper(null);
                        // FileOutputStream truncates the old database, and transferFrom then
                        // writes src.size() bytes starting at position 0. Try-with-resources
                        // closes both channels even when the copy throws.
                        try (FileChannel src = new FileInputStream(backupDB).getChannel();
                             FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                            dst.transferFrom(src, 0, src.size());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (failed) {
                Toast.makeText(MainActivity.this, "Backup could not be restored", Toast.LENGTH_LONG).show();
            }
            // Password_match true lets onResume skip the PIN screen whenever it reaches the PIN
            // branch. This activity is not finished here.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("Password_match", true);
            startActivity(intent);

        }
    }
}
