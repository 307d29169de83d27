/*
 * Stand-in for MoPub's NativeErrorCode (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. The errors the stand-in MoPubNative gives: a
 * request without an ad unit id, and a request with no renderer registered.
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    INVALID_REQUEST_URL,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}
