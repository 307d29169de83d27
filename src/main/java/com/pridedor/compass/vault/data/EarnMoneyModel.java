package com.pridedor.compass.vault.data;

/**
 * One wallet entry as the wallet reads it: the ads module's model (one JSON shape) with getters.
 */
public class EarnMoneyModel extends com.fenlavia.adsload.model.EarnMoneyModel {

    public EarnMoneyModel(String createDate, String title, String subtext, boolean isAdd, String earn) {
        super(createDate, title, subtext, isAdd, earn);
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtext() {
        return subtext;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public String getEarn() {
        return earn;
    }
}
