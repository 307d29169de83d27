/*
 * Stand-in for StartApp's Mrec (com.startapp:inapp-sdk), because the StartApp SDK is not served
 * here and its ad service is not rebuilt. A 300x250 Banner: the same load, listener and "Ad" label.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;

public class Mrec extends Banner {

    public Mrec(Context context) {
        super(context, 300, 250);
    }
}
