/*
 * One flat table holds both real app rows and header rows, which isApp() tells apart. Sorting goes
 * by app name, while equals and hashCode go by package, so two different apps with the same name
 * sort side by side but stay unequal.
 */
package com.pridedor.compass.vault.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An installed app and whether it is locked. Two entries are the same app when their package
 * names are equal. priority groups apps under category headers; a header has no package name.
 */
@DatabaseTable(tableName = "application_list_info")
public class ApplicationListInfo implements Comparable<ApplicationListInfo> {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "package_name")
    public String packageName;

    @DatabaseField(columnName = "app_name")
    public String appName;

    @DatabaseField(columnName = "islocked")
    public boolean isLocked;

    @DatabaseField
    private String versionCode;

    @DatabaseField
    private String versionName;

    /**
     * Kept private and read through getPriority; neither compareTo nor equals uses it.
     */
    @DatabaseField
    private int priority;

    public ApplicationListInfo() {
    }

    public ApplicationListInfo(String packageName, String appName, boolean isLocked, String versionCode,
                               String versionName, int priority) {
        this.packageName = packageName;
        this.appName = appName;
        this.isLocked = isLocked;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.priority = priority;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException on unboxing.
     */
    public void setLocked(Boolean locked) {
        this.isLocked = locked;
    }

    /**
     * Both null and an empty string mark a header row.
     */
    public boolean isApp() {
        return packageName != null && !packageName.isEmpty();
    }

    @Override
    public int compareTo(ApplicationListInfo other) {
        // String.valueOf turns a null name into "null", so this never throws; case is ignored, so
        // "apple" sorts before "Banana".
        return String.valueOf(appName).compareToIgnoreCase(String.valueOf(other.appName));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationListInfo)) return false;
        return packageName != null && packageName.equals(((ApplicationListInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }
}
