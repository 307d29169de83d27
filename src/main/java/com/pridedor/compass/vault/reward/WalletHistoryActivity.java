/*
 * Shows the wallet: earnings, withdrawals and balance totalled from the stored JSON reward list,
 * with the entries newest first. getWalletData runs in every onResume, so the totals and list
 * refresh after returning from the recharge screen. The menu passes the current balance to the
 * recharge screen as a string extra.
 */
package com.pridedor.compass.vault.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.EarnMoneyModel;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WalletHistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    PreferenceUtils preferenceUtils;
    RecyclerView historyList;
    private Context context;
    TextView totalEarnText;
    TextView totalWithdrawText;
    TextView balanceText;
    /**
     * Fields rather than locals, because onOptionsItemSelected reads them to pass the balance on.
     */
    double totalEarn = 0D;
    double totalWithdraw = 0D;

    private void initViews(){
        historyList = findViewById(R.id.history_list);
        balanceText = findViewById(R.id.wallet_balance_text);
        totalEarnText = findViewById(R.id.total_earn_text);
        totalWithdrawText = findViewById(R.id.withdraw_text);
        // Item decoration and layout manager are set once here; getWalletData only swaps the
        // adapter.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context.getApplicationContext());
        manager.setAutoMeasureEnabled(true);
        historyList.setLayoutManager(manager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(historyList.getContext(), DividerItemDecoration.VERTICAL);
        historyList.addItemDecoration(itemDecor);
    }

    public void trackScreenView(){
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(WalletHistoryActivity.class.getSimpleName());
        HashMap<String, String> records = new HashMap<>();
        records.put("view", "true");
        trackerModel.setEvent_properties(records);
        AnalyticsTrackerManager manager = new AnalyticsTrackerManager(this, trackerModel);
    }

    public void setupToolbar(Context context, Toolbar toolbar) {

        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("Wallet History");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Entries with isAdd true add to earnings and the rest add to withdrawals; balance is earnings
     * minus withdrawals.
     */
    public void getWalletData() {
        // Reset first because this runs on every resume and would otherwise add the same entries
        // again.
        totalEarn = 0;
        totalWithdraw = 0;
        Type rewardListType = new TypeToken<ArrayList<EarnMoneyModel>>() { }.getType();
        if (preferenceUtils.getString(R.string.preference_earn_reward) != null) {
            ArrayList<EarnMoneyModel> rewardList = new Gson().fromJson(preferenceUtils.getString(R.string.preference_earn_reward), rewardListType);
            for (int i = 0; i < rewardList.size(); i++) {
                if (rewardList.get(i).isAdd()) {
                    // Each stored amount must parse as a double, or parseDouble throws
                    // NumberFormatException.
                    totalEarn += Double.parseDouble(rewardList.get(i).getEarn());
                } else {
                    totalWithdraw += Double.parseDouble(rewardList.get(i).getEarn());
                }
            }
            totalEarnText.setText("Total Earn: ₹" + new DecimalFormat("0.00").format(totalEarn));
            totalWithdrawText.setText("Total Withdraw: ₹" + new DecimalFormat("0.00").format(totalWithdraw));
            // For example, earnings 3.00 and withdrawals 1.00 show "₹2.00".
            balanceText.setText("₹" + new DecimalFormat("0.00").format((totalEarn - totalWithdraw)));
            // New entries are appended at the end, so reversing lists the latest first.
            Collections.reverse(rewardList);
            WalletHistoryAdapter adapter = new WalletHistoryAdapter(context, rewardList);
            historyList.setAdapter(adapter);
        } else {
            totalEarnText.setText("Total Earn: ₹0");
            totalWithdrawText.setText("Total Withdraw: ₹0");
            balanceText.setText("₹0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wallet_history);
        toolbar = findViewById(R.id.toolbar);
        preferenceUtils = new PreferenceUtils(context);
        setupToolbar(context, toolbar);
        initViews();
        trackScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wallet_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_request) {
            Intent intent = new Intent(context, PaytmActivity.class);
            // The balance goes over as text, for example 2.0 becomes "2.0", which the recharge
            // screen parses back.
            intent.putExtra("getData", String.valueOf(totalEarn - totalWithdraw));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWalletData();
    }
}
