/*
 * Loads all selfies with the same time-descending query the list uses, so list positions and pages
 * line up, and builds a pager over them. The starting page is the tapped selfie's index, found by
 * id, or else the position extra.
 */
package com.pridedor.compass.vault;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.pridedor.compass.vault.adapter.IntruderSelfiePagerAdapter;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.utils.Utility;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Pages through the intruder selfies (newest first, as the list shows them), opened at the one
 * that was tapped.
 */
public class IntruderSelfieDetailActivity extends BaseActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie_detail);
        getSupportActionBar().setTitle(getString(R.string.intruder_selfies_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Either extra may be absent: the selfie is then null and the position falls back to 0.
        IntruderSelfie selfie = (IntruderSelfie) getIntent().getSerializableExtra("intruderSelfiExtra");
        int position = getIntent().getIntExtra(Utility.EXTRA_POSITION, 0);
        ArrayList<IntruderSelfie> selfies = new ArrayList<>();
        try {
            selfies.addAll(Utility.getDatabaseHelper(this).getIntruderSelfieDao().queryBuilder().orderBy("time", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The tapped selfie is found by its id, in case the list changed since the tap.
        for (int i = 0; i < selfies.size(); i++) {
            // When no id matches, the position from the intent stands.
            if (selfie != null && selfies.get(i).id == selfie.id) {
                position = i;
            }
        }
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new IntruderSelfiePagerAdapter(this, selfies));
        // ViewPager clamps an item outside its range, so a stale position opens the nearest page.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }
}
