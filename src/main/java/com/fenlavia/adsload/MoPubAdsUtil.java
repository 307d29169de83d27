/*
 * Loads MoPub and StartApp banner, medium-rectangle (MREC), native and interstitial ads into
 * containers passed in by the caller, choosing one of three configured ad unit ids at random for
 * each MoPub request. Ad unit ids, retry counts, on/off switches and fallback network names all
 * come from PreferenceUtils, keyed by the ids in R. A load method that fails calls itself again
 * with a higher retry value until the configured count is reached. After that it may hand off to
 * the other network's loader, which starts again at retry 0. Interstitials are only fetched by
 * their load methods, and showReadyAd shows whichever one is ready.
 */
package com.fenlavia.adsload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.fenlavia.adsload.model.MessageEvent;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MoPubAdsUtil {

    /**
     * Used as an Application in initSdk, and as an Activity by the MoPub interstitial and StartApp
     * banner loaders, so each of those calls throws ClassCastException when given the other kind
     * of context.
     */
    private Context context;
    /**
     * Supplies every ad unit id, retry count, enable flag and fallback key read below.
     */
    PreferenceUtils preferences;
    /**
     * Holds every native loader created, retries and fallbacks included.
     */
    ArrayList<MoPubNative> nativeAds;
    /**
     * Holds every MoPub banner view created; the list grows by one on each call, retries included.
     */
    ArrayList<MoPubView> bannerViews;
    /**
     * The most recent MoPub interstitial request; each load replaces it and showReadyAd reads it.
     */
    MoPubInterstitial interstitial;
    private static String logTag = "MOPUB";

    /**
     * The most recent StartApp interstitial; showReadyAd checks it only after the MoPub
     * interstitial.
     */
    private StartAppAd startAppAd;

    /**
     * Read from array resources in the constructor; native ads pick one background and two text
     * colors from these at random.
     */
    private int[] backgroundColors;
    private int[] textColors;

    /**
     * Values the fallback preferences are compared against to choose which network takes over
     * after the retries run out.
     */
    private static String startAdKey = "start_ad";
    private static String mopubAdKey = "mopub_ad";

    /**
     * Bounds for choosing an ad unit: nextInt(3 - 0) + 0 gives 0, 1 or 2, each with equal chance.
     */
    int adRotationMax = 3;
    int adRotationMin = 0;

    /**
     * Read only once, in the constructor.
     */
    private boolean adsEnabled;

    /**
     * Since adsEnabled is not read again, changing the preference only affects instances created
     * later; StartApp loaders use their own flag instead.
     */
    public MoPubAdsUtil(Context context) {
        this.context = context;
        this.preferences = new PreferenceUtils(context);
        this.backgroundColors = context.getResources().getIntArray(R.array.backgroundColorsRes);
        this.textColors = context.getResources().getIntArray(R.array.textColorsRes);
        adsEnabled = preferences.getBoolean(R.string.adsEnabledKey, false);
    }

    /**
     * Initializes MoPub with debug logging, passing the second native unit id (or the default
     * native id when it is not set) as the SDK's ad unit.
     */
    public void initSdk() {
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(preferences.getStringWithDefaultRes(R.string.nativeUnit2, R.string.nativeDefaultUnit));
        configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        MoPub.initializeSdk(context, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {

            }
        });
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        personalInfoManager.shouldShowConsentDialog();
        personalInfoManager.getConsentData();
        personalInfoManager.grantConsent();
        personalInfoManager.revokeConsent();
        AdColony.configure((Application) context, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_1");
        AdColony.configure((Application) context, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_2");
    }

    /**
     * adsType 0 requests a HEIGHT_50 banner from the banner units, and any other value requests a
     * HEIGHT_250 MREC from the mrec units. retry counts the attempts already made, and callers
     * start it at 0. Nothing happens while offline or while MoPub ads are off.
     */
    public void loadBannerAd(final LinearLayout container, final int adsType, final int retry) {
        if (Utility.isNetworkConnected(this.context) && adsEnabled) {
            Random r = new Random();
            // i1 is 0, 1 or 2, which selects unit 1, 2 or 3.
            int i1 = r.nextInt(adRotationMax - adRotationMin) + adRotationMin;
            final MoPubView adView = new MoPubView(this.context);
            String bannerId;
            if (adsType == 0) {
                if (i1 == 0) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.bannerUnit1, R.string.bannerDefaultUnit);
                } else if (i1 == 1) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.bannerUnit2, R.string.bannerDefaultUnit);
                } else if (i1 == 2) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.bannerUnit3, R.string.bannerDefaultUnit);
                } else {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.bannerUnit2, R.string.bannerDefaultUnit);
                }
                adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
            } else {
                if (i1 == 0) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.mrecUnit1, R.string.mrecDefaultUnit);
                } else if (i1 == 1) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.mrecUnit2, R.string.mrecDefaultUnit);
                } else if (i1 == 2) {
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.mrecUnit3, R.string.mrecDefaultUnit);
                } else {
                    // The MREC counterpart of the out-of-range case uses unit 3.
                    bannerId = this.preferences.getStringWithDefaultRes(R.string.mrecUnit3, R.string.mrecDefaultUnit);
                }
                adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            }

            // Worked example with the default count of 2: retry 0 fails, ret1 = 1 < 2, so it
            // retries with 1; that fails, ret1 = 2 is not < 2, so the fallback runs. The count is
            // therefore the total number of MoPub attempts, and a value of 1 or less allows only
            // one.
            final int retry_count = preferences.getInt(R.string.retryCountKey, 2);
            // Read now and captured as a final local, so the failure callback uses the value from
            // the time of the request.
            final String fallbackKey = this.preferences.getString(R.string.bannerFallbackKey, "");

            adView.setAutorefreshEnabled(true);
            adView.setAdUnitId(bannerId);
            adView.loadAd();

            // Created lazily on the first banner request.
            if (this.bannerViews == null) {
                this.bannerViews = new ArrayList();
            }
            this.bannerViews.add(adView);

            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(@NonNull MoPubView banner) {
                    // Clearing the container first removes the previous ad. It also removes this
                    // same view when autorefresh delivers a new ad into it, so addView is never
                    // given a child that already has a parent.
                    container.removeAllViews();
                    container.setVisibility(View.VISIBLE);
                    container.addView(banner);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    // Hides the slot on each failure; the next load that succeeds makes it visible
                    // again.
                    container.setVisibility(View.GONE);
                    int ret1 = retry + 1;

                    if (ret1 < retry_count) {
                        Log.e(logTag, "onBannerFailed" + errorCode.name());
                        loadBannerAd(container, adsType, ret1);
                    } else {
                        // An empty key ends the chain. With start_ad, the same container goes to
                        // loadStartAppBanner starting at retry 0, even when an MREC was requested.
                        if (!fallbackKey.equals("")) {
                            if (fallbackKey.equals(mopubAdKey)) {

                            } else if (fallbackKey.equals(startAdKey)) {
                                loadStartAppBanner(container, 0);
                            }
                        }
                    }
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    // Posts a click event to EventBus subscribers; the interstitial and StartApp
                    // banner and MREC paths post the same event.
                    EventBus.getDefault().post(new MessageEvent("Click", 1));
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }
            });

        }
    }

    /**
     * Fetches a MoPub interstitial into the interstitial field without showing it; showReadyAd
     * shows it once it is ready. The context must be an Activity. Each call replaces the field, so
     * only the latest request can be shown.
     */
    public void loadInterstitialAd(final int retry) {
        if (Utility.isNetworkConnected(this.context) && adsEnabled) {
            String intId;
            Random r = new Random();
            // Uses the same rotation as banners: 0, 1 or 2 selects interstitial unit 1, 2 or 3.
            int i1 = r.nextInt(adRotationMax - adRotationMin) + adRotationMin;

            if (i1 == 0) {
                intId = this.preferences.getStringWithDefaultRes(R.string.interstitialUnit1, R.string.interstitialDefaultUnit);
            } else if (i1 == 1) {
                intId = this.preferences.getStringWithDefaultRes(R.string.interstitialUnit2, R.string.interstitialDefaultUnit);
            } else if (i1 == 2) {
                intId = this.preferences.getStringWithDefaultRes(R.string.interstitialUnit3, R.string.interstitialDefaultUnit);
            } else {
                intId = this.preferences.getStringWithDefaultRes(R.string.interstitialUnit2, R.string.interstitialDefaultUnit);
            }

            // Shares retryCountKey with banners and native ads, so one setting limits MoPub
            // attempts for all three.
            final int retry_count = preferences.getInt(R.string.retryCountKey, 2);
            // Reads bannerFallbackKey, so a single preference steers both the banner and
            // interstitial hand-offs.
            final String fallbackKey = this.preferences.getString(R.string.bannerFallbackKey, "");

            this.interstitial = new MoPubInterstitial((Activity) context, intId);
            this.interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.e(logTag, "Ad Load Failed onInterstitialFailed" + errorCode.name());
                    int ret1 = retry + 1;

                    if (ret1 < retry_count) {
                        // Clears the field before retrying, so that if the retry returns early
                        // (offline or disabled) showReadyAd finds null instead of the failed ad.
                        MoPubAdsUtil.this.interstitial = null;
                        loadInterstitialAd(ret1);
                    } else {
                        if (!fallbackKey.equals("")) {
                            if (fallbackKey.equals(mopubAdKey)) {

                            } else if (fallbackKey.equals(startAdKey)) {
                                // start_ad moves to a StartApp interstitial from retry 0. It is
                                // stored in startAppAd, which showReadyAd falls back to.
                                loadStartAppInterstitial(0);
                            }
                        }
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    EventBus.getDefault().post(new MessageEvent("Click", 1));
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                }
            });
            this.interstitial.load();
        }
    }

    /**
     * Requests one MoPub native ad and, on success, appends its rendered view to container with
     * randomly chosen colors. layoutType 0 selects nativeAdLayout and any other value selects
     * nativeAdAltLayout; the same value chooses between banner and MREC for the StartApp fallback.
     */
    public void loadNativeAd(final LinearLayout container, final int layoutType, final int retry) {
        if (Utility.isNetworkConnected(this.context) && adsEnabled) {
            Random r = new Random();
            int i1 = r.nextInt(adRotationMax - adRotationMin) + adRotationMin;
            String nativeId;

            if (i1 == 0) {
                nativeId = this.preferences.getStringWithDefaultRes(R.string.nativeUnit1, R.string.nativeDefaultUnit);
            } else if (i1 == 1) {
                nativeId = this.preferences.getStringWithDefaultRes(R.string.nativeUnit2, R.string.nativeDefaultUnit);
            } else if (i1 == 2) {
                nativeId = this.preferences.getStringWithDefaultRes(R.string.nativeUnit3, R.string.nativeDefaultUnit);
            } else {
                nativeId = this.preferences.getStringWithDefaultRes(R.string.nativeUnit2, R.string.nativeDefaultUnit);
            }

            final int retry_count = preferences.getInt(R.string.retryCountKey, 2);
            // Unlike the other MoPub paths, this one reads nativeFallbackKey.
            final String fallbackKey = this.preferences.getString(R.string.nativeFallbackKey, "");

            // Each index is nextInt(length), so with 4 colors it falls in 0..3. Both arrays must
            // be non-empty because nextInt(0) throws IllegalArgumentException. The two text
            // indexes are drawn independently and may be equal.
            final int colorIndex = r.nextInt(backgroundColors.length - adRotationMin) + adRotationMin;
            final int textIndex1 = r.nextInt(textColors.length - adRotationMin) + adRotationMin;
            final int textIndex2 = r.nextInt(textColors.length - adRotationMin) + adRotationMin;

            Log.e(logTag, "loadNativeAds");

            MoPubNative moPubNative = new MoPubNative(this.context, nativeId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    Log.e(logTag, "On onNativeLoad");

                    AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
                    View adView = adapterHelper.getAdView(null, container, nativeAd, new ViewBinder.Builder(0).build());


                    // The rendered view must contain titleText, bodyText and adContainer;
                    // otherwise findViewById returns null and the color calls throw.
                    TextView titleView = adView.findViewById(R.id.titleText);
                    titleView.setTextColor(textColors[textIndex1]);
                    TextView bodyView = adView.findViewById(R.id.bodyText);
                    bodyView.setTextColor(textColors[textIndex2]);

                    View adContainerView = adView.findViewById(R.id.adContainer);
                    adContainerView.setBackgroundColor(backgroundColors[colorIndex]);

                    nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            Log.e(logTag, "On Impression Called");
                        }

                        @Override
                        public void onClick(View view) {
                        }
                    });

                    // Appends without removing existing children, unlike the banner paths, which
                    // clear the container first.
                    container.setVisibility(View.VISIBLE);
                    container.addView(adView);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Log.e(logTag, "On onNativeFail:::" + errorCode.name());
                    container.setVisibility(View.GONE);
                    int ret1 = retry + 1;
                    // With start_ad, layoutType 0 moves to a StartApp banner and any other value
                    // to a StartApp MREC, each from retry 0. Their own failures are then steered
                    // by bannerFallbackKey.
                    if (ret1 < retry_count) {
                        loadNativeAd(container, layoutType, ret1);
                    } else {
                        if (!fallbackKey.equals("")) {
                            if (fallbackKey.equals(mopubAdKey)) {
                            } else if (fallbackKey.equals(startAdKey)) {
                                if (layoutType == 0) {
                                    loadStartAppBanner(container, 0);
                                } else {
                                    loadMrecAd(container, 0);
                                }
                            }
                        }
                    }

                }
            });
            // Both layouts bind the same view ids; only the layout resource differs.
            ViewBinder viewBinder = null;

            if (layoutType == 0) {
                viewBinder = new ViewBinder.Builder(R.layout.nativeAdLayout)
                        .mainImageId(R.id.mainImage)
                        .iconImageId(R.id.iconImage)
                        .titleId(R.id.titleText)
                        .textId(R.id.bodyText)
                        .privacyInformationIconImageId(R.id.privacyIcon)
                        .sponsoredTextId(R.id.sponsoredText)
                        .build();
            } else {
                viewBinder = new ViewBinder.Builder(R.layout.nativeAdAltLayout)
                        .mainImageId(R.id.mainImage)
                        .iconImageId(R.id.iconImage)
                        .titleId(R.id.titleText)
                        .textId(R.id.bodyText)
                        .privacyInformationIconImageId(R.id.privacyIcon)
                        .sponsoredTextId(R.id.sponsoredText)
                        .build();
            }

            // The renderer is registered before makeRequest, so that a loaded ad can be drawn with
            // the chosen layout.
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            moPubNative.registerAdRenderer(adRenderer);
            EnumSet nativeAdAsset = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
            RequestParameters rp = new RequestParameters.Builder()
                    .desiredAssets(nativeAdAsset)
                    .build();

            // Created lazily; every loader is added, retries included.
            if (this.nativeAds == null) {
                this.nativeAds = new ArrayList<>();
            }
            this.nativeAds.add(moPubNative);

            moPubNative.makeRequest(rp);
        }
    }

    /**
     * Shows the MoPub interstitial if it is ready, otherwise the StartApp one if it is ready. It
     * returns the object shown, or null when neither is ready, so callers can tell whether
     * anything appeared. Neither field is cleared here.
     */
    public Object showReadyAd() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            return interstitial;
        } else if (startAppAd != null && startAppAd.isReady()) {
            startAppAd.showAd();
            return startAppAd;
        } else {
            return null;
        }
    }


    /**
     * Adds a StartApp banner to container, then loads it, and reveals the container when an ad
     * arrives. It is gated by startAppEnabledKey (default true) instead of adsEnabled, so it can
     * run while MoPub ads are off. The context must be an Activity.
     */
    public void loadStartAppBanner(final LinearLayout container, final int retry) {
        final boolean startAdEnabled = preferences.getBoolean(R.string.startAppEnabledKey, true);

        if (Utility.isNetworkConnected(this.context) && startAdEnabled) {
            Log.e(logTag, "Banner Ads Call");
            final Banner banner = new Banner((Activity) context);
            LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParameters.gravity = Gravity.CENTER_HORIZONTAL;

            // Uses a separate StartApp retry count, counted the same way: with the default of 2,
            // two attempts are made before the fallback check.
            final int retry_count = preferences.getInt(R.string.startAppRetryCountKey, 2);
            final String fallbackKey = this.preferences.getString(R.string.bannerFallbackKey, "");

            // Replaces whatever the container held, including a failed MoPub view when this is
            // reached through the fallback path.
            container.removeAllViews();
            container.addView(banner, bannerParameters);

            banner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    Log.e(logTag, "Banned Ad onReceiveAd");
                    container.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    Log.e(logTag, "Banned Ad Failed to Received");
                    container.setVisibility(View.GONE);
                    int ret1 = retry + 1;
                    if (ret1 < retry_count) {
                        Log.e(logTag, "startAppLoadBannerAds: Failed Call with Try Count==>" + ret1);
                        loadStartAppBanner(container, ret1);
                    } else {
                        Log.e(logTag, "startAppLoadBannerAds: Failed Call Else with Try Count==>" + ret1);
                        // Only mopub_ad hands back, to a MoPub banner from retry 0. The MoPub
                        // banner path hands over only on start_ad, and both read the same key, so
                        // at most one hand-off happens between the two banner loaders.
                        if (!fallbackKey.equals("")) {
                            if (fallbackKey.equals(mopubAdKey)) {
                                loadBannerAd(container, 0, 0);
                            }
                        }
                    }
                }

                @Override
                public void onImpression(View view) {
                }

                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new MessageEvent("Click", 1));
                }
            });
            banner.loadAd();
        }
    }

    /**
     * Creates a new StartAppAd on each call, replacing startAppAd, and loads it without showing
     * it; showReadyAd shows it later. It is gated by startAppEnabledKey.
     */
    public void loadStartAppInterstitial(final int retry) {
        final boolean startAdEnabled = preferences.getBoolean(R.string.startAppEnabledKey, true);
        if (Utility.isNetworkConnected(this.context) && startAdEnabled) {
            startAppAd = new StartAppAd(context);
            final int retry_count = preferences.getInt(R.string.startAppRetryCountKey, 2);
            final String fallbackKey = this.preferences.getString(R.string.bannerFallbackKey, "");

            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.e(logTag, "startAppLoadInterstial Failed To load" + retry);
                    int ret1 = retry + 1;
                    if (ret1 < retry_count) {
                        loadStartAppInterstitial(ret1);
                    } else {
                        // With mopub_ad the request returns to MoPub from retry 0. The MoPub
                        // interstitial hands over only on start_ad of the same key, so the two
                        // cannot pass a request back and forth.
                        if (!fallbackKey.equals("")) {
                            if (fallbackKey.equals(mopubAdKey)) {
                                loadInterstitialAd(0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads a StartApp medium rectangle into container, replacing the container's contents. The
     * log line runs even when the request is skipped because StartApp is off or the device is
     * offline.
     */
    public void loadMrecAd(final LinearLayout container, final int retry) {
        Log.e(logTag, "Mrec Ads Call");
        final boolean startAdEnabled = preferences.getBoolean(R.string.startAppEnabledKey, true);
        if (Utility.isNetworkConnected(this.context) && startAdEnabled) {
            final Mrec mrec = new Mrec(context);
            LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParameters.gravity = Gravity.CENTER_HORIZONTAL;
            container.removeAllViews();
            container.addView(mrec, bannerParameters);

            final int retry_count = preferences.getInt(R.string.startAppRetryCountKey, 2);
            final String fallbackKey = this.preferences.getString(R.string.bannerFallbackKey, "");

            mrec.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    Log.e(logTag, "Mrec Ad onReceiveAd");
                    container.setVisibility(View.VISIBLE);
                    mrec.setVisibility(View.VISIBLE);
                    // Shown both when the ad arrives and on impression, making the container
                    // visible in either case.
                    mrec.showBanner();
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    Log.e(logTag, "Mrec Ad Failed to Received");
                    container.setVisibility(View.GONE);
                    int ret1 = retry + 1;
                    if (ret1 < retry_count) {
                        Log.e(logTag, "startAppLoadMreAds: Failed Call with Try Count==>" + ret1);
                        loadMrecAd(container, ret1);
                    } else {
                        Log.e(logTag, "startAppLoadMreAds: Failed Call Else with Try Count==>" + ret1);
                        if (!fallbackKey.equals("")) {
                            // start_ad falls back to the smaller StartApp banner in the same
                            // container; mopub_ad falls back to a MoPub MREC (adsType 1). Neither
                            // of those targets falls back again under the same key value.
                            if (fallbackKey.equals(startAdKey)) {
                                loadStartAppBanner(container, 0);
                            } else if (fallbackKey.equals(mopubAdKey)) {
                                loadBannerAd(container, 1, 0);
                            }
                        }
                    }
                }

                @Override
                public void onImpression(View view) {
                    Log.e(logTag, "Mrec Ad onImpression");
                    container.setVisibility(View.VISIBLE);
                    mrec.setVisibility(View.VISIBLE);
                    mrec.showBanner();
                }

                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new MessageEvent("Click", 1));
                }
            });
            mrec.loadAd();
        }
    }
}
