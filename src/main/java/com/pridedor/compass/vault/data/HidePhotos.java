package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A photo moved into the vault. imageId is the row's own key; id is the photo's MediaStore id.
 * Photos are grouped into albums by parentDir, the name of the folder they came from.
 */
@DatabaseTable(tableName = "hide_photos")
public class HidePhotos implements Serializable {

    @DatabaseField(generatedId = true, columnName = "imageId")
    public int imageId;

    @DatabaseField(columnName = "id")
    private int id;

    @DatabaseField
    private int beyondGroupId;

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

    // The rotation the pager's rotate button keeps (0, 90, 180 or 270).
    @DatabaseField(columnName = "orientation")
    private int orientation;

    public HidePhotos() {
    }

    public HidePhotos(String title, String displayName, String mimeType, String oldPathUrl, String newPathUrl,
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

    public int getId() {
        return id;
    }

    public int getBeyondGroupId() {
        return beyondGroupId;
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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
