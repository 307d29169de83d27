/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads, the
 * generation before 20.0), because play-services-ads is not served here and its ad service is not
 * rebuilt. No code path makes one: the app only tests for it and hands it a listener, which an ad
 * that never loads never calls.
 */
package com.google.android.gms.ads;

public class InterstitialAd {

    /**
     * The listener is dropped here, while the real InterstitialAd keeps it and calls it on its ad
     * events.
     */
    public void setAdListener(AdListener adListener) {
    }
}
