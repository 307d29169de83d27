/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer (com.mopub:mopub-sdk), because MoPub's ad
 * service is gone and the SDK's dependencies are not served here. It holds the ViewBinder that the
 * stand-in NativeAd inflates.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
