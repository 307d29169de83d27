package com.pridedor.compass.vault.data;

/**
 * One wallet entry, stored in a JSON list: an earning (isAdd true) or a withdrawal. The field
 * names are the JSON names and match com.fenlavia.adsload.model.EarnMoneyModel.
 */
public class EarnMoneyModel {
    private String createDate;
    private String title;
    private String subtext;
    private boolean isAdd;
    private String earn;

    public EarnMoneyModel(String createDate, String title, String subtext, boolean isAdd, String earn) {
        this.createDate = createDate;
        this.title = title;
        this.subtext = subtext;
        this.isAdd = isAdd;
        this.earn = earn;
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
