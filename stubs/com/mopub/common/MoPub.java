/*
 * Stand-in for MoPub's MoPub entry point (com.mopub:mopub-sdk), because MoPub's ad service is gone
 * and the SDK's dependencies are not served here. Initialising only keeps the configuration and
 * answers the listener on the main looper; nothing is fetched.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static SdkConfiguration sdkConfiguration;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        sdkConfiguration = configuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /**
     * Never null here, while the real one gives null until initializeSdk has run.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
