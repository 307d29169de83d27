/*
 * Application subclass that keeps a static reference to itself, opens a preference store and
 * starts the ad SDK once per process in onCreate. Interstitial reloading goes through
 * loadOtherInterstitialAds, which the nested ad listener calls after a failed load or a closed ad.
 * That method asks adsUtil for an ad only when both preference flags allow it. adLoaded is a
 * static flag the listener flips on load, close and click.
 */
package com.pridedor.compass.vault;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.fenlavia.adsload.PreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.pridedor.compass.vault.data.Theme;

import java.util.ArrayList;

public class App extends MultiDexApplication {
    private static App instance;
    public static boolean adLoaded = false;
    FirebaseUser user;
    PreferenceUtils preferenceUtils;
    boolean languageChanged = false;
    public MoPubAdsUtil adsUtil;
    FirebaseRemoteConfig remoteConfig;

    /**
     * Returns null until onCreate has run, since instance is assigned only there.
     */
    public static App getsInstance() {
        return instance;
    }

    public void loadAds() {
        new MoPubAdsUtil(getApplicationContext()).initSdk();
    }

    public void loadOtherInterstitialAds() {
        // first_adview defaults to true and name_default_ads_enabled to false, so with nothing
        // stored the first check passes and the second blocks the load.
        if (preferenceUtils.getBoolean(com.pridedor.compass.vault.R.string.first_adview, true)) {
            try {
                if (preferenceUtils.getBoolean(com.pridedor.compass.vault.R.string.name_default_ads_enabled, false)) {
                    adsUtil.loadInterstitialAd(0);
                    Log.e("TAG", "loadotherInterstialAds: Called");
                }
            } catch (ClassCastException e) {
                // A stored value of another type makes the boolean read throw; the entry is then
                // overwritten with null so the next read does not hit the same stored value.
                e.printStackTrace();
                preferenceUtils.setValue(com.pridedor.compass.vault.R.string.name_default_ads_enabled, null);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceUtils = new PreferenceUtils(this);
        this.instance = this;
        loadAds();
    }

    static class ThemeListToken1 extends TypeToken<ArrayList<Theme>> {
    }

    static class ThemeListToken2 extends TypeToken<ArrayList<Theme>> {
    }

    static class ThemeListToken3 extends TypeToken<ArrayList<Theme>> {
    }

    /**
     * Reloads an interstitial through app after a failed load or a close, and keeps App.adLoaded
     * in step: true on load, false on close or click.
     */
    static class AppAdListener extends AdListener {
        App app;
        @Override
        public void onAdFailedToLoad(int i) {
            app.loadOtherInterstitialAds();
        }

        @Override
        public void onAdLoaded() {
            App.adLoaded = true;
        }

        @Override
        public void onAdClosed() {
            App.adLoaded = false;
            app.loadOtherInterstitialAds();
        }

        @Override
        public void onAdClicked() {
            App.adLoaded = false;
            super.onAdClicked();
        }
    }
}
