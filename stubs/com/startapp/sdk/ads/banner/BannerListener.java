/*
 * Stand-in for StartApp's BannerListener (com.startapp:inapp-sdk), because the StartApp SDK is not
 * served here and its ad service is not rebuilt.
 */
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
