/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads, the
 * generation before 20.0), because play-services-ads is not served here and its ad service is not
 * rebuilt. The app only hands it a listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
