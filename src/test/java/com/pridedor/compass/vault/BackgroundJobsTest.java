/*
 * Starts MainActivity through openVault under Robolectric and checks the work it does besides
 * showing the vault. The tests steer it with stored preferences, a remote-config JSON file named
 * by a system property, the Firestore instance's document map, shadowed connectivity, alarm and
 * notification services, and Play Core's FakeAppUpdateManager. goOnline is also used by the ad
 * tests, and startedUpdate prepares an update under way. restoreDefaults puts the update manager
 * and the config property back after each test, since both are static and would carry into the
 * next.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mopub.mobileads.MoPubView;
import com.pridedor.compass.vault.data.ApplockUserProfile;
import com.pridedor.compass.vault.data.TimeLock;
import com.pridedor.compass.vault.receiver.AlarmReceiver;
import com.pridedor.compass.vault.reward.EarnTaskActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.inappUpdater.InAppUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MainActivity's background work: the exit's ready interstitial, launch prompts, the
 * reminder, remote config, token and Firestore, in-app update and an ad
 * click that keeps the vault open.
 */
public class BackgroundJobsTest extends VaultTestCase {

    /**
     * Runs after every test: clears the override so later starts make a real manager, and restores
     * the config path that useRemoteConfig replaced.
     */
    @After
    public void restoreDefaults() {
        InAppUpdateManager.appUpdateManagerOverride = null;
        // REMOTE_CONFIG was read as the class loaded, before any test replaced the property; when
        // the build names no file, the property stays as the last test set it.
        if (REMOTE_CONFIG != null) {
            System.setProperty("firebase.remoteconfig.file", REMOTE_CONFIG);
        }
    }

    /** src/test/resources/remote-config.json, named in pom.xml */
    static final String REMOTE_CONFIG = System.getProperty("firebase.remoteconfig.file");

