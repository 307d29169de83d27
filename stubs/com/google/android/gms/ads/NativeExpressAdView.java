/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (com.google.android.gms:play-services-ads, a
 * discontinued format), because play-services-ads is not served here and its ad service is not
 * rebuilt. loadAd() shows a plain "Ad" label in the view on the main looper; nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and no ad size or unit id is checked, though the real view needs both
     * set before it loads.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.DKGRAY);
                label.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }
}
