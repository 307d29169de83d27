/*
 * Runs a daily prize wheel with six slots, the spin button and a selection listener. onCreate
 * creates the preference helper, the ads helper and the Gson list type before setupWheel uses
 * them. A tap claims one of six per-day preference keys, starts an interstitial load and spins to
 * a randomly chosen index. The listener then does nothing, offers an ad, or appends an earning to
 * the JSON reward list that the wallet screen reads back.
 */
package com.pridedor.compass.vault.reward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlavia.adsload.MoPubAdsUtil;
import com.fenlavia.adsload.Utility;
import com.fenlavia.adsload.model.EarnMoneyModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.model.LuckyItem;

public class LuckyWheelActivity extends AppCompatActivity {

    /**
     * Slots in wheel order; the index the wheel reports maps straight into this list, and a slot's
     * topText doubles as the amount recorded for it.
     */
    List<LuckyItem> wheelItems = new ArrayList<LuckyItem>();
    /**
     * Set when a spin starts and cleared by the selection listener, so taps during a spin neither
     * start another spin nor use up another daily key.
     */
    boolean spinning = false;
    /**
     * Gson type for ArrayList<EarnMoneyModel>, built in onCreate and used to read the stored
     * reward list back.
     */
    Type rewardListType;
    Toolbar toolbar;
    PreferenceUtils preferenceUtils;
    private Context context;
    private ImageView closeButton;
    private LinearLayout rewardLayout;
    MoPubAdsUtil adsUtil;

    /**
     * Returns an index in 0..5 for the six slots added in setupWheel. Call it only after the slots
     * are added: with no item the bound is 0 and nextInt throws
     * IllegalArgumentException.
     */
    private int pickRandomIndex() {
        Random rand = new Random();
        // picks from 0 up to size - 1
        int randomNum = rand.nextInt(wheelItems.size()) + 0;
        return randomNum;
    }

    /**
     * nextInt(10) yields 0..9, so the result is 15..24; for example, a draw of 0 gives 15 and a
     * draw of 9 gives 24.
     */
    private int randomRound() {
        Random rand = new Random();
        int randomNum = rand.nextInt(25 - 15) + 15;
        return randomNum;
    }

