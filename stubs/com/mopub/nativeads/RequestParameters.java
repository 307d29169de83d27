/*
 * Stand-in for MoPub's RequestParameters (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. The assets asked for are not used: the stand-in
 * NativeAd always shows the same plain ad.
 */
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, MAIN_IMAGE, CALL_TO_ACTION_TEXT, ICON_IMAGE, STAR_RATING
    }

    private RequestParameters() {
    }

    public static class Builder {

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
