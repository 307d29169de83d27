/*
 * Only an on/off switch, a retry limit and failed_ads text; it carries no unit ids.
 */
package com.fenlavia.adsload.model;

/**
 * The "start_ad_v1" remote-config JSON.
 */
public class StartApp_ad {
    public boolean is_enable;
    public int max_try;
    public String failed_ads;
}
