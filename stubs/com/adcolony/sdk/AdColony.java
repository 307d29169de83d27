/*
 * Stand-in for AdColony's AdColony entry point (com.adcolony:sdk), because the AdColony SDK is not
 * served here and its ad service is not rebuilt. configure() only remembers the app id;
 * it succeeds when an app id is given.
 */
package com.adcolony.sdk;

import android.app.Application;
import android.text.TextUtils;

public class AdColony {

    private static String appId;

    public static boolean configure(Application application, String appId, String... zoneIds) {
        if (application == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        AdColony.appId = appId;
        return true;
    }
}
