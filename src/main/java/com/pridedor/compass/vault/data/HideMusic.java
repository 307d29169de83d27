package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A song: one of the device's songs while picking (not yet saved, id 0), or a song moved into
 * the vault (a saved row). musicId is its MediaStore id. selected is the picker's check mark and
 * is not stored.
 */
@DatabaseTable(tableName = "hide_music")
public class HideMusic implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int musicId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String displayName;

    @DatabaseField
    private String oldPathUrl;

    @DatabaseField
    private String newPathUrl;

    @DatabaseField
    private long size;

    @DatabaseField
    private long date;

    @DatabaseField
    private String mimeType;

    @DatabaseField
    private long duration;

    @DatabaseField
    private String album;

    @DatabaseField
    private String artist;

    private boolean selected;

    public HideMusic() {
    }

    public HideMusic(int musicId, String title, String displayName, String oldPathUrl, String newPathUrl, long size,
                     long date, String mimeType, long duration, String album, String artist) {
        this.musicId = musicId;
        this.title = title;
        this.displayName = displayName;
        this.oldPathUrl = oldPathUrl;
        this.newPathUrl = newPathUrl;
        this.size = size;
        this.date = date;
        this.mimeType = mimeType;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
    }

    public int getId() {
        return id;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOldPathUrl() {
        return oldPathUrl;
    }

    public String getNewPathUrl() {
        return newPathUrl;
    }

    public void setNewPathUrl(String newPathUrl) {
        this.newPathUrl = newPathUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Saved songs are equal when they are the same row, so a song found in an older list can be
     * removed from a list read again from the table. Unsaved songs are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HideMusic)) return false;
        return id != 0 && id == ((HideMusic) o).id;
    }

    @Override
    public int hashCode() {
        return id != 0 ? id : System.identityHashCode(this);
    }
}
