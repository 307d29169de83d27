/*
 * Builds navigation drawer rows from a fixed DrawerModel array, showing each entry's icon, its
 * name and, when present, version text. The constructor's array is both handed to ArrayAdapter and
 * kept in models, and getView reads models by position.
 */
package com.pridedor.compass.vault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.DrawerModel;

public class DrawerAdapter extends ArrayAdapter<DrawerModel> {
    int layoutResId;
    DrawerModel models[] = null;
    Context context;

    public DrawerAdapter(Context context, int layoutResId, DrawerModel[] models) {
        super(context, layoutResId, models);
        this.context = context;
        this.layoutResId = layoutResId;
        this.models = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stored context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResId, parent, false);
        ImageView imgIcon = row.findViewById(R.id.icon);
        TextView txtTitle = row.findViewById(R.id.item_name);
        TextView tvVersion = row.findViewById(R.id.tv_version);

        DrawerModel model = models[position];

        imgIcon.setImageResource(model.icon);
        txtTitle.setText(model.name);
        // With a null versionInfo the version view keeps whatever visibility the layout declares,
        // since a new row is inflated on every call.
        if (model.versionInfo != null) {
            tvVersion.setVisibility(View.VISIBLE);
            tvVersion.setText(model.versionInfo);
        }

        return row;
    }



    public void setSelectedItem(int i) {
    }
}
