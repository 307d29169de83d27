/*
 * Holds the version code as a String, so callers compare it as text or parse it themselves.
 */
package com.fenlavia.adsload.model;

/**
 * The "app_update_v1" remote-config JSON: the current version code, as text.
 */
public class App_update {
    private String current_version;

    public String getCurrent_version() {
        return current_version;
    }
}
