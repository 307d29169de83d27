/*
 * Exercises the earn tab's reward jobs end to end: referral sharing, the once-a-day reward, the
 * lucky wheel, invites, and the wallet with its withdrawal. The wallet is a Gson-encoded list of
 * EarnMoneyModel kept under one key of the default preferences, the same store the screens read
 * and write. The helpers can therefore seed it before a screen opens and inspect it afterwards,
 * and RewardRulesTest reuses them. openEarnTab starts the vault home and switches it to the earn
 * tab. Each test then clicks through to the next screen and checks its texts, the share intents
 * and the wallet entries.
 */
package com.pridedor.compass.vault.reward;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.EarnMoneyModel;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reward jobs, each from the earn tab as the vault home hosts it.
 */
public class RewardJobsTest extends VaultTestCase {

    /**
     * The screens keep the wallet, the referral id and the per-spin day keys here, as the tests'
     * seeding and reads show.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static String walletKey() {
        return app().getString(R.string.preference_earn_reward);
    }

    /**
     * A missing key gives an empty list rather than null, so callers can test isEmpty or size
     * directly. The TypeToken carries the generic list type, which erasure would otherwise drop.
     */
    static ArrayList<EarnMoneyModel> wallet() {
        String json = prefs().getString(walletKey(), null);
        return json == null ? new ArrayList<EarnMoneyModel>()
                : new Gson().<ArrayList<EarnMoneyModel>>fromJson(json, new TypeToken<ArrayList<EarnMoneyModel>>() { }.getType());
    }

    /**
     * Replaces the whole wallet with the given entries in order. commit writes synchronously, so a
     * screen opened right after reads the seeded list.
     */
    static void setWallet(EarnMoneyModel... entries) {
        prefs().edit().putString(walletKey(), new Gson().toJson(new ArrayList<>(Arrays.asList(entries)))).commit();
    }

    /** The earn tab, opened by the vault home's earn button. */
    static Fragment openEarnTab() {
        MainActivity main = openVault(new Intent()).get();
        // Idling lets the tab switch finish before shown() reads the fragment on display.
        main.findViewById(R.id.home_earn).performClick();
        idle();
        Fragment earn = shown(main);
        // The earn tab shows up as an EarnTaskActivity instance hosted as a fragment.
        assertTrue(earn instanceof EarnTaskActivity);
        return earn;
    }

    /** Spins once and lets the wheel land. */
    static void spin(Activity wheel) {
        wheel.findViewById(R.id.spin_button).performClick();
        // 6000 is taken as long enough for the spin to end. A shorter wait would check the wallet
        // or toasts before the landing is handled.
        idle(6000);
    }

