/*
 * A plain record filled once through its constructor, with no getters or setters.
 */
package com.fenlavia.adsload.model;

/**
 * One wallet entry, stored in a JSON list: an earning (isAdd true) or a withdrawal. The field
 * names are the JSON names; com.pridedor.compass.vault.data.EarnMoneyModel reads them.
 */
public class EarnMoneyModel {
    protected String createDate;
    protected String title;
    protected String subtext;
    protected boolean isAdd;
    /**
     * The amount is kept as text, as given; only isAdd tells an earning from a withdrawal.
     */
    protected String earn;

    public EarnMoneyModel(String createDate, String title, String subtext, boolean isAdd, String earn) {
        this.createDate = createDate;
        this.title = title;
        this.subtext = subtext;
        this.isAdd = isAdd;
        this.earn = earn;
    }
}
