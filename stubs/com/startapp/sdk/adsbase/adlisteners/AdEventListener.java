/*
 * Stand-in for StartApp's AdEventListener (com.startapp:inapp-sdk), because the StartApp SDK is not
 * served here and its ad service is not rebuilt.
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
