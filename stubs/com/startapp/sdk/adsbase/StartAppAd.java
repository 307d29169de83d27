/*
 * Stand-in for StartApp's StartAppAd interstitial (com.startapp:inapp-sdk), because the StartApp
 * SDK is not served here and its ad service is not rebuilt. loadAd() answers the listener on the
 * main looper: without a StartApp app id (the manifest meta-data com.startapp.sdk.APPLICATION_ID)
 * it fails, otherwise the ad is ready. showAd() puts a full-screen dialog with an "Ad" label and a
 * close button over the activity; it shows nothing when the context is not an activity.
 */
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(appId(context));
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        ready = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextSize(32);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        return true;
    }

    /**
     * The app's StartApp id from the manifest meta-data, or null when there is none. The
     * stand-in's own helper, which the stand-in Banner uses too.
     */
    public static String appId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A numeric id in the manifest arrives as an Integer, so it is read as any object.
            Object id = metaData == null ? null : metaData.get("com.startapp.sdk.APPLICATION_ID");
            return id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
