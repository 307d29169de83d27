/*
 * Stand-in for StartApp's Banner (com.startapp:inapp-sdk), because the StartApp SDK is not served
 * here and its ad service is not rebuilt. loadAd() answers the listener on the main looper: without
 * a StartApp app id (the manifest meta-data com.startapp.sdk.APPLICATION_ID) it fails, otherwise
 * the banner holds a plain "Ad" label, reports the ad received and then one impression. A click on
 * the label reports a click. Nothing is fetched.
 */
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppAd;

public class Banner extends FrameLayout {

    private final int widthDp;
    private final int heightDp;
    private BannerListener bannerListener;

    public Banner(Activity activity) {
        this(activity, 320, 50);
    }

    Banner(Context context, int widthDp, int heightDp) {
        super(context);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }

    public void loadAd() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(StartAppAd.appId(getContext()))) {
                    if (bannerListener != null) {
                        bannerListener.onFailedToReceiveAd(Banner.this);
                    }
                    return;
                }
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.DKGRAY);
                label.setBackgroundColor(Color.LTGRAY);
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bannerListener != null) {
                            bannerListener.onClick(Banner.this);
                        }
                    }
                });
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(label, new LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
                if (bannerListener != null) {
                    bannerListener.onReceiveAd(Banner.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerListener != null) {
                            bannerListener.onImpression(Banner.this);
                        }
                    }
                });
            }
        });
    }
}
