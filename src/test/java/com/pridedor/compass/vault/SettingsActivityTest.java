/*
 * Drives the settings screen and every screen it opens, starting each test from openSettings,
 * which opens the vault home with a PIN already stored and clicks its settings button. Results are
 * checked where the app leaves them: the started-activity queue, stored preferences, the package
 * manager's component state and the device policy shadow. pinCheck rebuilds MainActivity without
 * the PIN-match extra, as a fresh start would, so a changed PIN or question is tried on the real
 * lock screen. It keeps that MainActivity in vault, and the forgot-question test reads the
 * recovery screen's start through it.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.pridedor.compass.vault.pinlock.LockscreenActivity;
import com.pridedor.compass.vault.receiver.CalcDeviceAdminReceiver;
import com.pridedor.compass.vault.utils.LocaleHelper;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings and the screens it opens: PIN, question, intruder switch, share, privacy page,
 * labels; language; launcher icon, magic trick; uninstall protection.
 */
public class SettingsActivityTest extends VaultTestCase {
    static MainActivity vault;

    static ActivityController<SettingsActivity> openSettings() {
        MainActivity home = openVault(new Intent().putExtra("ACTION", Utility.ACTION_SKIP_BACKUP_CHECK)).get();
        home.findViewById(R.id.home_settings).performClick();
        // next() asserts the settings button started SettingsActivity and builds it from that
        // intent, so the returned controller is already resumed.
        return next(home, SettingsActivity.class);
    }

    /** The app started anew (its statics fresh): the vault's PIN check. */
    static LockscreenActivity pinCheck() {
        // With the first-time flag off, a MainActivity built without the PIN-match extra starts
        // the lock screen, which next() below asserts.
        Utility.isFirstTime = false;
        vault = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup before next() reads what it started.
        idle();
        return next(vault, LockscreenActivity.class).get();
    }

