/*
 * Settings screen for the face-down alarm: a switch that stores the on or off state and registers
 * or unregisters sensorListener on the accelerometer, plus a chooser for the alarm action. The
 * action is stored as an int under pref_key_face_down_alarm_action, and one shared param key holds
 * its argument: 1 stores a package name, 2 stores a URL, and 0 is stored with no parameter. For
 * choices 1 and 2 the chooser opens a second dialog, and only that dialog stores the new action,
 * so backing out of it keeps the old one.
 */
package com.pridedor.compass.vault;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.adapter.ApplicationAdapterWithIcon;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import java.util.List;

public class MobileFaceDownActivity extends BaseActivity {
	LinearLayout actionLayout;
	/**
	 * Static, so it is shared by every instance. Only the switch handler sets it, so it stays
	 * false after startup until the user taps the switch, even when the stored preference says the
	 * alarm is on.
	 */
	static boolean faceDownEnabled=false;
	SwitchCompat faceDownSwitch;
	String[] actionNames;
	PreferenceUtils preferences;
	int selectedAction;
	Toolbar toolbar;
	TextView titleText;
	ImageView backButton;
	private void initToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.titleText = (TextView) findViewById(R.id.title_text);
		this.titleText.setText(getResources().getString(R.string.title_face_down_alarm));
		this.backButton = (ImageView) findViewById(R.id.back_button);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobileFaceDownActivity.this.onBackPressed();
			}
		});
		this.toolbar.setTitle("");
		setSupportActionBar(this.toolbar);
	}

	private void pickInstalledApp() {
		// Flag 0 lists every installed package, system packages included, in the order the package
		// manager returns them.
		final List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
		ApplicationAdapterWithIcon listAdapter = new ApplicationAdapterWithIcon(this, installedPackages);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.select_appltion).setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// The action is written with commit before the package name is written with apply.
				// For example, tapping the third row stores 1 and the packageName of
				// installedPackages.get(2).
				if (i >= 0) {
					MobileFaceDownActivity.this.preferences.putInt(R.string.pref_key_face_down_alarm_action, 1).commit();
					MobileFaceDownActivity.this.preferences.putString(R.string.pref_key_face_down_alarm_action_param, installedPackages.get(i).packageName).apply();
				}
			}
		});
		builder.show();
	}

	/**
	 * Done acts on selectedAction: the stored action until another choice is tapped.
	 */
	private void showActionDialog() {
		// The stored action is read again each time the dialog opens. For example, if 2 is stored
		// and the user taps no row, Done reopens the URL dialog.
		this.selectedAction = this.preferences.getInt(R.string.pref_key_face_down_alarm_action, 0);
		this.actionNames = getResources().getStringArray(R.array.facedown_action_titles);
		AlertDialog.Builder builder =
				new AlertDialog.Builder(this, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
		builder.setTitle(R.string.qa_facedown_alarm)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int i = MobileFaceDownActivity.this.selectedAction;
						// Only choice 0 is saved immediately. Choices 1 and 2 leave saving to the
						// follow-up dialog, and any other index does nothing.
						if (i != 0) {
							if (i != 1) {
								if (i == 2) {
									MobileFaceDownActivity.this.showUrlDialog();
								}
							} else {
								MobileFaceDownActivity.this.pickInstalledApp();
							}
						} else {
							MobileFaceDownActivity.this.preferences.putInt(R.string.pref_key_face_down_alarm_action, 0).commit();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The checked row is the stored action value, so the order of facedown_action_titles must
		// match the values 0, 1 and 2.
		builder.setSingleChoiceItems(this.actionNames, this.preferences.getInt(R.string.pref_key_face_down_alarm_action, 0), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MobileFaceDownActivity.this.selectedAction = which;
			}
		});
		builder.show();
	}

	private void showUrlDialog() {
		final EditText urlInput = new EditText(this);
		// Prefills whatever param is stored, which may be a package name saved by choice 1.
		urlInput.setText(this.preferences.getString(R.string.pref_key_face_down_alarm_action_param) != null ? this.preferences.getString(R.string.pref_key_face_down_alarm_action_param) : "");
		final AlertDialog dialog = new AlertDialog.Builder(this, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert)
				.setTitle(R.string.add_url)
				.setMessage(R.string.add_url_dialog_msg)
				.setView(urlInput).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					// This empty handler makes the positive button exist. Its real click behaviour
					// is attached after show().
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.cancel, null).create();
		// AlertDialog creates its buttons only when shown, so getButton has to come after show().
		dialog.show();
		// Replaces the default positive handler so the dialog stays open on invalid input
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Patterns.WEB_URL can match a bare host name with no scheme, and the text is
				// stored exactly as typed.
				if (TextUtils.isEmpty(urlInput.getText()) || !Patterns.WEB_URL.matcher(urlInput.getText()).matches()) {
					Toast.makeText(MobileFaceDownActivity.this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
					return;
				}
				MobileFaceDownActivity.this.preferences.putInt(R.string.pref_key_face_down_alarm_action, 2).commit();
				MobileFaceDownActivity.this.preferences.putString(R.string.pref_key_face_down_alarm_action_param, urlInput.getText().toString()).commit();
				dialog.dismiss();
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_down);
		initToolbar();
		this.preferences = new PreferenceUtils(this);
		this.actionLayout = (LinearLayout) findViewById(R.id.lyt_facedown_action);
		this.faceDownSwitch = (SwitchCompat) findViewById(R.id.switch_face_down_alarm);
		this.actionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MobileFaceDownActivity.this.showActionDialog();
			}
		});
		// Kept in a field so the switch handler can register and unregister the listener.
		this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The switch is set before its listener is attached, so the initial value writes nothing.
		this.faceDownSwitch.setChecked(this.preferences.getBoolean(R.string.pref_key_face_down_alarm, false));
		this.faceDownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					MobileFaceDownActivity.this.preferences.putBoolean(R.string.pref_key_face_down_alarm, isChecked).commit();
					faceDownEnabled=isChecked;
					if (isChecked) {
						// A missing accelerometer is only logged, and registration is still
						// attempted afterwards.
						if (MobileFaceDownActivity.this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
							Log.d("TAG", "TYPE_ACCELEROMETER not available");
						}
						SensorManager manager = MobileFaceDownActivity.this.sensorManager;
						// The return skips the unregister call below.
						manager.registerListener(sensorListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
						return;
					}
					// Reached only when the switch is turned off.
					sensorManager.unregisterListener(sensorListener);
				}
			}
		});
	}

	protected void onPause() {
		super.onPause();
		// Here super.onPause runs before the shouldStayOpen check, the reverse of the order in the
		// other screens.
		boolean check = Utility.shouldStayOpen(this);
		if (!check) {
			finishAffinity();
		}
	}

	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Home and Recents close the task without checking shouldStayOpen.
		finishAffinity();
	}
}
