/*
 * Like the other ad configs, with an on/off switch and, in addition, three rectangle banner unit
 * ids.
 */
package com.fenlavia.adsload.model;

/**
 * The "mopub_ad_v1" remote-config JSON.
 */
public class MoPub_ad {
    public boolean is_enable;
    public String banner_unit_id_1;
    public String banner_unit_id_2;
    public String banner_unit_id_3;
    public String interstial_unit_id1;
    public String interstial_unit_id2;
    public String interstial_unit_id3;
    public String native_unit_id1;
    public String native_unit_id2;
    public String native_unit_id3;
    /**
     * A fourth ad format beside the plain banner ids, also numbered 1 to 3.
     */
    public String banner_rectangle_unit_id1;
    public String banner_rectangle_unit_id2;
    public String banner_rectangle_unit_id3;
    public String video_unit_id;
    public int max_try;
    public String failed_ads;
}
