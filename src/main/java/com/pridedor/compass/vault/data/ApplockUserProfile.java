/*
 * Implements Serializable, so a profile can be put in a Bundle or Intent extra; its apps are
 * AppLockUserProfileApps rows that point back to it.
 */
package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A named set of locked apps; isActivated marks the profile in force.
 */
@DatabaseTable(tableName = "applock_user_profile")
public class ApplockUserProfile implements Serializable {

    /**
     * ORMLite fills it when the row is created; it reads 0 on an object that was never saved.
     */
    @DatabaseField(generatedId = true, columnName = "profile_id")
    private int profileId;

    @DatabaseField(columnName = "profileName")
    public String profileName;

    @DatabaseField(columnName = "isActivated")
    private boolean isActivated;

    /**
     * ORMLite needs this constructor to build objects from rows.
     */
    public ApplockUserProfile() {
    }

    public ApplockUserProfile(String profileName, boolean isActivated) {
        this.profileName = profileName;
        this.isActivated = isActivated;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getProfileName() {
        return profileName;
    }
}
