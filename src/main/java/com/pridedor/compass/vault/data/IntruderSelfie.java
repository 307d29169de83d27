package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A picture taken of someone who entered a wrong PIN: the app they tried to open, the JPEG's
 * path, its size and the time it was taken (milliseconds since the epoch).
 */
@DatabaseTable(tableName = "intruder_selfie")
public class IntruderSelfie implements Serializable {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    private String appPackageName;

    @DatabaseField
    private String appName;

    @DatabaseField
    private String mimeType;

    @DatabaseField
    private String filePath;

    @DatabaseField
    private long size;

    @DatabaseField
    private long time;

    public IntruderSelfie() {
    }

    public IntruderSelfie(String appPackageName, String appName, String mimeType, String filePath, long size, long time) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.mimeType = mimeType;
        this.filePath = filePath;
        this.size = size;
        this.time = time;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
