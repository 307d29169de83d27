package com.pridedor.compass.vault.data;

import java.util.HashMap;

/**
 * An analytics event: its category, its name and its properties.
 */
public class TrackerModel {
    private String event_category;
    private String event_names;
    private HashMap<String, String> event_properties;

    public String getEvent_category() {
        return event_category;
    }

    public void setEvent_category(String event_category) {
        this.event_category = event_category;
    }

    public String getEvent_names() {
        return event_names;
    }

    public void setEvent_names(String event_names) {
        this.event_names = event_names;
    }

    public HashMap<String, String> getEvent_properties() {
        return event_properties;
    }

    public void setEvent_properties(HashMap<String, String> event_properties) {
        this.event_properties = event_properties;
    }
}
