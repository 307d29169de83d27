/*
 * Stand-in for MoPub's MoPubErrorCode (com.mopub:mopub-sdk), because MoPub's ad service is gone and
 * the SDK's dependencies are not served here. The one error the stand-in banners and interstitials
 * give: a load without an ad unit id.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
