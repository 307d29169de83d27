/*
 * Stand-in for MoPub's SdkInitializationListener (com.mopub:mopub-sdk), because MoPub's ad service
 * is gone and the SDK's dependencies are not served here.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
