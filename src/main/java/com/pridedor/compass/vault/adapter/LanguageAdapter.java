/*
 * Lists the available languages and marks the one in use with a check icon. The current language
 * code comes from LocaleHelper when the adapter is built, or "en" when none is stored. A tap saves
 * the chosen code through LocaleHelper, tells the optional listener, and rebinds every row so the
 * check moves. Codes are compared ignoring case.
 */
package com.pridedor.compass.vault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.model.LanguageEntry;
import com.pridedor.compass.vault.utils.LocaleHelper;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<LanguageEntry> entries;
    /**
     * Updated on every tap before the full rebind, so onBindViewHolder always checks rows against
     * the latest choice.
     */
    String currentLanguage;
    LanguageActionListener listener;

    public LanguageAdapter(Context context, ArrayList<LanguageEntry> entries) {
        this.context = context;
        this.entries = entries;
        if (LocaleHelper.getLanguage(context) != null)
            currentLanguage = LocaleHelper.getLanguage(context);
        else
            currentLanguage = "en";
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public LanguageActionListener getLanguageActionListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final LanguageEntry entry = entries.get(position);
        // onCreateViewHolder only ever creates LanguageViewHolder, so this check passes for every
        // holder it made.
        if (holder instanceof LanguageViewHolder) {
            if (entry.getLanguage_code().equalsIgnoreCase(currentLanguage)) {
                ((LanguageViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
            } else {
                ((LanguageViewHolder) holder).checkIcon.setVisibility(View.GONE);
            }
            ((LanguageViewHolder) holder).primaryText.setText(entry.getPrimary_text());
            // A null or empty second line is made INVISIBLE rather than GONE, which keeps its
            // space in the row's layout.
            if (entry.getSecondary_text() != null && !entry.getSecondary_text().isEmpty()) {
                ((LanguageViewHolder) holder).secondaryText.setVisibility(View.VISIBLE);
                ((LanguageViewHolder) holder).secondaryText.setText(entry.getSecondary_text());
            } else {
                ((LanguageViewHolder) holder).secondaryText.setVisibility(View.INVISIBLE);
            }

            ((LanguageViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LanguageViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
                    // The check on the tapped row is shown at once; setting currentLanguage before
                    // notifyDataSetChanged lets the rebind clear the check on the previously
                    // chosen row.
                    currentLanguage = entry.getLanguage_code();
                    LocaleHelper.setLocale(context, entry.getLanguage_code());
                    // The listener is null until setLanguageActionListener is called, so a tap
                    // then only saves the locale and refreshes.
                    if (listener != null)
                        listener.onLanguageChanged();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131558550, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(v);
        return holder;
    }

    public void setLanguageActionListener(LanguageActionListener listener) {
        this.listener = listener;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView primaryText, secondaryText;
        ImageView checkIcon;
        RelativeLayout container;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.item_primary_text);
            secondaryText = itemView.findViewById(R.id.item_secondary_text);
            checkIcon = itemView.findViewById(R.id.check_icon);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Fired after the new locale has been saved and before the rows are rebound.
     */
    public interface LanguageActionListener {
        void onLanguageChanged();
    }
}
