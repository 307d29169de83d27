/*
 * Stand-in for MoPub's SdkConfiguration (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. It only carries the ad unit id and log level
 * given to MoPub.initializeSdk.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {

    private final String adUnitId;
    private final MoPubLog.LogLevel logLevel;

    private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
        this.adUnitId = adUnitId;
        this.logLevel = logLevel;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, logLevel);
        }
    }
}