    @Test
    public void changedPinOpensTheVaultNextTime() {
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.layout_change_password).performClick();
        LockscreenActivity change = next(settings, LockscreenActivity.class).get();
        // Typed twice: after the second entry the change screen starts settings again, as the next
        // assertion checks.
        enterPin(change, "5678");
        enterPin(change, "5678");
        assertEquals(SettingsActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        LockscreenActivity check = pinCheck();
        // The old PIN 1234 that openVault stored no longer passes, so the lock screen stays open.
        enterPin(check, "1234");
        assertFalse(check.isFinishing());
        enterPin(check, "5678");
        // The new PIN finishes the check with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void changedQuestionIsAskedOnForgot() {
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.layout_change_security_question).performClick();
        SetupSecurityQuestionActivity question = next(settings, SetupSecurityQuestionActivity.class).get();
        Spinner questions = question.findViewById(R.id.spinner_question);
        // Index 2 of the spinner is compared below with the question the recovery screen shows.
        questions.setSelection(2);
        ((EditText) question.findViewById(R.id.edit_text_answer)).setText("Blue");
        question.findViewById(R.id.button_submit).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());

        // The lock screen of a fresh start; its forgot link leads to the recovery screen.
        pinCheck().findViewById(R.id.lock_forgot).performClick();
        RecoverPasswordActivity recover = next(vault, RecoverPasswordActivity.class).get();
        assertEquals(questions.getItemAtPosition(2).toString(), text(recover, R.id.questionText));
    }

    @Test
    public void intruderSwitchShareAndPrivacyPage() throws Exception {
        SettingsActivity settings = openSettings().get();
        SwitchCompat intruder = settings.findViewById(R.id.toggle_intruder_selfie);
        // Tapping the row, not the switch, turns the switch on and stores true; reading with
        // default false shows the value was written.
        tap(settings.findViewById(R.id.layout_intruder_selfie));
        assertTrue(intruder.isChecked());
        assertTrue(new PreferenceUtils(settings).getBoolean(R.string.intruder_selfie, false));
        tap(intruder);
        // Tapping the switch itself turns it off; reading with default true shows that false was
        // stored.
        assertFalse(new PreferenceUtils(settings).getBoolean(R.string.intruder_selfie, true));

        settings.findViewById(R.id.text_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the share_body string followed directly by the store link for the
        // app's package.
        assertEquals(settings.getString(R.string.share_body)
                + "http://play.google.com/store/apps/details?id=com.pridedor.compass.vault", share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.text_privacy_policy).performClick();
        PrivacyPolicyActivity policy = next(settings, PrivacyPolicyActivity.class).get();
        // The WebView shadow reports the URL the privacy screen loaded.
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/Privacy_Policy/privacy_policy_inapp.html", url);
        assertTrue(policy.getAssets().open(url.substring(22)).read() > 0);
    }

    @Test
    public void versionAndLanguageLabels() {
        // The locale is set on the application before settings opens, so the language label reads
        // Spanish, while the version label reads 1.0.
        LocaleHelper.setLocale(app(), "es");
        SettingsActivity settings = openSettings().get();
        assertEquals("1.0", text(settings, R.id.text_version));
        assertEquals("Spanish", text(settings, R.id.text_language));
    }

    @Test
    public void screensOpenedFromSettingsLeaveItOpen() {
        // Rows whose screens must open with settings still alive; each is clicked in turn on the
        // same controller.
        int[] rows = {R.id.layout_change_security_question, R.id.layout_face_down, R.id.layout_uninstall_protection,
                R.id.layout_select_language, R.id.layout_magic, R.id.text_privacy_policy};
        ActivityController<SettingsActivity> controller = openSettings();
        for (int row : rows) {
            controller.get().findViewById(row).performClick();
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            // as the system does: a start without NO_USER_ACTION tells the screen the user leaves
            if ((opened.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) controller.userLeaving();
            // Pause follows the leave hint as in a real switch; settings must not finish there
            // when it opened the screen itself, and resume readies it for the next row.
            controller.pause();
            assertFalse(controller.get().isFinishing());
            controller.resume();
        }
    }

    /**
     * Language of the first locale in the activity's configuration, the one its resources are
     * drawn in.
     */
    static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void pickedLanguageIsAppliedAndTheAppRelaunchesInIt() {
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.layout_select_language).performClick();
        // The language screen is started for a result, so its intent comes from the for-result
        // queue and the activity is built from it by hand.
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        // Row 2 of the language list is the Spanish entry, as the es assertions below check.
        row(controller.get().findViewById(R.id.list_language), 2).performClick();
        idle();
        LanguageActivity picker = controller.get();
        // The choice is stored at once, and the picker's own configuration switches before Done is
        // pressed.
        assertEquals("es", LocaleHelper.getLanguage(settings));
        assertEquals("es", language(picker));

        picker.findViewById(R.id.btn_done).performClick();
        // Done asks for confirmation in a dialog; confirm() presses its positive button.
        confirm();
        assertTrue(picker.isFinishing());
        Intent relaunch = shadowOf(picker).getNextStartedActivity();
        // The relaunch carries the PIN-match extra and the relaunch action, so MainActivity built
        // from it opens as after a passed PIN check.
        assertTrue(relaunch.getBooleanExtra("Password_match", false));
        assertEquals(Utility.relaunchAction, relaunch.getStringExtra("ACTION"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("es", language(main));
        // The home button's label now comes out in Spanish.
        assertEquals("Fotos", text(main, R.id.home_photos));
    }

    /**
     * Enabled state of the launcher alias component, which is the state the launcher-icon switch
     * changes.
     */
    static int aliasState(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, "com.pridedor.compass.vault.SplashActivityAlias"));
    }

    @Test
    public void launcherSwitchMagicTrickAndQuickButtons() {
        ActivityController<SettingsActivity> controller = openSettings();
        SwitchCompat launcherIcon = controller.get().findViewById(R.id.toggle_launcher_icon);
        // Turning the launcher-icon switch disables the alias.
        tap(launcherIcon);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(launcherIcon.getContext()));

        controller.get().findViewById(R.id.layout_magic).performClick();
        // Settings is paused as the system would pause it under the magic screen; it resumes only
        // after magic goes back.
        controller.pause();
        MagicActivity magic = next(controller.get(), MagicActivity.class).get();
        SwitchCompat trick = magic.findViewById(R.id.switch_magic_trick);
        // With the alias disabled, the trick switch opens checked.
        assertTrue(trick.isChecked());
        tap(trick);
        // Turning the trick off enables the alias again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(magic));

        magic.findViewById(R.id.quik_dial).performClick();
        // The quick buttons start a dialer with an empty tel: number, an http page and an image
        // picker chosen by MIME type.
        assertEquals("tel:", shadowOf(magic).getNextStartedActivity().getDataString());
        magic.findViewById(R.id.quik_visit).performClick();
        assertEquals("http", shadowOf(magic).getNextStartedActivity().getData().getScheme());
        magic.findViewById(R.id.quik_go).performClick();
        assertEquals("image/*", shadowOf(magic).getNextStartedActivity().getType());

        magic.onBackPressed();
        controller.resume();
        // After resume, the settings switch agrees with the alias that the magic screen
        // re-enabled; the two screens share that component setting as their state.
        assertFalse(launcherIcon.isChecked());
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdminAndSaysWhenItIsOn() {
        ActivityController<SettingsActivity> settings = openSettings();
        settings.get().findViewById(R.id.layout_uninstall_protection).performClick();
        ActivityController<UninstallProtectionActivity> controller = next(settings.get(), UninstallProtectionActivity.class);
        UninstallProtectionActivity activity = controller.get();
        // No admin is active yet, so the status reads off.
        assertEquals("Uninstall protection: off", text(activity, R.id.text_protection_status));

        activity.findViewById(R.id.button_enable_protection).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // The request names CalcDeviceAdminReceiver as the admin to add.
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(activity, CalcDeviceAdminReceiver.class), admin);
        // the user accepts in the system's screen and comes back
        controller.pause();
        // Between pause and resume, the policy shadow marks that component as an active admin.
        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        controller.resume();
        // Resume re-reads the admin state: the status turns on and the enable button is hidden.
        assertEquals("Uninstall protection: on", text(activity, R.id.text_protection_status));
        assertEquals(View.GONE, activity.findViewById(R.id.button_enable_protection).getVisibility());
    }

    @Test
    public void adminReceiverSaysWhenOnAndWarnsBeforeDisable() {
        Context app = app();
        // A broadcast with the enabled action, addressed to the receiver component, makes it show
        // a toast.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app, CalcDeviceAdminReceiver.class)));
        idle();
        assertEquals("Uninstall protection: on", ShadowToast.getTextOfLatestToast());

        // the system asks the admin for the warning it shows before disabling (an ordered
        // broadcast whose intent has its own copy of the action text)
        CalcDeviceAdminReceiver receiver = new CalcDeviceAdminReceiver();
        // A receiver made by hand has no pending result; this one is marked ordered (the fifth
        // argument) so the receiver may set result extras, which the system reads as the warning.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(Activity.RESULT_OK, null, null, 0, true, false, null, 0, 0));
        receiver.onReceive(app, new Intent(new String(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)));
        // getResultExtras(true) returns a bundle even when none was set, so a missing warning
        // compares as the text null and fails.
        assertEquals(app.getString(R.string.admin_receiver_status_pre_disable_warning),
                String.valueOf(receiver.getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING)));
    }
}
