package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An item moved to the trash. trashPath is the copy in the trash folder, newPathUrl the place
 * a restore puts it back to, and whichVault the vault it came from (one of Utility's vault tags).
 */
@DatabaseTable(tableName = "trash")
public class Trash implements Serializable {

    @DatabaseField(generatedId = true, columnName = "trashId")
    public int trashId;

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
    private String trashPath;

    @DatabaseField
    private Long size;

    @DatabaseField(columnName = "parentDir")
    private String parentDir;

    @DatabaseField(columnName = "whichVault")
    private String whichVault;

    @DatabaseField
    private long moveDate;

    @DatabaseField
    private long time;

    public Trash() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBeyondGroupId(int beyondGroupId) {
        this.beyondGroupId = beyondGroupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getOldPathUrl() {
        return oldPathUrl;
    }

    public void setOldPathUrl(String oldPathUrl) {
        this.oldPathUrl = oldPathUrl;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public void setNewPathUrl(String newPathUrl) {
        this.newPathUrl = newPathUrl;
    }

    public String getTrashPath() {
        return trashPath;
    }

    public void setTrashPath(String trashPath) {
        this.trashPath = trashPath;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getParentDir() {
        return parentDir;
    }

    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }

    public String getWhichVault() {
        return whichVault;
    }

    public void setWhichVault(String whichVault) {
        this.whichVault = whichVault;
    }

    public void setMoveDate(long moveDate) {
        this.moveDate = moveDate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
