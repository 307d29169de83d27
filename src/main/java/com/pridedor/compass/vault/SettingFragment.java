/*
 * Builds the settings screen inside a fragment. onCreateView inflates the layout, creates the
 * preference store and the ads helper, binds every row and then wires them. Most rows open another
 * screen. The intruder-selfie switch and the hide-app switch write their values to preferences,
 * but only on a real press. Hiding the app removes the launcher shortcut and disables a launcher
 * alias component. Showing it adds the shortcut back and enables the alias. onResume reloads the
 * hide switch from preferences, and onPause closes the task unless shouldStayOpen allows staying.
 */
package com.pridedor.compass.vault;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.LocaleHelper;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.fenlavia.adsload.MoPubAdsUtil;

import java.util.HashMap;

/**
 * Settings screen hosted in an activity. Each row opens its own screen or toggles a stored
 * preference. Most navigation intents carry FLAG_ACTIVITY_NO_USER_ACTION so that moving
 * to them does not count as the user leaving.
 */
public class SettingFragment extends Fragment {
    TextView versionText;
    TextView shareText;

    TextView languageText;
    TextView privacyPolicyText;
    SwitchCompat intruderSelfieSwitch;
    SwitchCompat hideAppSwitch;
    /**
     * Tappable row containers. Each one gets its click handling in setupListeners.
     */
    LinearLayout changePasswordLayout;
    LinearLayout securityQuestionLayout;
    LinearLayout faceDownLayout;
    LinearLayout uninstallLayout;
    LinearLayout intruderSelfieLayout;
    LinearLayout languageLayout;
    LinearLayout magicLayout;
    LinearLayout adContainer;
    /**
     * The shared preference store for every setting read or written here. It is created in
     * onCreateView before any listener uses it.
     */
    PreferenceUtils preferences;
    /**
     * Loads the bottom banner. It is set to null in onDestroyView.
     */
    MoPubAdsUtil adsUtil;
    private View rootView;
    /**
     * The host activity, set in onCreateView. onPause casts it to Activity to close the task.
     */
    private Context context;

