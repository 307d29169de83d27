package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file of any other kind moved into the vault. newPathUrl is its place in the vault and
 * oldPathUrl the place it is restored to.
 */
@DatabaseTable(tableName = "hide_others")
public class HideOthers {

    @DatabaseField(generatedId = true, columnName = "otherId")
    public int otherId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String mimeType;

    @DatabaseField
    private String oldPathUrl;

    @DatabaseField
    private String newPathUrl;

    @DatabaseField
    private long size;

    @DatabaseField
    private long date;

    @DatabaseField(columnName = "parentDir")
    private String parentDir;

    public HideOthers() {
    }

    public HideOthers(String title, String displayName, String mimeType, String oldPathUrl, String newPathUrl,
                      long size, long date, String parentDir) {
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.oldPathUrl = oldPathUrl;
        this.newPathUrl = newPathUrl;
        this.size = size;
        this.date = date;
        this.parentDir = parentDir;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getOldPathUrl() {
        return oldPathUrl;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public long getSize() {
        return size;
    }

    public String getParentDir() {
        return parentDir;
    }
}
