/*
 * Stand-in for MoPub's SdkConfiguration (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. The ad unit id and log level given to it are
 * not used: nothing is fetched or logged.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