    /**
     * Must run after onCreate has created adsUtil and preferenceUtils, because the banner load
     * below and both listeners use them.
     */
    private void setupWheel() {
        final LuckyWheelView wheel = (LuckyWheelView) findViewById(R.id.wheel);
        closeButton = findViewById(R.id.close_button);
        rewardLayout = findViewById(R.id.reward_layout);
        adsUtil.loadBannerAd(rewardLayout, 1, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LuckyItem item1 = new LuckyItem();
        item1.topText = "1";
        item1.icon = R.drawable.chance_1;
        wheelItems.add(item1);
        LuckyItem item2 = new LuckyItem();
        item2.topText = "2";
        item2.icon = R.drawable.chance_3;
        wheelItems.add(item2);
        LuckyItem item3 = new LuckyItem();
        item3.topText = "3";
        item3.icon = R.drawable.chance_2;
        wheelItems.add(item3);
        LuckyItem item4 = new LuckyItem();
        item4.topText = "4";
        item4.icon = R.drawable.chance_3;
        wheelItems.add(item4);
        LuckyItem item5 = new LuckyItem();
        item5.topText = "5";
        item5.icon = R.drawable.chance_5;
        wheelItems.add(item5);
        LuckyItem item6 = new LuckyItem();
        item6.topText = "6";
        item6.icon = R.drawable.chance_1_f;
        wheelItems.add(item6);
        // The wheel gets the list only after all six slots are added, matching the 0..5 range
        // pickRandomIndex assumes.
        wheel.setData(wheelItems);
        // The round count is drawn once per screen, so every spin on this screen uses the same
        // value.
        wheel.setRound(randomRound());

        findViewById(R.id.spin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!spinning) {
                    // Stays true only if all six keys for today already hold a value.
                    boolean limitOver = true;
                    // The daily allowance is six slots per day, keyed by date and slot number,
                    // e.g. "14-Mar-2021_0" through "14-Mar-2021_5". The first unset key is claimed, and
                    // spending it here counts the spin before the wheel even turns.
                    for (int i = 0; i < 6; i++) {
                        if (preferenceUtils.getString(Utility.getCurrentDate() + "_" + i) == null) {
                            preferenceUtils.putString(Utility.getCurrentDate() + "_" + i, "true").apply();
                            limitOver = false;
                            break;
                        }
                    }

                    if (limitOver) {
                        Toast.makeText(context, "Your Daily Reward limit over", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Set before the wheel turns, so the guard above blocks further taps until a
                    // slot is reported.
                    spinning = true;
                    // The interstitial is requested at spin time; the dialog for slots 3 and 5
                    // later calls showReadyAd.
                    adsUtil.loadInterstitialAd(0);
                    // The target is chosen before the spin and the wheel is told to stop on it.
                    int index = pickRandomIndex();
                    wheel.startLuckyWheelWithTargetIndex(index);
                }
            }
        });

        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // Reports the slot index, not its label; landing on label "4" sends "3".
                trackSpin(String.valueOf(index));
                ArrayList<EarnMoneyModel> rewardList;
                // Cleared before the branch, so the next spin is allowed whichever slot was hit.
                spinning = false;
                // Index 0 or 1 records an earning, 2 or 4 records nothing, and 3 or 5 offers an
                // ad.
                switch (index) {
                    case 2:
                    case 4:
                        break;

                    case 5:
                    case 3:
                        // these slots only offer an ad, nothing is saved
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // The title shows the slot's label as the rupee amount, e.g. "Watch Ad and
                        // Chance to win 4Rs.". OK shows the ad, and Cancel only dismisses.
                        alert.setTitle("Watch Ad and Chance to win " + wheelItems.get(index).topText + "Rs.");

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                adsUtil.showReadyAd();
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        break;

                    // Reached only for index 0 or 1, the two slots the cases above leave out.
                    default:

                        // Reads the whole stored list, appends one entry and writes the whole list
                        // back; with no stored value a new list is started.
                        if (preferenceUtils.getString(R.string.preference_earn_reward) != null) {
                            rewardList = new Gson().fromJson(preferenceUtils.getString(R.string.preference_earn_reward), rewardListType);
                        } else {
                            rewardList = new ArrayList<>();
                        }

                        // The amount is the slot label, so index 1 records "2". isAdd true makes
                        // the wallet count it as an earning.
                        rewardList.add(new EarnMoneyModel(Utility.getCurrentDate(), "Daily Earn", "Lucky Wheel Reward", true, wheelItems.get(index).topText));
                        Gson gson = new Gson();

                        String json = gson.toJson(rewardList);
                        preferenceUtils.putString(R.string.preference_earn_reward, json).apply();
                        break;
                }
            }
        });

    }

    /**
     * The event is handed over by constructing the manager; no method is called on the instance.
     */
    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(LuckyWheelActivity.class.getSimpleName());
        HashMap<String, String> records = new HashMap<>();
        records.put("view", "true");
        trackerModel.setEvent_properties(records);
        AnalyticsTrackerManager manager = new AnalyticsTrackerManager(this, trackerModel);
    }

    /**
     * Sends the landed index as the "point" property together with a spin flag.
     */
    public void trackSpin(String point) {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("LuckyWheel");
        trackerModel.setEvent_names("LuckyWheel Click");
        HashMap<String, String> records = new HashMap<>();
        records.put("spin", "true");
        records.put("point", point);
        trackerModel.setEvent_properties(records);
        AnalyticsTrackerManager manager = new AnalyticsTrackerManager(this, trackerModel);
    }

    /**
     * Sets the toolbar as the action bar so the options menu shows; the back arrow closes this
     * screen.
     */
    public void setupToolbar(Context context, Toolbar toolbar) {

        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("Lucky Wheel");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_lucky_wheel);
        toolbar = findViewById(R.id.toolbar);
        preferenceUtils = new PreferenceUtils(context);
        adsUtil = new MoPubAdsUtil(context);
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // rebuild a list of EarnMoneyModel.
        rewardListType = new TypeToken<ArrayList<EarnMoneyModel>>() { }.getType();
        setupToolbar(context, toolbar);
        // Runs after the helpers above exist, since setupWheel uses them.
        setupWheel();
        trackScreenView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.earn_money, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the wallet item opens a screen; every item returns true.
        if (item.getItemId() == R.id.action_wallet) {
            Intent intent = new Intent(context, WalletHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
        return true;
    }
}
