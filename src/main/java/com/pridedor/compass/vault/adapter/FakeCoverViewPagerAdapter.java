/*
 * Pages through fake-cover choices, one page per title with an image and a switch; the switch that
 * is on marks the choice stored under key_current_fake_lock, kept as page index plus one. Turning
 * on the first or second page opens LockFakeCoverEgActivity for a result, while the third page
 * saves 3 at once and refreshes. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page, so all switches re-read the preference.
 */
package com.pridedor.compass.vault.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.pridedor.compass.vault.LockFakeCoverEgActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.utils.PreferenceUtils;

public class FakeCoverViewPagerAdapter extends PagerAdapter {
    Context context;
    int[] icons;
    String[] titles;
    String[] subtitles;
    LayoutInflater layoutInflater;
    PreferenceUtils preferenceUtils;

    public FakeCoverViewPagerAdapter(Context context, String[] title, String[] subtitles, int[] icons) {
        this.context = context;
        this.titles = title;
        this.subtitles = subtitles;
        this.icons = icons;
        preferenceUtils = new PreferenceUtils(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are removed by casting to CardView, so the root view of fake_cover_view must be a
        // CardView.
        container.removeView((CardView) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // titles sets the page count; subtitles and icons are read at the same position and need
        // at least as many entries.
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.fake_cover_view, container, false);
        ImageView imageView = view.findViewById(R.id.iv_fake_cover);
        imageView.setImageResource(icons[position]);
        final SwitchCompat switchCompat = view.findViewById(R.id.switchCompatFakeCover);
        switchCompat.setText(subtitles[position]);
        switchCompat.setTextColor(Color.WHITE);

        // With no saved value the default 3 applies, so page index 2 is shown on; a stored 1, for
        // example, turns on page 0 only.
        if (preferenceUtils.getInt(R.string.key_current_fake_lock, 3) == (position + 1)) {
            switchCompat.setChecked(true);
        } else
            switchCompat.setChecked(false);


        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed ignores changes made in code, so only a user tap reaches the switch
                // below; turning a switch off does nothing, because only the checked case is
                // handled.
                if (compoundButton.isPressed()) {
                    if (b) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(context, LockFakeCoverEgActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                // The page index travels as POSITION, and the result returns to
                                // the hosting Activity's onActivityResult under request code 1200;
                                // context must be an Activity for this cast.
                                intent.putExtra("POSITION", (position));
                                ((Activity) context).startActivityForResult(intent, 1200);

                                break;
                            case 1:
                                Intent intent1 = new Intent(context, LockFakeCoverEgActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent1.putExtra("POSITION", (position));
                                ((Activity) context).startActivityForResult(intent1, 1200);

                                break;
                            case 2:
                                // The third page needs no extra screen: it stores 3, its index
                                // plus one, and rebuilds the pages so the other switches show off.
                                preferenceUtils.put(R.string.key_current_fake_lock, 3).apply();
                                notifyDataSetChanged();
                                break;
                        }
                    }
                }
            }
        });
        container.addView(view);
        return view;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
