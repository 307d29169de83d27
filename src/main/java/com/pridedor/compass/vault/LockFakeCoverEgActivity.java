/*
 * Demonstrates how a fake cover works and lets the user apply one by long-pressing the control it
 * shows. The POSITION extra picks the demo: 0, which is also the default when the extra is absent,
 * shows the OK button, and any other value shows the scanner icon. A long press stores 1 for OK or
 * 2 for the scanner under the fake cover preference and closes the screen. The pager screen reads
 * the same key. Pressing Home, or pausing while shouldStayOpen is false, finishes the whole task.
 */
package com.pridedor.compass.vault;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import java.util.HashMap;

public class LockFakeCoverEgActivity extends BaseActivity {
	Button okButton;
	RelativeLayout okLayout;
	ImageView scannerIcon;
	RelativeLayout scannerLayout;
	TextView hintText;

	/**
	 * Builds a screen-view event named after this class, with the single property view=true, and
	 * passes it to the AnalyticsTrackerManager constructor. No reference to the manager is kept.
	 */
	public void trackScreenView() {
		TrackerModel trackerModel = new TrackerModel();
		trackerModel.setEvent_category("Screen");
		trackerModel.setEvent_names(LockFakeCoverEgActivity.class.getSimpleName());
		HashMap<String, String> eventProperties = new HashMap<>();
		eventProperties.put("view", "true");
		trackerModel.setEvent_properties(eventProperties);
		new AnalyticsTrackerManager(this, trackerModel);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_cover_eg);
		this.scannerLayout = (RelativeLayout) findViewById(R.id.scanner_layout);
		this.okLayout = (RelativeLayout) findViewById(R.id.ok_layout);
		this.okButton = (Button) findViewById(R.id.ok);
		this.scannerIcon = (ImageView) findViewById(R.id.scanner_icon);
		this.hintText = (TextView) findViewById(R.id.fc_hint_msg);
		if (getIntent().getIntExtra("POSITION", 0) == 0) {
			this.hintText.setText("How to use? Long press on \"OK\" will apply cover and will open before lock screen.Let's try and apply this cover.");
			this.okLayout.setVisibility(View.VISIBLE);
			this.scannerLayout.setVisibility(View.GONE);
		} else {
			this.hintText.setText("How to use? Long press on scanner will apply cover and will open before lock screen.Let's try and apply this cover.");
			this.okLayout.setVisibility(View.GONE);
			this.scannerLayout.setVisibility(View.VISIBLE);
		}
		this.okButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The value 1 selects the pager's first page, "Force Close", because the pager
				// subtracts one from the stored value to get its page index.
				new PreferenceUtils(LockFakeCoverEgActivity.this).putInt(R.string.pref_key_lock_fakecover_list, 1).apply();
				LockFakeCoverEgActivity.this.finish();
				// Returning true consumes the long press, so no ordinary click is delivered after
				// it.
				return true;
			}
		});
		this.scannerIcon.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The value 2 selects the pager's second page, "Finger Print".
				new PreferenceUtils(LockFakeCoverEgActivity.this).putInt(R.string.pref_key_lock_fakecover_list, 2).apply();
				LockFakeCoverEgActivity.this.finish();
				return true;
			}
		});
		trackScreenView();
	}

	protected void onPause() {
		// Leaving the screen closes the whole task unless Utility.shouldStayOpen returns true.
		boolean check = Utility.shouldStayOpen(this);
		if (!check) {
			finishAffinity();
		}
		super.onPause();
	}

	/**
	 * Pressing Home or Recents always closes the task, without checking shouldStayOpen.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finishAffinity();
	}
}
