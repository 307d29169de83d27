/*
 * Shows the app's settings screen and sends each row to another screen, to a stored preference, or
 * to a package-manager change. onCreate sets up the toolbar, then creates the PreferenceUtils
 * store and the ad helper, then binds views in bindViews, and only then attaches listeners in
 * initListeners, because every listener uses the bound fields and prefs3. Keys such as
 * intruder_selfie, app_hide and the shortcut flags live in shared preferences, so other screens
 * that use the same keys see these changes. A language change comes back through onActivityResult,
 * which recreates the activity. Leaving the app from here, by pausing when not told to stay open
 * or by a user leave hint, finishes the whole task.
 */
package com.pridedor.compass.vault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.pinlock.EasyLock;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.LocaleHelper;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.fenlavia.adsload.MoPubAdsUtil;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate. Used as the Context for intents, package lookups and
     * preferences, and cast back to Activity in onPause.
     */
    private Context context;
    LinearLayout adContainer;
    MoPubAdsUtil adsUtil;
    SwitchCompat intruderSelfieSwitch, launcherIconSwitch;
    TextView versionText, shareButton, privacyPolicyButton, languageText;
    LinearLayout changePasswordLayout, changeSecurityQuestionLayout, faceDownLayout, uninstallProtectionLayout;
    LinearLayout magicLayout, intruderSelfieLayout, languageLayout;
    /**
     * Preference store created in onCreate before bindViews and initListeners. Every listener
     * below reads and writes through it.
     */
    PreferenceUtils prefs3;
    Toolbar toolbar;
    TextView titleText;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to false on every creation. Only onActivityResult sets it to true, after a
        // successful return from the language screen.
        App.getsInstance().languageChanged = false;
        context = SettingsActivity.this;
        setContentView(R.layout.activity_settings);
        setupToolbar();
        // prefs3 must exist before initListeners, which reads intruder_selfie and buy_it at once.
        // bindViews must also come first, or the listeners would attach to null fields.
        prefs3 = new PreferenceUtils(context);
        adsUtil = new MoPubAdsUtil(context);
        bindViews();
        initListeners();
        trackScreenView();
    }

    /**
     * Requests a launcher shortcut to MainActivity through the INSTALL_SHORTCUT broadcast. The
     * timestamp and the clicked flag are written on every call. The broadcast goes out only while
     * is_shortcut_added is false, and the flag is then set, so toggling twice does not send a
     * second install request.
     */
    private void addShortcut() {

        boolean isShortCutAdded = prefs3.getBoolean(R.string.is_shortcut_added, false);
        prefs3.putLong(R.string.shortcut_added_time, System.currentTimeMillis()).apply();
        prefs3.putBoolean(R.string.is_shortcut_clicked, true).apply();
        if (isShortCutAdded)
            return;

        Intent shortcutIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_shortcut_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.mipmap.logo));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(addIntent);
        prefs3.putBoolean(R.string.is_shortcut_added, true).apply();
    }

    /**
     * Built from the same target intent and name as addShortcut, but with UNINSTALL_SHORTCUT. It
     * always broadcasts and always clears is_shortcut_added, so the next addShortcut call sends
     * the install broadcast again.
     */
    private void removeShortcut() {

        Intent shortcutIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_shortcut_name));
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(addIntent);
        prefs3.putBoolean(R.string.is_shortcut_added, false).apply();
    }

    /**
     * Looks up the saved language code in lang_code and shows the entry at the same index of
     * lang_name, so the two arrays must stay in the same order. For example, a saved code equal to
     * lang_code[2] shows lang_name[2]. If nothing matches, or no language is saved, the text keeps
     * its layout value.
     */
    private void updateLanguageText() {

        if (LocaleHelper.getLanguage(context) != null) {
            String[] lang_code = getResources().getStringArray(R.array.lang_code);
            String[] lang_name = getResources().getStringArray(R.array.lang_name);
            String[] lang_sub_name = getResources().getStringArray(R.array.lang_sub_name);

            for (int i = 0; i < lang_code.length; i++) {
                if (LocaleHelper.getLanguage(context).equals(lang_code[i])) {
                    languageText.setText(lang_name[i]);
                }
            }
        }

    }

    /**
     * Runs before bindViews and looks up its own views. The back arrow calls onBackPressed, so it
     * behaves like the system back key.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(R.string.settings);
        backButton = findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);

    }

    /**
     * Builds a Screen event named after this class with view=true. The tracker manager is
     * constructed and not kept; nothing here holds a reference to it.
     */
    public void trackScreenView() {
        TrackerModel model = new TrackerModel();

        model.setEvent_category("Screen");
        model.setEvent_names(SettingsActivity.class.getSimpleName());
        HashMap<String, String> hm = new HashMap<>();
        hm.put("view", "true");
        model.setEvent_properties(hm);
        new AnalyticsTrackerManager(this, model);

    }
    /**
     * Same event shape as trackScreenView, but with category Setting and the tapped row's label
     * under the Setting key, for example Setting=PrivacyPolicy.
     */
    public void trackSettingClick(String item) {
        TrackerModel model = new TrackerModel();

        model.setEvent_category("Setting");
        model.setEvent_names("Setting Click");
        HashMap<String, String> hm = new HashMap<>();
        hm.put("Setting", item);
        model.setEvent_properties(hm);
        new AnalyticsTrackerManager(this, model);

    }

    public void initListeners() {

        // Reads the version name from this package's own PackageInfo. A NameNotFoundException is
        // only printed, and the text keeps its layout value.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionText.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("Change Password");
                EasyLock.setBackgroundColor(Color.parseColor("#1A1830"));
                EasyLock.changePassword(context, SettingsActivity.class);
            }
        });

        changeSecurityQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("Change SecurityQuestion");
                Intent intent = new Intent(context, SetupSecurityQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // FromSettings makes SetupSecurityQuestionActivity return to SettingsActivity
                // after submit. The non-null ACTION extra is what lets its submit button move on
                // at all.
                intent.putExtra("FromSettings", true);
                intent.putExtra("ACTION", Utility.ACTION_CHANGE_SECURITY_QUESTION);
                startActivity(intent);
            }
        });

        // The switch starts from the stored flag. This is set before the change listener is
        // attached, so the initial check does not trigger a save.
        intruderSelfieSwitch.setChecked(prefs3.getBoolean(R.string.intruder_selfie, false));
        // Tapping anywhere on the row flips the switch. The listener below then saves, because the
        // row is the pressed view.
        intruderSelfieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intruderSelfieSwitch.isChecked()) {
                    intruderSelfieSwitch.setChecked(false);
                } else {
                    intruderSelfieSwitch.setChecked(true);
                }
            }
        });
        intruderSelfieSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trackSettingClick("Change IntruderSelfie");
                // Saves only when the change comes from a touch on the switch or its row;
                // programmatic setChecked calls leave the stored value alone. The tracking call
                // runs for every change either way.
                if (buttonView.isPressed() || intruderSelfieLayout.isPressed()) {
                    prefs3.putBoolean(R.string.intruder_selfie, isChecked);
                    prefs3.save();
                }
            }
        });

        faceDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("FaceDownLock");
                Intent intent = new Intent(context, MobileFaceDownActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        uninstallProtectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("UninstallProtection");
                Intent intent = new Intent(context, UninstallProtectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LanguageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("action", "change");
                // Request code 5000 is matched in onActivityResult to rebuild this screen after a
                // new language is chosen.
                startActivityForResult(intent, 5000);

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("ShareApp");
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The text is share_body followed directly by the Play Store details URL for this
                // package name. No separator is added here.
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                i.setType("text/plain");
                i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(i);
            }
        });

        magicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MagicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        // Hides or shows the launcher entry by toggling the splash alias
        launcherIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only on user touches. onResume sets this switch from app_hide, and that
                // programmatic change must not rewrite the preference or toggle the component.
                if (buttonView.isPressed()) {
                    final PackageManager pm = context.getPackageManager();
                    // Checked means hidden. app_hide is saved first, then the shortcut and alias
                    // are changed to match.
                    prefs3.putBoolean(R.string.app_hide, isChecked);
                    prefs3.save();
                    PackageManager p = context.getPackageManager();
                    if (isChecked) {
                        // To hide, the home-screen shortcut is removed and the SplashActivityAlias
                        // component is disabled, so neither entry stays on the launcher.
                        // DONT_KILL_APP keeps this process running while the component state
                        // changes.
                        removeShortcut();
                        try {
                            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                            p.setComponentEnabledSetting(new ComponentName(info.packageName, "com.pridedor.compass.vault.SplashActivityAlias"),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        } catch (PackageManager.NameNotFoundException pnf) {
                            pnf.printStackTrace();
                        }
                    } else {
                        // To show the app again, the shortcut is requested (skipped if already
                        // recorded) and the alias is enabled again.
                        addShortcut();
                        try {
                            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                            p.setComponentEnabledSetting(new ComponentName(info.packageName, "com.pridedor.compass.vault.SplashActivityAlias"),
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        } catch (PackageManager.NameNotFoundException pnf) {
                            pnf.printStackTrace();
                        }
                    }
                }
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("PrivacyPolicy");
                // The policy page is a bundled asset. Its file URL is passed to
                // PrivacyPolicyActivity in the url extra.
                String strFile = "file:///android_asset/Privacy_Policy/privacy_policy_inapp.html";
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("url", strFile);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
        // Banner ads load only while buy_it is true, and it defaults to true when it was never
        // stored.
        boolean buyIt = prefs3.getBoolean(R.string.buy_it, true);
        if (buyIt) {
            adsUtil.loadBannerAd(adContainer, 1, 0);
        }

        updateLanguageText();
        trackScreenView();
    }

    /**
     * Must run after setContentView and before initListeners. Every view used by the listeners is
     * assigned here.
     */
    public void bindViews() {
        adContainer = findViewById(R.id.adViewContainer);
        changePasswordLayout = findViewById(R.id.layout_change_password);
        changeSecurityQuestionLayout = findViewById(R.id.layout_change_security_question);
        intruderSelfieSwitch = findViewById(R.id.toggle_intruder_selfie);
        versionText = findViewById(R.id.text_version);
        shareButton = findViewById(R.id.text_share);
        launcherIconSwitch = findViewById(R.id.toggle_launcher_icon);
        magicLayout = findViewById(R.id.layout_magic);
        privacyPolicyButton = findViewById(R.id.text_privacy_policy);
        languageText = findViewById(R.id.text_language);
        faceDownLayout = findViewById(R.id.layout_face_down);
        uninstallProtectionLayout = findViewById(R.id.layout_uninstall_protection);
        intruderSelfieLayout = findViewById(R.id.layout_intruder_selfie);
        languageLayout = findViewById(R.id.layout_select_language);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the language screen rebuilds this screen, so resources
        // load again under the new locale. Cancelled or other results are ignored.
        if (requestCode == 5000 && resultCode == RESULT_OK) {
            Log.e("TAG", "onActivityResult: ");
            recreate();
            App.getsInstance().languageChanged = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the switch matches app_hide even if it changed while this
        // screen was away. The change listener ignores this update because the switch is not
        // pressed.
        launcherIconSwitch.setChecked(prefs3.getBoolean(R.string.app_hide, false));
    }

    @Override
    public void onPause() {
        // Unless Utility.shouldStayOpen returns true, pausing finishes every activity in the task.
        if (!Utility.shouldStayOpen(context))
            ((Activity) context).finishAffinity();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is cleared here.
        if (adsUtil != null) {
            adsUtil = null;
        }
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home or switching apps also finishes the whole task, whatever shouldStayOpen
        // returns.
        finishAffinity();
    }
}
