/*
 * Shows installed packages in a list, one row per PackageInfo, with each app's display label and
 * launcher icon read through the PackageManager. Every getView call inflates a fresh row from
 * view_package_info instead of reusing convertView.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridedor.compass.vault.R;

import java.util.List;

/**
 * Loads the package along with the app icon.
 */
public class ApplicationAdapterWithIcon extends ArrayAdapter<PackageInfo> {
    /**
     * The layout id passed up is the same one getView inflates, and the list handed to
     * ArrayAdapter backs getItem and the item count.
     */
    public ApplicationAdapterWithIcon(Context context, List<PackageInfo> data) {
        super(context, R.layout.view_package_info, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_package_info, parent, false);

        TextView names = (TextView) view.findViewById(R.id.packageName);
        names.setText(getItem(position).applicationInfo.loadLabel(getContext()
                .getPackageManager()).toString());
        Drawable dr = getItem(position).applicationInfo.loadIcon(getContext()
                .getPackageManager());

        ImageView icons = (ImageView) view.findViewById(R.id.iconImg);
        icons.setImageDrawable(dr);
        // Converts 12 dp to pixels for the label's compound drawable padding; at density 2.0 this
        // gives 24, and the int cast drops any fraction.
        names.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
                        .getDisplayMetrics()));
        return view;
    }
}
