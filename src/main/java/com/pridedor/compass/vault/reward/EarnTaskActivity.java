/*
 * Fragment for the rewards screen. It shows the stored referral code, an optional banner ad, and
 * entries that lead to invites, the lucky wheel and the wallet history. Its main piece of logic is
 * the daily reward. A date preference limits it to one claim per date string, and each claim is
 * appended as an EarnMoneyModel to a Gson-serialized list kept in preferences. onCreateView builds
 * the helpers before calling setupViews, because the listeners and ad loading depend on them.
 */
package com.pridedor.compass.vault.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.EarnMoneyModel;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.fenlavia.adsload.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EarnTaskActivity extends Fragment {


    private Context context;

    /**
     * This PreferenceUtils is the ads library's class, not the app's own utils one; the keys read
     * here must live in the store it uses.
     */
    PreferenceUtils preferenceUtils;
    MoPubAdsUtil adsUtil;
    private View rootView;
    /**
     * Holds the generic ArrayList<EarnMoneyModel> type so Gson can deserialize the stored list. It
     * is set in onCreateView before any click can read it.
     */
    Type listType;

    private void setupViews(View rootView) {
        LinearLayout dailyRewardLayout = rootView.findViewById(R.id.daily_rewards_layout);
        LinearLayout luckyWheelLayout = rootView.findViewById(R.id.lucky_wheel_layout);
        LinearLayout mopubBannerLayout = rootView.findViewById(R.id.mopub_banner_layout);
        LinearLayout inviteLayout = rootView.findViewById(R.id.invite_layout);
        AppCompatButton inviteButton = rootView.findViewById(R.id.fabShare);

        TextView referralText = rootView.findViewById(R.id.referral_code_tv);

        // With no stored referral id, the layout's default text stays, and that text is what the
        // share button sends.
        if (preferenceUtils.getString("referral_id") != null){
            referralText.setText(preferenceUtils.getString("referral_id"));
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReferralCode(referralText.getText().toString());
            }
        });
        // Banner ads load unless the show_banner_ads preference is explicitly false; a missing
        // value counts as true.
        if (preferenceUtils.getBoolean(R.string.show_banner_ads, true))
        adsUtil.loadBannerAd(mopubBannerLayout, 1, 0);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InviteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        dailyRewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First claim ever: no date is stored yet. Today's date is saved first so a repeat
                // tap on the same day falls into the final else branch.
                if (preferenceUtils.getString(R.string.daily_point_date) == null){
                    preferenceUtils.putString(R.string.daily_point_date,
                            Utility.getCurrentDate()
                    ).apply();
                    ArrayList<EarnMoneyModel> taskArrayList;
                    // A missing task list starts a fresh list; otherwise the stored JSON is parsed
                    // back into an ArrayList using listType.
                    if (preferenceUtils.getString(R.string.task_list) == null){
                        taskArrayList = new ArrayList<EarnMoneyModel>();
                    }else {
                        Gson gson = new Gson();
                        taskArrayList = gson.fromJson(preferenceUtils.getString(R.string.task_list),
                                listType);
                    }
                    // A first claim records an amount of 0.3; later claims on new dates record
                    // 0.4. Both are stored as strings in the model.
                    EarnMoneyModel model = new EarnMoneyModel(Utility.getCurrentDate(), "Daily Reward",
                            "Earn Daily Reward Point", true, "0.3");
                    taskArrayList.add(model);
                    Gson gson = new Gson();
                    String json = gson.toJson(taskArrayList);
                    // The whole list is reserialized and written back, so each claim grows the
                    // stored JSON by one entry.
                    preferenceUtils.putString(R.string.task_list, json).apply();

                }else if (!preferenceUtils.getString(R.string.daily_point_date)
                        .equals(Utility.getCurrentDate())){
                    preferenceUtils.putString(R.string.daily_point_date,
                            Utility.getCurrentDate()).apply();

                    ArrayList<EarnMoneyModel> taskArrayList;
                    if (preferenceUtils.getString(R.string.task_list) == null){
                        taskArrayList = new ArrayList<EarnMoneyModel>();
                    }else {
                        Gson gson = new Gson();
                        taskArrayList = gson.fromJson(preferenceUtils.getString(R.string.task_list), listType);
                    }
                    EarnMoneyModel model = new EarnMoneyModel(Utility.getCurrentDate(), "Daily Reward",
                            "Earn Daily Reward Point", true, "0.4");
                    taskArrayList.add(model);
                    Gson gson = new Gson();
                    String json = gson.toJson(taskArrayList);
                    preferenceUtils.putString(R.string.task_list, json).apply();
                }else {
                    Toast.makeText(context, "Your Daily Earn limit is over", Toast.LENGTH_SHORT).show();
                }
            }
        });

        luckyWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LuckyWheelActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a screen-view event named after this class with view=true and hands it to
     * AnalyticsTrackerManager through its constructor; the instance is not kept.
     */
    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(EarnTaskActivity.class.getSimpleName());
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "true");
        trackerModel.setEvent_properties(params);
        new AnalyticsTrackerManager(context, trackerModel);
    }

        /**
         * Sends a plain-text ACTION_SEND with the invite message, the referral code and a store
         * page link built from this app's package name. It is started directly rather than through
         * a chooser.
         */
        public void shareReferralCode(String referralCode) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Download Calculator Vault Applock");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_invite_message) +
                        "Download with my referral Code is " + referralCode + "\n" +
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())
                );
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(share);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_menu_invite, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is taken from the hosting activity here, so every helper and listener below
        // depends on the fragment being attached.
        rootView = inflater.inflate(R.layout.activity_earn_task, null);
        context = getActivity();
        preferenceUtils = new PreferenceUtils(context);
        adsUtil = new MoPubAdsUtil(context);
        listType = new TypeToken<ArrayList<EarnMoneyModel>>() {}.getType();
        // Without this call the fragment's options menu, including the history action, would not
        // be shown.
        setHasOptionsMenu(true);
        setupViews(rootView);
        trackScreenView();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            Intent intent = new Intent(context, WalletHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }

        return true;
    }

}