    /** Wi-Fi connected, as the ads helper asks the connectivity service (the networks need their names). */
    public static void goOnline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the loop's type indexes this array directly.
        String[] names = {"MOBILE", "WIFI"};
        for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    type == ConnectivityManager.TYPE_WIFI);
            // NetworkInfo offers no setter for its type name, so the name goes into the private
            // field by reflection.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(manager).setNetworkInfo(type, info);
        }
    }

    static Map<String, Map<String, Object>> firestore() {
        // Reads the private "documents" map of the Firestore instance. Keys are paths such as
        // "users/user-12" and values are the documents' fields, as the token test writes and reads
        // them.
        return ReflectionHelpers.getField(FirebaseFirestore.getInstance(), "documents");
    }

    static void useRemoteConfig(String json) throws Exception {
        // A new temporary file for each call, deleted when the JVM exits; the property points at
        // it until restoreDefaults.
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(json);
        }
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    @Test
    public void exitShowsTheReadyInterstitialAndStaysUnderIt() {
        goOnline();
        // Written through com.fenlavia.adsload.PreferenceUtils, the ads package's class, not the
        // vault's PreferenceUtils.
        new com.fenlavia.adsload.PreferenceUtils(app()).put(R.string.is_mopub_ad_enable, true).apply();
        MainActivity main = openVault(new Intent()).get();
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // idle(2500) lets delayed work run, and the back press must not have finished MainActivity
        // meanwhile.
        idle(2500);
        assertFalse(main.isFinishing());
    }

    @Test
    public void seventhLaunchOffersUninstallProtectionAndTwentyFirstAsksForARating() {
        PreferenceUtils prefs = new PreferenceUtils(app());
        // The count is stored as a string; this start raises 6 to 7, the launch that offers
        // uninstall protection.
        prefs.putString(R.string.preference_app_open_count_default, "6").apply();
        MainActivity main = openVault(new Intent()).get();
        assertEquals("7", prefs.getString(R.string.preference_app_open_count_default));
        confirm();
        assertEquals(UninstallProtectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("done", prefs.getString(R.string.preference_uninstall_protect_dialog_shown));

        prefs.putString(R.string.preference_app_open_count_default, "20").apply();
        // Cleared so getLatestDialog only sees dialogs from the second start.
        ShadowDialog.reset();
        main = openVault(new Intent()).get();
        // At launch 21 the rating dialog is not immediate; it appears only after the 5-second
        // idle.
        assertNull(ShadowDialog.getLatestDialog());
        idle(5000);
        confirm();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        // Confirming opened the Play Store page for this package and recorded the rating as done.
        assertTrue(prefs.getBoolean(R.string.preference_play_store_rate_us_done, false));
    }

    @Test
    public void launchPromptsWaitForTheirCounts() {
        PreferenceUtils prefs = new PreferenceUtils(app());
        prefs.putString(R.string.preference_app_open_count_default, "5").apply();
        openVault(new Intent());
        // Launch 6 is neither the 7th nor the 21st, so six seconds of idling show nothing.
        idle(6000);
        assertNull(ShadowDialog.getLatestDialog());
        // rated already: no rate-us dialog however many launches
        prefs.putString(R.string.preference_app_open_count_default, "40").putString(R.string.preference_uninstall_protect_dialog_shown, "done")
                .putBoolean(R.string.preference_play_store_rate_us_done, true).apply();
        // With both prompts marked done, launch 41 shows neither.
        openVault(new Intent());
        idle(6000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoLockedAppADailyAlarmPostsTheReminder() {
        openVault(new Intent());
        // The pause and resume stand for coming back from the PIN check, after which the reminder
        // alarm is expected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().resume(); // back from the PIN check
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day, repeating as a wakeup on wall-clock time.
        assertEquals(86400000L, alarm.getIntervalMs());

        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The receiver is called directly with the saved intent rather than waiting for the alarm
        // to fire.
        new AlarmReceiver().onReceive(app(), broadcast);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(1);
        assertEquals("No app is locked.Do you want to lock app?", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The reminder's channel must exist, or Android 8 and later would drop the notification.
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));
    }

    @Test
    public void aTimeLockAlarmPostsItsProfileOnAChannel() {
        TimeLock timeLock = new TimeLock();
        // userProfile is set by reflection; the receiver reads the profile from the TimeLock1
        // extra and titles notification 0 with its name, "Work".
        ReflectionHelpers.setField(timeLock, "userProfile", new ApplockUserProfile("Work", false));
        Intent broadcast = new Intent(app(), AlarmReceiver.class).putExtra("TimeLock1", timeLock);
        new AlarmReceiver().onReceive(app(), broadcast);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Work", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(manager.getNotificationChannel(String.valueOf(shown.getChannelId())));
    }

    @Test
    public void remoteConfigBecomesTheAdSettingsAndANewerVersionIsRequired() throws Exception {
        openVault(new Intent());
        com.fenlavia.adsload.PreferenceUtils ads = new com.fenlavia.adsload.PreferenceUtils(app());
        // The first start uses the build's config file, whose values arrive as stored ad settings,
        // e.g. two retries each for MoPub and StartApp, and StartApp as both fallbacks.
        assertTrue(ads.getBoolean(com.fenlavia.adsload.R.string.adsEnabledKey, false));
        assertTrue(ads.getBoolean(com.fenlavia.adsload.R.string.startAppEnabledKey, false));
        assertEquals("mopub-banner-2", ads.getString(com.fenlavia.adsload.R.string.bannerUnit2, null));
        assertEquals("mopub-interstitial-3", ads.getString(com.fenlavia.adsload.R.string.interstitialUnit3, null));
        assertEquals("mopub-native-1", ads.getString(com.fenlavia.adsload.R.string.nativeUnit1, null));
        assertEquals("mopub-mrec-3", ads.getString(com.fenlavia.adsload.R.string.mrecUnit3, null));
        assertEquals(2, ads.getInt(com.fenlavia.adsload.R.string.retryCountKey, 0));
        assertEquals(2, ads.getInt(com.fenlavia.adsload.R.string.startAppRetryCountKey, 0));
        assertEquals("start_ad", ads.getString(com.fenlavia.adsload.R.string.bannerFallbackKey, ""));
        assertEquals("start_ad", ads.getString(com.fenlavia.adsload.R.string.nativeFallbackKey, ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 5 is above this build's version code, which the token test sees stored as "1".
        useRemoteConfig("{\"app_update_v1\": {\"current_version\": \"5\"}}");
        MainActivity main = openVault(new Intent()).get();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        // The dialog can't be dismissed; its positive button is the only way on, and it opens the
        // Play Store page.
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void changedRemoteConfigIsAppliedOnTheStartThatFetchedIt() throws Exception {
        useRemoteConfig("{\"start_ad_v1\": {\"is_enable\": true, \"max_try\": 4, \"failed_ads\": \"mopub_ad\"}}");
        openVault(new Intent());
        // The fetched max_try lands in startAppRetryCountKey on this same start, with no second
        // launch.
        assertEquals(4, new com.fenlavia.adsload.PreferenceUtils(app()).getInt(com.fenlavia.adsload.R.string.startAppRetryCountKey, 0));
    }

    @Test
    public void tokenIsStoredAndGoesToFirestoreWithTheAppVersion() {
        goOnline();
        new PreferenceUtils(app()).putString(R.string.preference_firebase_user, "{\"userID\":\"user-12\"}")
                .putString(R.string.preference_app_version_code, "0").apply();
        // The stored version code "0" differs from the app's, so this start counts as a version
        // change. The user's document is put in place first so the version fields can be checked
        // on it.
        firestore().put("users/user-12", new HashMap<String, Object>());
        openVault(new Intent());
        String token = new PreferenceUtils(app()).getString(R.string.preference_app_fcm_token);
        assertNotNull(token);
        // Some document must hold exactly {user-12: token}; only values are checked, not the path.
        assertTrue(firestore().containsValue(Collections.singletonMap("user-12", token)));
        assertEquals("1", firestore().get("users/user-12").get("app_version_code"));
        assertEquals("1.0", firestore().get("users/user-12").get("app_version"));
    }

    @Test
    public void withoutAUserAVersionChangeSendsNothingAndTheVaultOpens() {
        goOnline();
        new PreferenceUtils(app()).putString(R.string.preference_app_version_code, "0").apply();
        // Counted before the start, because without a stored user nothing may be added.
        int documents = firestore().size();
        MainActivity main = openVault(new Intent()).get();
        assertEquals(documents, firestore().size());
        // Sending nothing must not hold up the vault, which still shows HomeFragment.
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void inAppUpdateReportsErrorsAndCompletesADownloadedOne() throws Exception {
        // the Play Store's update service is not there: the error is reported
        openVault(new Intent());
        assertEquals("App Upgrade Failed...", ShadowToast.getTextOfLatestToast());

        // an update downloaded since an earlier start is installed and the vault restarts
        FakeAppUpdateManager updates = startedUpdate();
        // The download finishes before the vault opens, so resumeUpdates finds a downloaded update
        // and the vault completes it, which shows the install splash.
        updates.downloadCompletes();
        openVault(new Intent());
        assertTrue(updates.isInstallSplashScreenVisible());
        assertEquals("Restaring app...", ShadowToast.getTextOfLatestToast());
    }

    /** An update the user accepted earlier (flexible), now downloading. */
    static FakeAppUpdateManager startedUpdate() throws Exception {
        FakeAppUpdateManager updates = new FakeAppUpdateManager(app());
        InAppUpdateManager.appUpdateManagerOverride = updates;
        // Version code 2 is offered. The flow is started as FLEXIBLE with request code 1502 from a
        // throwaway activity, then accepted and set downloading, as if from an earlier run.
        updates.setUpdateAvailable(2);
        updates.startUpdateFlowForResult(updates.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE,
                Robolectric.buildActivity(Activity.class).get(), 1502);
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        return updates;
    }

    @Test
    public void adClickInTheVaultKeepsItOpenWhenLeaving() {
        goOnline();
        ActivityController<MainActivity> controller = openVault(new Intent()); // remote config stored: ads on
        MainActivity main = controller.get();
        // Opens the earn screen, whose banner slot the test then clicks into.
        main.findViewById(R.id.home_earn).performClick();
        idle();
        assertTrue(shown(main) instanceof EarnTaskActivity);
        LinearLayout slot = main.findViewById(R.id.mopub_banner_layout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        MoPubView banner = (MoPubView) slot.getChildAt(0);
        ((ViewGroup) banner).getChildAt(0).performClick();
        idle();
        // The click sets hasMessageEvent, and the vault must stay open when userLeaving pauses it.
        assertTrue(main.hasMessageEvent);
        controller.userLeaving();
        assertFalse(main.isFinishing());
    }
}
