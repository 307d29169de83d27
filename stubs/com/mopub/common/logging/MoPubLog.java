/*
 * Stand-in for MoPub's MoPubLog (com.mopub:mopub-sdk), because MoPub's ad service is gone and the
 * SDK's dependencies are not served here. Only the log level the app names.
 */
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel {
        DEBUG
    }
}
