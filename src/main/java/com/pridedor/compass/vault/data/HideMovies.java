package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A video moved into the vault, grouped into albums by parentDir like HidePhotos.
 */
@DatabaseTable(tableName = "hide_movies")
public class HideMovies implements Serializable {

    @DatabaseField(generatedId = true, columnName = "movieId")
    public int movieId;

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

    public HideMovies() {
    }

    public HideMovies(String title, String displayName, String mimeType, String oldPathUrl, String newPathUrl,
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

    public long getSize() {
        return size;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public String getParentDir() {
        return parentDir;
    }
}
