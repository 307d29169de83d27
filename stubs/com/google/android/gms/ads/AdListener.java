/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads, the
 * onAdFailedToLoad(int) generation), because play-services-ads is not served here and its ad
 * service is not rebuilt. Callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
