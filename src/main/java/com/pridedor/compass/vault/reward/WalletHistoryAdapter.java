/*
 * Binds wallet entries to rows for the history list, filling title, subtext, signed amount and
 * date. The row sign and text colour follow isAdd: "+" for earnings and "-" for withdrawals, each
 * in its own colour. The context argument is not kept.
 */
package com.pridedor.compass.vault.reward;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.EarnMoneyModel;

import java.util.ArrayList;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.CustomViewHolder> {
    /**
     * The list passed in; positions map directly onto it, in the order the caller gives.
     */
    private ArrayList<EarnMoneyModel> items;

    public WalletHistoryAdapter(Context context, ArrayList<EarnMoneyModel> items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        EarnMoneyModel model = items.get(position);

        holder.titleText.setText(model.getTitle());
        holder.subtextText.setText(model.getSubtext());

        // Colour and sign are set on both branches because recycled rows keep the previous entry's
        // values.
        if(model.isAdd()) {
            holder.earnText.setTextColor(Color.parseColor("#4CAF50"));
            holder.earnText.setText("+" + model.getEarn());
        }else {
            holder.earnText.setTextColor(Color.parseColor("#FF5722"));
            holder.earnText.setText("-" + model.getEarn());
        }
        holder.dateText.setText(model.getCreateDate());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_row, parent,false);

        return new CustomViewHolder(v);
    }

    /**
     * Looks up the four row text views once per inflated row so binding does not search the view
     * tree again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView subtextText;
        TextView earnText;
        TextView dateText;

        public CustomViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            subtextText = itemView.findViewById(R.id.sub_text);
            earnText = itemView.findViewById(R.id.earn_text);
            dateText = itemView.findViewById(R.id.date_text);
        }
    }

}
