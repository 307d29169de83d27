package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scheduled switch to a profile; AlarmReceiver receives it in the alarm's extras.
 */
@DatabaseTable(tableName = "time_lock")
public class TimeLock implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ApplockUserProfile userProfile;

    public ApplockUserProfile getUserProfile() {
        return userProfile;
    }
}
