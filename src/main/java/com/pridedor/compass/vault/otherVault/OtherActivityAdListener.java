/*
 * Shows the ad view once an ad loads and hides it when loading fails; adView must be assigned
 * before any callback arrives.
 */
package com.pridedor.compass.vault.otherVault;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class OtherActivityAdListener extends AdListener {
    AdView adView;

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        adView.setVisibility(View.VISIBLE);
    }
}
