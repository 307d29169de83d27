/*
 * Rows point to their profile through a foreign key; in collections an entry is told apart by
 * packageName alone, not by id or profile.
 */
package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One app of a profile (column userProfile_id). Entries are equal when they name the same
 * package.
 */
@DatabaseTable(tableName = "applock_user_profile_apps")
public class AppLockUserProfileApps {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * foreignAutoRefresh makes ORMLite load the whole profile whenever this row is read, not only
     * its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public ApplockUserProfile userProfile;

    @DatabaseField
    private String packageName;

    /**
     * ORMLite uses the no-argument constructor to build the rows it reads.
     */
    public AppLockUserProfileApps() {
    }

    public AppLockUserProfileApps(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppLockUserProfileApps)) return false;
        // A null packageName equals only the same object, and hashCode gives 0 for it to stay
        // consistent.
        return packageName != null && packageName.equals(((AppLockUserProfileApps) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }
}
