/*
 * Nothing is kept. The constructor only logs the category, names and properties at info level
 * under this tag, and the context goes unused.
 */
package com.pridedor.compass.vault.utils;

import android.content.Context;
import android.util.Log;

import com.pridedor.compass.vault.data.TrackerModel;

/**
 * Records an analytics event when created. There is no analytics server: the event goes to the
 * log.
 */
public class AnalyticsTrackerManager {
    private static final String TAG = "AnalyticsTracker";

    public AnalyticsTrackerManager(Context context, TrackerModel trackerModel) {
        Log.i(TAG, trackerModel.getEvent_category() + " / " + trackerModel.getEvent_names()
                + " " + trackerModel.getEvent_properties());
    }
}
