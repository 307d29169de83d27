/*
 * Drives MoPubAdsUtil under Robolectric against an activity with ads switched on through stored
 * preferences. Empty ad unit ids force MoPub failures, so each test counts the tries made and
 * checks what ends up in the slot. Settings written in adsOn apply to every test unless a test
 * overwrites them before building a new MoPubAdsUtil.
 */
package com.fenlavia.adsload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.mopub.mobileads.MoPubInterstitial;
import com.pridedor.compass.vault.BackgroundJobsTest;
import com.pridedor.compass.vault.VaultTestCase;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The ad rules: MoPub loads retry as often as the stored count says, then go to the StartApp
 * fallback the stored setting chooses.
 */
public class MoPubAdsUtilTest extends VaultTestCase {

    Activity activity;
    PreferenceUtils prefs;

    /**
     * Goes online first, because the ads helper asks the connectivity service. Retry count 3 and
     * the StartApp banner fallback are the baseline the later asserts count against.
     */
    @Before
    public void adsOn() {
        BackgroundJobsTest.goOnline();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = new PreferenceUtils(activity);
        prefs.put(R.string.adsEnabledKey, true).put(R.string.retryCountKey, 3).put(R.string.bannerFallbackKey, "start_ad").apply();
    }

    /** Ad unit ids the MoPub stand-ins refuse (empty), so every MoPub load fails. */
    void noUnits(int... keys) {
        for (int key : keys) {
            prefs.put(key, "");
        }
        // One apply after all puts, so the ids are stored before the next load.
        prefs.apply();
    }

    @Test
    public void failedBannerRetriesThenFallsBackToStartApp() {
        noUnits(R.string.bannerUnit1, R.string.bannerUnit2, R.string.bannerUnit3);
        MoPubAdsUtil ads = new MoPubAdsUtil(activity);
        LinearLayout slot = new LinearLayout(activity);
        ads.loadBannerAd(slot, 0, 0);
        idle();
        // Three banner views for retryCountKey 3: one per failed MoPub try before the fallback.
        assertEquals(3, ads.bannerViews.size());
        assertEquals(Banner.class, slot.getChildAt(0).getClass());
        assertEquals(View.VISIBLE, slot.getVisibility());

        // no fallback chosen: the slot stays hidden after the tries
        prefs.put(R.string.bannerFallbackKey, "").put(R.string.retryCountKey, 1).apply();
        // The settings were changed before this new MoPubAdsUtil and slot were made, so it gets
        // one try and no fallback.
        ads = new MoPubAdsUtil(activity);
        slot = new LinearLayout(activity);
        ads.loadBannerAd(slot, 0, 0);
        idle();
        assertEquals(1, ads.bannerViews.size());
        assertEquals(0, slot.getChildCount());
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void readyInterstitialIsMoPubsOrAfterItsTriesStartApps() {
        MoPubAdsUtil ads = new MoPubAdsUtil(activity);
        ads.loadInterstitialAd(0);
        idle();
        // With the default units left in place, the MoPub interstitial loads and is the ready one.
        assertTrue(ads.showReadyAd() instanceof MoPubInterstitial);

        noUnits(R.string.interstitialUnit1, R.string.interstitialUnit2, R.string.interstitialUnit3);
        ads = new MoPubAdsUtil(activity);
        ads.loadInterstitialAd(0);
        idle();
        assertTrue(ads.showReadyAd() instanceof StartAppAd);
    }

    @Test
    public void nativeAdShowsAndAFailedOneFallsBackToAStartAppMrec() {
        MoPubAdsUtil ads = new MoPubAdsUtil(activity);
        LinearLayout slot = new LinearLayout(activity);
        ads.loadNativeAd(slot, 1, 0);
        idle();
        // A shown native ad is inflated with a titleText view inside the slot's first child.
        assertNotNull(slot.getChildAt(0).findViewById(R.id.titleText));

        noUnits(R.string.nativeUnit1, R.string.nativeUnit2, R.string.nativeUnit3);
        ads = new MoPubAdsUtil(activity);
        slot = new LinearLayout(activity);
        ads.loadNativeAd(slot, 1, 0);
        idle(); // the MREC arrives and reports its impression
        // Three native tries for retryCountKey 3, then one MREC as the slot's only child.
        assertEquals(3, ads.nativeAds.size());
        assertEquals(1, slot.getChildCount());
        assertEquals(Mrec.class, slot.getChildAt(0).getClass());
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    @Test
    public void failingStartAppBannerGivesUpAfterItsTries() {
        noUnits(R.string.bannerUnit1, R.string.bannerUnit2, R.string.bannerUnit3);
        prefs.put(R.string.startAppRetryCountKey, 2).apply();
        // no StartApp app id: every StartApp load fails
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.startapp.sdk.APPLICATION_ID");
        LinearLayout slot = new LinearLayout(activity);
        new MoPubAdsUtil(activity).loadBannerAd(slot, 0, 0);
        // Runs at most 100 main-looper tasks, so retries that never stopped would leave work
        // queued and fail the idle assert instead of hanging.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // After its two StartApp tries the slot is hidden.
        assertEquals(View.GONE, slot.getVisibility());
    }
}
