/*
 * Stand-in for MoPub's MoPubNative (com.mopub:mopub-sdk), because MoPub's ad service is gone and
 * the SDK's dependencies are not served here. makeRequest() answers the listener on the main
 * looper: without an ad unit id it fails with INVALID_REQUEST_URL, without a registered renderer
 * with NATIVE_RENDERER_CONFIGURATION_ERROR, otherwise it delivers a NativeAd that renders through
 * the registered renderer's layout. Nothing is fetched.
 */
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;
import android.text.TextUtils;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        // Each call replaces the renderer held here, so only the last one registered is used;
        // MoPub's MoPubNative adds each renderer to a registry and keeps them all.
        this.renderer = renderer;
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
                } else if (renderer == null) {
                    listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                } else {
                    listener.onNativeLoad(new NativeAd(renderer.viewBinder));
                }
            }
        });
    }
}
