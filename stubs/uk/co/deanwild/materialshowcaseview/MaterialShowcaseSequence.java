/*
 * Stand-in for the MaterialShowcaseView library's MaterialShowcaseSequence (uk.co.deanwild:
 * materialshowcaseview), because that library is not served here. start() shows the items one
 * after another, each once the one before is dismissed, telling the listener of each shown item.
 * How many were dismissed is remembered under the sequence id (SharedPreferences
 * "material_showcase"), so a finished sequence shows no more and an unfinished one goes on where it
 * stopped.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemShownListener onItemShownListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.onItemShownListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * Only the config's delay is copied onto the item here, unlike the library, whose sequence
     * also applies the config's colours, shape and fade time to each item added.
     */
    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView itemView) {
        if (config != null) {
            itemView.delay = config.delay;
        }
        items.add(itemView);
        return this;
    }

    public void start() {
        showItem(preferences().getInt("sequence_" + sequenceId, 0));
    }

    private void showItem(final int position) {
        if (position >= items.size()) {
            return;
        }
        MaterialShowcaseView itemView = items.get(position);
        itemView.onDismissed = new Runnable() {
            @Override
            public void run() {
                preferences().edit().putInt("sequence_" + sequenceId, position + 1).apply();
                showItem(position + 1);
            }
        };
        itemView.show();
        if (onItemShownListener != null) {
            onItemShownListener.onShow(itemView, position);
        }
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(MaterialShowcaseView.PREFERENCES, Activity.MODE_PRIVATE);
    }
}
