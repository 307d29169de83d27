/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), because
 * play-services-ads is not served here and its ad service is not rebuilt. A request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
