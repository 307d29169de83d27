/*
 * Stand-in for MoPub's NativeAd (com.mopub:mopub-sdk), because MoPub's ad service is gone and the
 * SDK's dependencies are not served here. Its view is the renderer's layout with "Ad" as the title;
 * the impression is reported on the main looper once the view is made, and a click on the view
 * reports a click.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final ViewBinder viewBinder;
    private MoPubNativeEventListener eventListener;

    NativeAd(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Inflates the renderer's layout (unless a view is given to reuse) and binds the ad to it. */
    View renderAdView(Context context, View convertView, ViewGroup parent) {
        final View adView = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
        View title = adView.findViewById(viewBinder.titleId);
        if (title instanceof TextView) {
            ((TextView) title).setText("Ad");
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onClick(view);
                }
            }
        });
        // Each render posts an impression on the next main-looper turn, whether or not the view is
        // on screen; MoPub's NativeAd reports an impression only once, after its view has stayed
        // visible long enough.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onImpression(adView);
                }
            }
        });
        return adView;
    }
}
