/*
 * Checks the edge rules of the reward screens, reusing RewardJobsTest's wallet and earn-tab
 * helpers over the same default preferences. The daily-reward and wheel tests seed date keys in
 * other forms, the day of the month alone or the same day a month back. They check that these keys
 * neither block today's reward nor use up today's spins. The wheel test spins until both ad slots
 * have offered themselves, and the deep-link test opens the earn tab directly. The withdrawal
 * tests start PaytmActivity with a balance extra to check its number checks and the low-balance
 * cutoff at 30.
 */
package com.pridedor.compass.vault.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridedor.compass.vault.HomeFragment;
import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.EarnMoneyModel;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static com.pridedor.compass.vault.reward.RewardJobsTest.openEarnTab;
import static com.pridedor.compass.vault.reward.RewardJobsTest.prefs;
import static com.pridedor.compass.vault.reward.RewardJobsTest.setWallet;
import static com.pridedor.compass.vault.reward.RewardJobsTest.spin;
import static com.pridedor.compass.vault.reward.RewardJobsTest.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reward rules: daily limits and their dates, the wheel's slots, the withdrawal's checks.
 */
public class RewardRulesTest extends VaultTestCase {

    /**
     * Returns the bare day number, for example 15 on the fifteenth of any month, so a key built
     * from it matches that day in every month.
     */
    private static int dayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.add clamps the day when the earlier month is shorter, so on the 31st of a month
     * after a 30-day month this gives the 30th.
     */
    private static String sameDayLastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
    }

    @Test
    public void dailyRewardFromAnEarlierMonthsSameDayIsGivenAndJoinsTheWheelsList() {
        // One earlier entry is seeded, so the new reward must land at index 1.
        setWallet(new EarnMoneyModel("01-Mar-2021", "Daily Earn", "Lucky Wheel Reward", true, "2"));
        // the claim of the same day of the month before, keyed by that day of month alone
        String dateKey = app().getString(R.string.daily_point_date);
        // The test passes only if the screen compares this stored value as a whole date, not as
        // today's day number.
        prefs().edit().putString(dateKey, String.valueOf(dayOfMonth())).commit();
        Fragment earn = openEarnTab();
        View daily = earn.getView().findViewById(R.id.daily_rewards_layout);

        ShadowToast.reset();
        daily.performClick();
        // No toast means the claim was accepted rather than refused as over the limit.
        assertNull(ShadowToast.getTextOfLatestToast());
        List<EarnMoneyModel> entries = wallet();
        assertEquals(2, entries.size());
        assertEquals("0.4", entries.get(1).getEarn());
        // After a claim the key holds the full current date, replacing the day-number form.
        assertEquals(Utility.getCurrentDate(), prefs().getString(dateKey, null));

        // A second claim on the same day is refused and the wallet stays at two entries.
        daily.performClick();
        assertEquals("Your Daily Earn limit is over", ShadowToast.getTextOfLatestToast());
        assertEquals(2, wallet().size());
    }

    @Test
    public void spinsOfAnEarlierMonthsSameDayDoNotUseUpTodaysSpins() {
        // All six spin indexes are marked used under both older key forms, but none under today's
        // full-date key.
        for (int i = 0; i < 6; i++) {
            prefs().edit().putString(dayOfMonth() + "_" + i, "true")
                    .putString(sameDayLastMonth() + "_" + i, "true").commit();
        }
        Activity wheel = Robolectric.buildActivity(LuckyWheelActivity.class).setup().get();
        spin(wheel);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The spin was allowed and recorded under index 0 of today's full-date key.
        assertEquals("true", prefs().getString(Utility.getCurrentDate() + "_0", null));
    }

    @Test
    public void everySlotComesUpAndTheAdSlotsOfferTheirOwnAmount() {
        Activity wheel = Robolectric.buildActivity(LuckyWheelActivity.class).setup().get();
        boolean sixth = false;
        // Today's spin keys are cleared before every spin, so the daily limit never stops the
        // search; 100 spins bounds it.
        for (int spins = 0; !sixth; spins++) {
            assertTrue("slot 6 never came up in 100 spins", spins < 100);
            for (int i = 0; i < 6; i++) {
                prefs().edit().remove(Utility.getCurrentDate() + "_" + i).commit();
            }
            // The dialog record is reset so that any dialog found afterwards was opened by this
            // spin.
            ShadowDialog.reset();
            spin(wheel);
            Dialog offer = ShadowDialog.getLatestDialog();
            // No dialog means the spin landed on a slot without an ad offer.
            if (offer != null) {
                String title = ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString();
                assertTrue(title, title.equals("Watch Ad and Chance to win 4Rs.")
                        || title.equals("Watch Ad and Chance to win 6Rs."));
                // The search ends once the 6Rs offer has appeared.
                sixth = title.contains("6Rs");
            }
        }
        // No offer is ever accepted here, so every wallet entry must come from an earning slot.
        for (EarnMoneyModel entry : wallet()) {
            assertTrue(entry.getEarn(), entry.getEarn().equals("1") || entry.getEarn().equals("2"));
        }
    }

    @Test
    public void earnmoneyDeepLinkOpensTheEarnTabOverTheHome() {
        // The deepLink extra with type=tab and page=earnmoney brings the earn tab up at once.
        MainActivity main = openVault(new Intent().putExtra("deepLink", "compass://open?type=tab&page=earnmoney")).get();
        assertTrue(shown(main) instanceof EarnTaskActivity);
        // Back returns to the home fragment instead of finishing, so the earn tab was placed over
        // the home.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    private static Activity openWithdraw(String balance) {
        // The screen reads the balance from the getData extra as a string.
        Intent intent = new Intent(app(), PaytmActivity.class);
        intent.putExtra("getData", balance);
        return Robolectric.buildActivity(PaytmActivity.class, intent).setup().get();
    }

    @Test
    public void withdrawalNeedsAPhoneNumberAndNothingIsRecordedWithout() {
        setWallet(new EarnMoneyModel("01-Mar-2021", "Daily Earn", "Lucky Wheel Reward", true, "31"));
        // A balance of 31.0 is above the 30 cutoff, so the submit button starts enabled.
        Activity withdraw = openWithdraw("31.0");
        EditText mobile = withdraw.findViewById(R.id.mobile_input);
        View submit = withdraw.findViewById(R.id.submit_button);
        assertTrue(submit.isEnabled());

        submit.performClick();
        assertEquals("Please Enter Mobile Number", mobile.getError().toString());
        // The error is cleared so that the next assertion sees only the message from the second
        // submit.
        mobile.setError(null);
        // Text with no digits fails with a different message than an empty field.
        mobile.setText("call me");
        submit.performClick();
        assertEquals("Please enter valid mobile number", mobile.getError().toString());
        assertFalse(withdraw.isFinishing());
        // The screen stays open and the wallet keeps only its one seeded entry.
        assertEquals(1, wallet().size());
    }

    @Test
    public void atThirtyOrBelowTheLowBalanceDialogShowsAndClosesTheScreen() {
        Activity withdraw = openWithdraw("30.0");
        // Exactly 30.0 counts as low: the button is disabled and the Low Balance dialog shows.
        assertFalse(withdraw.findViewById(R.id.submit_button).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Low Balance!!", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        // The dialog's positive button closes the withdrawal screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(withdraw.isFinishing());

        ShadowAlertDialog.reset();
        // 30.01 is just above the cutoff: no dialog appears and the balance shows to two decimals.
        Activity aboveThirty = openWithdraw("30.01");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("₹30.01", text(aboveThirty, R.id.balance_text));
    }
}
