/*
 * Stand-in for AdColony's AdColony entry point (com.adcolony:sdk), because the AdColony SDK is not
 * served here and its ad service is not rebuilt. configure() only remembers the app and zone ids;
 * it succeeds when an app id is given.
 */
package com.adcolony.sdk;

import android.app.Application;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdColony {

    private static String appId;
    private static final Set<String> zoneIds = new LinkedHashSet<>();

    public static boolean configure(Application application, String appId, String... zoneIds) {
        if (application == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        AdColony.appId = appId;
        AdColony.zoneIds.addAll(Arrays.asList(zoneIds));
        return true;
    }
}
