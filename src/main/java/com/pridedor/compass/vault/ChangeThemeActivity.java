/*
 * Shows the themes as a three-column grid and rebuilds the grid on every resume from a JSON list
 * stored in preferences. On first use that list is seeded from Utility.getDefaultThemesJson. The
 * stored selected theme, also JSON, decides which entries are flagged selected before the list
 * goes to ThemeAdapter. Leaving the screen for anything but its own launches closes the whole
 * task, and each creation logs a screen-view event.
 */
package com.pridedor.compass.vault;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.adapter.ThemeAdapter;
import com.pridedor.compass.vault.data.Theme;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ChangeThemeActivity extends BaseActivity {

    private RecyclerView recyclerView;


    /**
     * The event is handed over only through the AnalyticsTrackerManager constructor; the instance
     * is not kept afterwards.
     */
    public void trackScreenView() {
        TrackerModel trackerModel= new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(ChangeThemeActivity.class.getSimpleName());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view","true");
        trackerModel.setEvent_properties(properties);
        new AnalyticsTrackerManager(this,trackerModel);
    }

    public void loadThemes(){

        ArrayList<Theme> themeList;
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Theme
        // objects rather than maps.
        Type arraylistType = new TypeToken<ArrayList<Theme>>() {}.getType();
        Gson gson1 = new Gson();

        // On first use the default JSON is parsed and written back re-serialized, so every later
        // resume reads the list from preferences instead.
        if(preferenceUtils.getString(R.string.theme_list)==null) {
            themeList = gson1.fromJson(Utility.getDefaultThemesJson(this), arraylistType);
            String json = gson1.toJson(themeList);
            preferenceUtils.put(R.string.theme_list, json);
            preferenceUtils.save();
        }else {
            themeList = gson1.fromJson(preferenceUtils.getString(R.string.theme_list), arraylistType);
        }

        Gson gson2=new Gson();

        Theme theme=gson2.fromJson(preferenceUtils.getString(R.string.selected_theme),Theme.class);

        for(Theme th:themeList){
            // With no stored selection the flags stay as parsed; otherwise only entries equal to
            // it under Theme.equals are flagged, and all others are cleared.
            if(theme!=null) {
                if (theme.equals(th)) {
                    th.setSelected(true);
                } else {
                    th.setSelected(false);
                }
            }
        }

        // A new adapter on every resume, so selection changes made elsewhere show on return.
        ThemeAdapter adapter=new ThemeAdapter(this,themeList);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);

        recyclerView.setVisibility(View.VISIBLE);
        trackScreenView();
    }

    @Override
    protected void onPause() {
        // Relies on the flag BaseActivity sets on launches; only when that check fails is the task
        // finished.
        if (Utility.shouldStayOpen(this)){
        }else {
            finishAffinity();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume; recyclerView is always set by then because onCreate precedes
        // onResume.
        loadThemes();
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pressing Home or switching apps closes the task as well.
        finishAffinity();
    }

}
