/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (com.google.firebase:
 * firebase-config), because Firebase Remote Config is not served here. The minimum fetch interval
 * is not used (FirebaseRemoteConfig reads a local file on every fetch); developer mode is never on.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {

        /**
         * A negative interval is taken without the IllegalArgumentException the real builder
         * throws.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
