/*
 * Stand-in for MoPub's MoPubView banner (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. loadAd() answers the listener on the main looper:
 * without an ad unit id it fails with MISSING_AD_UNIT_ID, otherwise the view holds a plain "Ad"
 * label of the chosen height and reports it loaded. A click on the label reports a banner click.
 * Nothing is fetched and nothing refreshes.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        /**
         * Only two heights, while the real enum has more sizes, such as HEIGHT_90 and MATCH_VIEW.
         */
        HEIGHT_50(50), HEIGHT_250(250);

        final int heightDp;

        MoPubAdSize(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    /**
     * onBannerExpanded and onBannerCollapsed are never called here, while the real banner calls
     * them when a rich-media ad expands or collapses.
     */
    public interface BannerAdListener {
        void onBannerLoaded(@NonNull MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    /** The stand-in never refreshes. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    /**
     * Every load with an ad unit id succeeds, while the real banner can fail with NO_FILL.
     */
    public void loadAd() {
        final String unitId = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    if (bannerAdListener != null) {
                        bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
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
                        if (bannerAdListener != null) {
                            bannerAdListener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
                removeAllViews();
                addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }
}
