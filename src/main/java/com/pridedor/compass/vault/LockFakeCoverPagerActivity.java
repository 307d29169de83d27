/*
 * Shows the three fake cover choices in a swipe pager with a row of dot indicators, opening on the
 * cover that is currently stored. pageValues, pageTitles and pageIcons are parallel arrays passed
 * to the adapter, and page index i matches stored value i+1. The dots are drawn once directly in
 * onCreate, so they are right even if no page selection event fires, and after that the page
 * listener redraws them. When another screen returns, onActivityResult refreshes the adapter so
 * the pages redraw with any newly stored choice.
 */
package com.pridedor.compass.vault;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridedor.compass.vault.adapter.FakeCoverViewPagerAdapter;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;

import java.util.HashMap;

public class LockFakeCoverPagerActivity extends BaseActivity {
	PagerAdapter adapter;

	TextView[] dots;
	String[] pageTitles;
	int[] pageIcons;

	String[] pageValues;
	ViewPager viewPager;
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each selection rebuilds the whole row of dots for the new position.
			LockFakeCoverPagerActivity.this.updateDots(position);
		}

		public void onPageScrollStateChanged(int state) {
		}
	};
	private LinearLayout dotsContainer;

	/**
	 * Clears the container and adds one bullet TextView per title. Every dot takes
	 * inactiveColors[position] and the current dot then takes activeColors[position], so both
	 * color arrays are indexed by page and need at least as many entries as there are pages.
	 * Example: position 2 colors all dots with inactiveColors[2] and the third dot with
	 * activeColors[2].
	 */
	private void updateDots(int position) {
		this.dots = new TextView[this.pageTitles.length];
		int[] activeColors = getResources().getIntArray(R.array.pak_dot_active);
		int[] inactiveColors = getResources().getIntArray(R.array.pak_dot_inactive);
		this.dotsContainer.removeAllViews();
		int i = 0;
		TextView[] textViewArr;
		while (true) {
			textViewArr = this.dots;
			if (i >= textViewArr.length) {
				break;
			}
			this.dots[i] = new TextView(this);
			this.dots[i].setText(Html.fromHtml("&#8226;"));
			this.dots[i].setTextSize(35.0f);
			this.dots[i].setTextColor(inactiveColors[position]);
			this.dotsContainer.addView(this.dots[i]);
			i++;
		}
		// Guards the position lookup for the case where pageTitles is empty.
		if (textViewArr.length > 0) {
			textViewArr[position].setTextColor(activeColors[position]);
		}
	}

	public void trackScreenView() {
		TrackerModel trackerModel = new TrackerModel();
		trackerModel.setEvent_category("Screen");
		trackerModel.setEvent_names(LockFakeCoverPagerActivity.class.getSimpleName());
		HashMap<String, String> eventProperties = new HashMap<>();
		eventProperties.put("view", "true");
		trackerModel.setEvent_properties(eventProperties);
		new AnalyticsTrackerManager(this, trackerModel);
	}

	/**
	 * Runs for any request or result code, for example after the example screen stores a new cover
	 * value.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_cover_swipe);
		this.dotsContainer = (LinearLayout) findViewById(R.id.dots_container);
		this.pageValues = new String[]{"1", "2", "3"};
		this.pageTitles = new String[]{"Force Close", "Finger Print", "None"};
		this.pageIcons = new int[]{R.drawable.ic_fc, R.drawable.ic_fingerprint_black_24dp, R.drawable.ic_lock_open_black_24dp};
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		FakeCoverViewPagerAdapter fakeCoverViewPagerAdapter = new FakeCoverViewPagerAdapter(this, this.pageValues, this.pageTitles, this.pageIcons);
		this.adapter = fakeCoverViewPagerAdapter;
		this.viewPager.setAdapter(fakeCoverViewPagerAdapter);
		// When nothing is stored, the default 3 gives index 2, the "None" page. Stored values must
		// stay between 1 and 3, or the index falls outside the dot and color arrays.
		updateDots(this.prefs.getInt(R.string.pref_key_lock_fakecover_list, 3) - 1);
		this.viewPager.addOnPageChangeListener(this.pageChangeListener);
		this.viewPager.setCurrentItem(this.prefs.getInt(R.string.pref_key_lock_fakecover_list, 3) - 1);
		trackScreenView();
	}

	protected void onPause() {
		boolean check = Utility.shouldStayOpen(this);
		if (!check) {
			finishAffinity();
		}
		super.onPause();
	}

	/**
	 * Home and Recents close the task without checking shouldStayOpen, the same as in the example
	 * screen.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finishAffinity();
	}
}
