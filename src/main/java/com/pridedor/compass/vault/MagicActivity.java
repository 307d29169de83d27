/*
 * Settings screen that hides the launcher icon, with three buttons that open the dialer, an image
 * viewer and a web page. Turning the switch on stores the flag, removes the home shortcut and
 * disables the SplashActivityAlias component. Turning it off re-adds a shortcut and enables the
 * alias again. pref_key_magic_ucase_short_add tracks whether an install broadcast has been sent:
 * it is set after adding and cleared by removal, which keeps the two paired. Home does not close
 * the task here; only the shouldStayOpen check in onPause can do that.
 */
package com.pridedor.compass.vault;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class MagicActivity extends BaseActivity {
	Button callButton;
	Button galleryButton;
	SwitchCompat magicSwitch;
	PreferenceUtils preferences;
	Button websiteButton;
	ImageView backButton;
	Toolbar toolbar;
	TextView titleText;

	/**
	 * Updates the timestamp and the short flag on every call, but sends the install broadcast only
	 * while short_add is false. For example, two calls with no removal between them send one
	 * broadcast; the second call only updates the time.
	 */
	private void addHomeShortcut() {
		boolean shortucted = this.preferences.getBoolean(R.string.pref_key_magic_ucase_short_add, false);
		this.preferences.putLong(R.string.pref_key_magic_ucase, System.currentTimeMillis()).apply();
		this.preferences.putBoolean(R.string.pref_key_magic_ucase_short, true).apply();
		if (!shortucted) {
			Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
			shortcutIntent.setAction("android.intent.action.MAIN");
			Intent addIntent = new Intent();
			addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
			addIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
			addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			// The broadcast returns no result, so short_add is set whether or not a launcher
			// actually created the shortcut.
			getApplicationContext().sendBroadcast(addIntent);
			this.preferences.putBoolean(R.string.pref_key_magic_ucase_short_add, true).apply();
		}
	}

	/**
	 * Sends the uninstall broadcast with the same target intent and name that addHomeShortcut
	 * uses, then clears short_add so the next add sends a broadcast again.
	 */
	private void removeHomeShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
		shortcutIntent.setAction("android.intent.action.MAIN");
		Intent addIntent = new Intent();
		addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
		addIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
		addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
		this.preferences.putBoolean(R.string.pref_key_magic_ucase_short_add, false).apply();
	}

	private void initToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.titleText = (TextView) findViewById(R.id.title_text);
		this.titleText.setText(getResources().getString(R.string.title_magic_trick));
		this.backButton = (ImageView) findViewById(R.id.back_button);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MagicActivity.this.onBackPressed();
			}
		});
		this.toolbar.setTitle("");
		setSupportActionBar(this.toolbar);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_trick);
		initToolbar();
		this.magicSwitch = (SwitchCompat) findViewById(R.id.switch_magic_trick);
		this.callButton = (Button) findViewById(R.id.quik_dial);
		this.galleryButton = (Button) findViewById(R.id.quik_go);
		this.websiteButton = (Button) findViewById(R.id.quik_visit);
		this.preferences = new PreferenceUtils(this);
		this.magicSwitch.setChecked(this.preferences.getBoolean(R.string.pref_key_magic_ucase_enabled, false));
		this.magicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed ignores checked changes made from code, so only a user tap writes the
				// preference and switches the alias on or off.
				if (buttonView.isPressed()) {
					MagicActivity.this.preferences.putBoolean(R.string.pref_key_magic_ucase_enabled, isChecked);
					MagicActivity.this.preferences.save();
					PackageManager pm = MagicActivity.this.getPackageManager();
					if (isChecked) {
						// The brand match ignores case. The dialog is only informational: hiding
						// goes ahead at once without waiting for it, and its button just dismisses
						// it.
						final String dev = Build.BRAND;
						if (dev != null && (dev.equalsIgnoreCase("Xiaomi") || dev.equalsIgnoreCase("Redmi"))) {
							MaterialDialog.Builder builder = new MaterialDialog.Builder(MagicActivity.this);
							builder.setTitle("Found Xiaomi Device!");
							builder.setMessage("It's Take a time to remove app icon from Home Screen");
							builder.setCancelable(false);
							String yes = MagicActivity.this.getResources().getString(android.R.string.yes);
							builder.setPositiveButton(yes, new AbstractDialog.OnClickListener() {
								public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});
							builder.build().show();
						}
						// The shortcut is removed before the alias is disabled with DONT_KILL_APP, so the
						// process keeps running.
						MagicActivity.this.removeHomeShortcut();
						// Disable the launcher alias so the app icon disappears
						pm.setComponentEnabledSetting(new ComponentName(MagicActivity.this, "com.pridedor.compass.vault.SplashActivityAlias"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					} else {
						MagicActivity.this.addHomeShortcut();
						// Re-enabling the alias with DONT_KILL_APP brings the launcher icon back
						// without stopping the running process.
						pm.setComponentEnabledSetting(new ComponentName(MagicActivity.this, "com.pridedor.compass.vault.SplashActivityAlias"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					}

				}
			}
		});
		this.callButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// An empty tel: URI opens the dialer with no number filled in.
				Intent intent = new Intent("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"));
				// launchingExternalApp is set before startActivity, so it is already set when this
				// screen pauses.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				Utility.launchingExternalApp = Boolean.TRUE;
				MagicActivity.this.startActivity(intent);
			}
		});
		this.websiteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the dial button, this sets no launchingExternalApp flag before leaving
				// the screen.
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.appsite.example"));
				MagicActivity.this.startActivity(browserIntent);
			}
		});
		this.galleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setType("image/*");
				// The view intent has a MIME type but no data. NEW_TASK starts the viewer in a
				// task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MagicActivity.this.startActivity(intent);
			}
		});
	}

	protected void onPause() {
		boolean check = Utility.shouldStayOpen(this);
		if (!check) {
			finishAffinity();
		}
		super.onPause();
	}

	/**
	 * Unlike the other screens, leaving by Home does not close the task here. Only the
	 * shouldStayOpen check in onPause applies.
	 */
	protected void onUserLeaveHint() {
	}
}
