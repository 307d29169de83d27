/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads), because
 * play-services-ads is not served here and its ad service is not rebuilt. The app only holds one
 * and changes its visibility, so it is a plain, empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
