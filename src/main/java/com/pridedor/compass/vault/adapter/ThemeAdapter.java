/*
 * Shows theme previews and saves the one the user taps. At construction it reads the current
 * theme, stored as JSON under one preference key. Each row draws the drawable named by the theme's
 * pic and shows a check mark when that theme's selected flag is set. A tap moves the flag, saves
 * the list and the chosen theme as JSON, and redraws every row.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.Theme;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder>  {
    private Context context;
    PreferenceUtils preferences;
    Theme selectedTheme;
    ArrayList<Theme> themes;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectedMark;
        private ImageView themeImage;

        public ViewHolder(View view) {
            super(view);
            this.themeImage = (ImageView) view.findViewById(R.id.theme);
            this.selectedMark = (ImageView) view.findViewById(R.id.selected_mark_ic);
        }
    }

    public ThemeAdapter(Context context, ArrayList<Theme> themes) {
        this.context = context;
        this.preferences = new PreferenceUtils(context);
        // Holds null when nothing is stored, since Gson returns null for a null string; the click
        // handler then falls back to the tapped theme.
        this.selectedTheme = new Gson().fromJson(this.preferences.getString(2131886610), Theme.class);
        this.themes = themes;
    }

    public int getItemCount() {
        return this.themes.size();
    }

    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final Theme theme = this.themes.get(i);
        String pic = theme.getPic();
        // Looks up the drawable by the name in pic at runtime; getIdentifier returns 0 when no
        // drawable has that name.
        int identifier = this.context.getResources().getIdentifier(pic, "drawable", this.context.getPackageName());
        viewHolder.themeImage.setImageResource(identifier);
        // The mark follows each theme's own selected flag, not selectedTheme, so at most one flag
        // is set only if the saved list had one.
        if (theme.isSelected()) {
            viewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedMark.setVisibility(View.GONE);
        }
        viewHolder.themeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the old flag, setting the new one and saving the whole list happen only
                // if indexOf finds selectedTheme through Theme.equals. Otherwise only the clicked
                // theme is saved below. With none chosen yet, the clicked one stands for it.
                if (ThemeAdapter.this.selectedTheme == null) ThemeAdapter.this.selectedTheme = theme;
                if (ThemeAdapter.this.themes.indexOf(ThemeAdapter.this.selectedTheme) > -1) {
                    ArrayList<Theme> mthemes = ThemeAdapter.this.themes;
                    mthemes.get(mthemes.indexOf(ThemeAdapter.this.selectedTheme)).setSelected(false);
                    ThemeAdapter.this.themes.get(i).setSelected(true);
                    ThemeAdapter.this.preferences.putString(2131886611, new Gson().toJson(ThemeAdapter.this.themes));
                    ThemeAdapter.this.preferences.apply();
                }
                // The tapped theme is always saved as the current one, whether or not the list was
                // updated above. The full redraw then moves the mark.
                ThemeAdapter.this.preferences.putString(2131886610, new Gson().toJson(theme));
                ThemeAdapter.this.preferences.apply();
                ThemeAdapter.this.selectedTheme = theme;
                ThemeAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_theme, viewGroup, false));
    }

    /**
     * Replaces the list without notifying, so rows change only on the next refresh.
     */
    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
    }
}
