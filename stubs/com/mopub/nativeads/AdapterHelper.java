/*
 * Stand-in for MoPub's AdapterHelper (com.mopub:mopub-sdk), because MoPub's ad service is gone and
 * the SDK's dependencies are not served here. getAdView() renders the NativeAd through the
 * renderer registered on its MoPubNative; the ViewBinder argument is not used, the renderer's
 * binder names the layout.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {

    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return nativeAd.renderAdView(context, convertView, parent);
    }
}