    /**
     * Every call stamps the shortcut date and sets the answer flag. The install broadcast is sent
     * only while pref_shortcut_created_key is false, and then that key is set. For example, show,
     * show sends one install broadcast, while show, hide, show sends install, uninstall, install,
     * because removeShortcut clears the key.
     */
    private void createShortcut() {
        boolean shortcut_create = this.preferences.getBoolean(R.string.pref_shortcut_created_key, false);
        this.preferences.putLong(R.string.pref_shortcut_date_key, System.currentTimeMillis()).apply();
        this.preferences.putBoolean(R.string.pref_shortcut_ans_key, true).apply();
        if (!shortcut_create) {
            Intent shortcutIntent = new Intent(this.context.getApplicationContext(), MainActivity.class);
            shortcutIntent.setAction("android.intent.action.MAIN");
            Intent addIntent = new Intent();
            addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            addIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.ic_vault_name));
            addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this.context.getApplicationContext(), R.mipmap.ic_launcher));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            this.context.getApplicationContext().sendBroadcast(addIntent);

            this.preferences.putBoolean(R.string.pref_shortcut_created_key, true).apply();
        }
    }

    /**
     * Sends the uninstall broadcast with the same target intent and name used to install the
     * shortcut. It then clears the created flag so the next createShortcut installs again.
     */
    private void removeShortcut() {
        Intent shortcutIntent = new Intent(this.context.getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent addIntent = new Intent();
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.ic_vault_name));
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        this.context.getApplicationContext().sendBroadcast(addIntent);
        this.preferences.putBoolean(R.string.pref_shortcut_created_key, false).apply();

    }

    /**
     * Looks up the stored language code in language_code_list and shows the name at the same index
     * of language_name_list. The loop runs over language_list's length, so the three arrays must
     * line up index by index. If no code matches, the label keeps its current text.
     */
    private void updateLanguageText() {
        if (LocaleHelper.getLanguage(getActivity()) != null) {
            String[] languagesArr = getResources().getStringArray(R.array.language_list);
            String[] languagesNames = getResources().getStringArray(R.array.language_name_list);
            String[] languagesTag = getResources().getStringArray(R.array.language_code_list);

            for (int i = 0; i < languagesArr.length; i++) {
                if (LocaleHelper.getLanguage(getActivity()).equals(languagesTag[i])) {
                    languageText.setText(languagesNames[i]);
                }
            }
        }
    }

    /**
     * Records the screen view under the SettingsActivity name, not this fragment's name.
     */
    public void trackSettingsScreen() {
        TrackerModel event = new TrackerModel();
        event.setEvent_category("Screen");
        event.setEvent_names(SettingsActivity.class.getSimpleName());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view", "true");
        event.setEvent_properties(properties);
        new AnalyticsTrackerManager(context, event);
    }

    /**
     * Records one "Setting Click" event whose Setting property names the row, for example
     * "ShareApp".
     */
    public void trackSettingClick(String settingName) {
        TrackerModel event = new TrackerModel();
        event.setEvent_category("Setting");
        event.setEvent_names("Setting Click");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Setting", settingName);
        event.setEvent_properties(properties);
        new AnalyticsTrackerManager(context, event);
    }

    /**
     * Runs once per created view, after bindViews, because every field used here comes from there.
     * It fills the version, wires each row, loads the banner when ads are on, sets the language
     * label, and then logs the screen view.
     */
    public void setupListeners() {

        try {
            // If the package lookup fails, the version label keeps its layout text.
            String appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionText.setText(appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("Change Password");
                Intent intent = new Intent(context, ConfigurePasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The change-password action tells ConfigurePasswordActivity which mode to open
                // in.
                intent.putExtra("ACTION", Utility.ACTION_CHANGE_PASSWORD);
                startActivity(intent);

            }
        });
        securityQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("Change SecurityQuestion");
                Intent intent = new Intent(context, SetupSecurityQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // FromSettings marks this launch as coming from settings, as opposed to the
                // first-time setup after setting a PIN.
                intent.putExtra("FromSettings", true);
                intent.putExtra("ACTION", Utility.ACTION_CHANGE_PASSWORD);
                startActivity(intent);
            }
        });

        // The stored value is applied before the listener below is attached, so this setChecked
        // does not fire it.
        intruderSelfieSwitch.setChecked(preferences.getBoolean(R.string.pref_intruder_selfie, false));
        // A tap on the row flips the switch. The listener then saves the new value because the row
        // is in its pressed state.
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Tracked on every change, including changes made from code. Only changes made
                // while the switch or its row is pressed are saved, so other setChecked calls
                // from code write nothing.
                trackSettingClick("Change IntruderSelfie");
                if (compoundButton.isPressed() || intruderSelfieLayout.isPressed()) {

                    preferences.putBoolean(R.string.pref_intruder_selfie, isChecked);
                    preferences.commit();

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
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("UninstallProtection");
                Intent intent = new Intent(context, UninstallProtectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
        // The language screen is started for a result with request code 5000, which
        // onActivityResult checks. This row sends no click event.
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LanguageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("ACTION", Utility.ACTION_CHANGE_PASSWORD);
                startActivityForResult(intent, 5000);
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is share_hide_text followed directly by the store details
                // address built from this package name.
                trackSettingClick("ShareApp");
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.TEXT", getString(R.string.share_hide_text) + Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(sendIntent);
            }
        });

        magicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MagicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        hideAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean isActivated) {
                // Only a real press acts here. onResume's setChecked from the stored value changes
                // the switch without pressing it, so nothing is written or toggled then.
                if (compoundButton.isPressed()) {
                    PackageManager packageManager = context.getPackageManager();
                    Boolean pref_hide_included = isActivated;
                    preferences.putBoolean(R.string.pref_hide_app, pref_hide_included);
                    preferences.commit();
                    PackageManager pm = context.getPackageManager();
                    // Hiding removes the shortcut and disables the alias component. Showing re-adds the
                    // shortcut and enables the alias. With DONT_KILL_APP the app keeps running while
                    // the launcher entry changes.
                    // The preference is saved first, so it follows the switch even if the package
                    // lookup fails.
                    if (isActivated) {
                        removeShortcut();
                        try {
                            PackageInfo mPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            pm.setComponentEnabledSetting(new ComponentName(mPackageInfo.packageName, "com.pridedor.calculator.vault.MainActivityAlias"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        createShortcut();
                        try {
                            PackageInfo mPackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                            pm.setComponentEnabledSetting(new ComponentName(mPackageInfo.packageName, "com.pridedor.calculator.vault.MainActivityAlias"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSettingClick("PrivacyPolicy");

                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.putExtra("url", "file:///android_asset/Privacy_Policy/privacy_policy_inapp.html");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
        // The banner loads unless pref_show_ads is stored as false. A missing value counts as
        // true.
        if (preferences.getBoolean(R.string.pref_show_ads, true)) {
            adsUtil.loadBannerAd(adContainer, 1, 0);

        }
        updateLanguageText();
        trackSettingsScreen();

    }

    /**
     * Finds every view that setupListeners uses. It must run before setupListeners, or those
     * fields are null.
     */
    public void bindViews(View view) {
        adContainer = (LinearLayout) view.findViewById(R.id.bottom_ad_container);
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.view_18);
        securityQuestionLayout = (LinearLayout) view.findViewById(R.id.view_22);
        faceDownLayout = (LinearLayout) view.findViewById(R.id.view_20);
        uninstallLayout = (LinearLayout) view.findViewById(R.id.view_26);
        intruderSelfieLayout = (LinearLayout) view.findViewById(R.id.view_24);
        languageLayout = (LinearLayout) view.findViewById(R.id.view_21);
        intruderSelfieSwitch = (SwitchCompat) view.findViewById(R.id.intruderSelfieSwitch);
        versionText = (TextView) view.findViewById(R.id.versionText);
        privacyPolicyText = (TextView) view.findViewById(R.id.privacyPolicyText);
        shareText = (TextView) view.findViewById(R.id.textView_2);
        languageText = (TextView) view.findViewById(R.id.languageText);
        hideAppSwitch = (SwitchCompat) view.findViewById(R.id.text_13);
        magicLayout = (LinearLayout) view.findViewById(R.id.layout_magic);
        TextView textView_20 = (TextView) view.findViewById(R.id.textView_20);
        TextView textView_3 = (TextView) view.findViewById(R.id.textView_3);
        TextView textView_17 = (TextView) view.findViewById(R.id.textView_17);
        TextView textView_10 = (TextView) view.findViewById(R.id.textView_10);
        TextView textView_16 = (TextView) view.findViewById(R.id.textView_16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the language screen.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            Log.e("TAG", "onActivityResult: ");
            if ((getActivity() instanceof MainActivity)) {

            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The layout is inflated with no parent, so its root's layout parameters are not applied
        // against a container.
        rootView = layoutInflater.inflate(R.layout.activity_settings, null);
        // context must be set before the preferences and ads helper are built from it, and before
        // bindViews and setupListeners use them.
        this.context = getActivity();
        this.preferences = new PreferenceUtils(this.context);
        this.adsUtil = new MoPubAdsUtil(this.context);
        bindViews(this.rootView);
        setupListeners();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the ads helper along with the view. A new one is made in the next onCreateView.
        if (this.adsUtil != null) {
            adsUtil = null;
        }
    }

    @Override
    public void onPause() {
        // Unless Utility.shouldStayOpen returns true, pausing this fragment closes the host
        // activity's whole task.
        if (!Utility.shouldStayOpen(context)) {
            ((Activity) context).finishAffinity();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hide switch is first filled here, not in setupListeners. Because the switch is not
        // pressed, its listener skips the shortcut and component changes.
        hideAppSwitch.setChecked(preferences.getBoolean(R.string.pref_hide_app, false));
    }
}
