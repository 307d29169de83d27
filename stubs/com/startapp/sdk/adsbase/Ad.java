/*
 * Stand-in for StartApp's Ad (com.startapp:inapp-sdk), because the StartApp SDK is not served here
 * and its ad service is not rebuilt. The type the ad listeners are given; StartAppAd is one.
 */
package com.startapp.sdk.adsbase;

public class Ad {
}
