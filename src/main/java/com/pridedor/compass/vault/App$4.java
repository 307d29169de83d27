package com.pridedor.compass.vault;

import com.google.android.gms.ads.AdListener;

class AppAdListener extends AdListener {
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