    @Test
    public void earnTabSharesCodeAndGivesTheDailyRewardOnce() {
        // The referral id must be stored before the tab opens, because the tab reads it when
        // shown.
        prefs().edit().putString("referral_id", "ab12cd34").commit();
        Fragment earn = openEarnTab();
        View root = earn.getView();
        assertEquals("ab12cd34", ((TextView) root.findViewById(R.id.referral_code_tv)).getText().toString());

        root.findViewById(R.id.fabShare).performClick();
        Intent share = shadowOf(earn.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ab12cd34"));

        // Two clicks on the same day: the first grants the reward, and the second runs into the
        // daily limit and its toast.
        root.findViewById(R.id.daily_rewards_layout).performClick();
        root.findViewById(R.id.daily_rewards_layout).performClick();
        assertEquals("Your Daily Earn limit is over", ShadowToast.getTextOfLatestToast());
        List<EarnMoneyModel> entries = wallet();
        assertEquals(1, entries.size());
        // A first claim with no earlier claim date adds an entry of 0.3 to the wallet.
        assertEquals("0.3", entries.get(0).getEarn());
        assertTrue(entries.get(0).isAdd());

        shadowOf(earn.getActivity()).clickMenuItem(R.id.action_history);
        Activity walletScreen = next(earn.getActivity(), WalletHistoryActivity.class).get();
        // The balance is shown with two decimals, so 0.3 reads as ₹0.30.
        assertEquals("₹0.30", text(walletScreen, R.id.wallet_balance_text));
    }

    @Test
    public void wheelSpinsLandsIntoTheWalletAndRefusesTheSeventhSpin() {
        Fragment earn = openEarnTab();
        earn.getView().findViewById(R.id.lucky_wheel_layout).performClick();
        Activity wheel = next(earn.getActivity(), LuckyWheelActivity.class).get();

        // Six spins a day; which slots come up is random, so a new day (today's keys dropped) is
        // started until an earning slot has come up.
        for (int day = 0; wallet().isEmpty(); day++) {
            // Capping the rounds at 20 keeps a run where no earning slot ever comes up from
            // looping forever.
            assertTrue("no earning slot in 20 days", day < 20);
            for (int i = 0; i < 6; i++) {
                ShadowToast.reset();
                spin(wheel);
                // None of the six allowed spins may toast; only the seventh spin below shows the
                // limit message.
                assertEquals(null, ShadowToast.getTextOfLatestToast());
            }
            spin(wheel);
            assertEquals("Your Daily Reward limit over", ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 6; i++) {
                // Spin keys are today's date, an underscore and the spin index 0 to 5.
                prefs().edit().remove(Utility.getCurrentDate() + "_" + i).commit();
            }
        }
        // The expected balance is the sum of the landed amounts, for example entries 1 and 2 give
        // 3.0 and the text ₹3.00.
        double earned = 0;
        for (EarnMoneyModel entry : wallet()) {
            assertTrue(entry.isAdd());
            // the earning slots are labelled "1" and "2"
            assertTrue(entry.getEarn(), entry.getEarn().equals("1") || entry.getEarn().equals("2"));
            earned += Double.parseDouble(entry.getEarn());
        }

        shadowOf(wheel).clickMenuItem(R.id.action_wallet);
        Activity walletScreen = next(wheel, WalletHistoryActivity.class).get();
        // String.format follows the default locale, as the balance text is assumed to.
        assertEquals(String.format("₹%.2f", earned), text(walletScreen, R.id.wallet_balance_text));
    }

    @Test
    public void inviteShowsTheCodeAndSharesIt() {
        // The referral id is seeded first so that the invite screen has a code to show and share.
        prefs().edit().putString("referral_id", "ab12cd34").commit();
        Fragment earn = openEarnTab();
        earn.getView().findViewById(R.id.invite_layout).performClick();
        Activity invite = next(earn.getActivity(), InviteActivity.class).get();
        assertEquals("ab12cd34", text(invite, R.id.referral_code_tv));

        invite.findViewById(R.id.btn_invite).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ab12cd34"));
    }

    @Test
    public void walletListsNewestFirstAndAWithdrawalLowersTheBalance() {
        // Two credits of 20 and 15 and one withdrawal of 3 are seeded, oldest date first.
        setWallet(new EarnMoneyModel("01-Mar-2021", "Daily Earn", "Lucky Wheel Reward", true, "20"),
                new EarnMoneyModel("02-Mar-2021", "Daily Reward", "Earn Daily Reward Point", true, "15"),
                new EarnMoneyModel("03-Mar-2021", "Recharge Request", "9876500000", false, "3"));
        Fragment earn = openEarnTab();
        shadowOf(earn.getActivity()).clickMenuItem(R.id.action_history);
        ActivityController<WalletHistoryActivity> walletController = next(earn.getActivity(), WalletHistoryActivity.class);
        WalletHistoryActivity walletScreen = walletController.get();
        // The balance is 20 + 15 − 3 = 32, the credits total 35 and the withdrawals total 3.
        assertEquals("₹32.00", text(walletScreen, R.id.wallet_balance_text));
        assertEquals("Total Earn: ₹35.00", text(walletScreen, R.id.total_earn_text));
        assertEquals("Total Withdraw: ₹3.00", text(walletScreen, R.id.withdraw_text));
        RecyclerView list = walletScreen.findViewById(R.id.history_list);
        // A RecyclerView makes no child views until it is measured and laid out; 800 pixels of
        // height leaves room for all three rows, so getChildAt works for 0 to 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // The newest entry comes first: the withdrawal of 3 sits at row 0 as -3, and the oldest
        // credit of 20 sits at row 2 as +20.
        assertEquals("-3", ((TextView) list.getChildAt(0).findViewById(R.id.earn_text)).getText().toString());
        assertEquals("+20", ((TextView) list.getChildAt(2).findViewById(R.id.earn_text)).getText().toString());

        shadowOf(walletScreen).clickMenuItem(R.id.action_request);
        PaytmActivity withdraw = next(walletScreen, PaytmActivity.class).get();
        // The withdrawal screen receives the same 32.00 balance that the wallet screen showed.
        assertEquals("₹32.00", text(withdraw, R.id.balance_text));
        ((EditText) withdraw.findViewById(R.id.mobile_input)).setText("9876543210");
        withdraw.findViewById(R.id.submit_button).performClick();
        // A valid ten-digit number submits the request and closes the screen.
        assertTrue(withdraw.isFinishing());

        // Pausing and resuming the wallet screen makes it show the wallet again after the
        // withdrawal screen changed it.
        walletController.pause().resume();
        assertEquals("₹0.00", text(walletScreen, R.id.wallet_balance_text));
        // The whole 32 is withdrawn, so the withdrawals total 3 + 32 = 35 and the balance drops to
        // 0.00.
        assertEquals("Total Withdraw: ₹35.00", text(walletScreen, R.id.withdraw_text));
        // The request is appended after the three seeded entries, at index 3, as a debit whose
        // subtext is the mobile number.
        EarnMoneyModel request = wallet().get(3);
        assertEquals(false, request.isAdd());
        assertEquals("9876543210", request.getSubtext());
    }
}
