/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (com.google.firebase:
 * firebase-config), because Firebase Remote Config is not served here.
 */
package com.google.firebase.remoteconfig;

/**
 * Has no fetch time or fetch status, unlike the real one.
 */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
