package com.pridedor.compass.vault.data;

/**
 * A navigation drawer row: icon, title and an optional version line.
 */
public class DrawerModel {
    public int icon;
    public String name;
    public String versionInfo;
}
