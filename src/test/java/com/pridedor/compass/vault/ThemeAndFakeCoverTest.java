/*
 * Tests the theme picker and the fake-cover chooser reached from the vault home. Themes are picked
 * by clicking a row of ChangeThemeActivity's grid. Each row's check mark and a reopened grid show
 * what was stored, and the home's background shows the theme after the home restarts. Each fake
 * cover is a ViewPager page with a switch: choose() taps one and builds the try-out screen it
 * starts, and backFromTryOut() hands the pager a result. pinCheck() from SettingsActivityTest then
 * starts the app afresh to see which cover lies over the PIN screen.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridedor.compass.vault.SettingsActivityTest.pinCheck;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridedor.compass.vault.pinlock.LockscreenActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * From the vault home: themes (picked, marked, kept, shown on the home) and the fake cover
 * (chosen, tried, applied, shown before the next PIN check).
 */
public class ThemeAndFakeCoverTest extends VaultTestCase {

    static View mark(RecyclerView grid, int position) {
        // The selection mark inside the row's view; row() idles first so the holder exists.
        return row(grid, position).findViewById(R.id.selected_mark_ic);
    }

    static void pick(RecyclerView grid, int position) {
        // Clicks the row's theme image, then idles so what the click posts runs before the marks
        // are read.
        row(grid, position).findViewById(R.id.theme).performClick();
        idle();
    }

    static RecyclerView themeGrid(Intent intent) {
        // The activity is set up and the looper idled so the grid's items are in place before rows
        // are read.
        ChangeThemeActivity themes = Robolectric.buildActivity(ChangeThemeActivity.class, intent).setup().get();
        idle();
        return themes.findViewById(R.id.recycler_view);
    }

    @Test
    public void pickedThemeIsMarkedKeptAndShownOnTheHome() {
        ActivityController<MainActivity> home = openVault(new Intent().putExtra("ACTION", Utility.ACTION_SKIP_BACKUP_CHECK));
        home.get().findViewById(R.id.home_themes).performClick();
        Intent themes = shadowOf(home.get()).getNextStartedActivity();
        // The home is paused and stopped as it would be behind the themes screen, so restart and
        // resume below replay its return.
        home.pause().stop();
        RecyclerView grid = themeGrid(themes);
        // Six themes; picking position 2 marks it and clears the mark on position 0.
        assertEquals(6, grid.getAdapter().getItemCount());
        pick(grid, 2);
        assertEquals(View.VISIBLE, mark(grid, 2).getVisibility());
        assertEquals(View.GONE, mark(grid, 0).getVisibility());

        home.restart().resume();
        idle();
        // Position 2 is the third theme, theme_bg_3, and the home's background is created from
        // that drawable once the home comes back.
        assertEquals(R.drawable.theme_bg_3, shadowOf(home.get().findViewById(R.id.home_root).getBackground()).getCreatedFromResId());
    }

    @Test
    public void anotherPickMovesTheMarkAndTheGridKeepsIt() {
        RecyclerView grid = themeGrid(null);
        pick(grid, 1);
        pick(grid, 4);
        // The second pick moves the mark, so position 1 loses it.
        assertEquals(View.GONE, mark(grid, 1).getVisibility());
        // A new grid still marks position 4, so the pick is stored and not only held in the first
        // grid's views.
        RecyclerView reopened = themeGrid(null);
        assertEquals(View.VISIBLE, mark(reopened, 4).getVisibility());
        assertEquals(View.GONE, mark(reopened, 1).getVisibility());
    }

    static SwitchCompat coverSwitch(LockFakeCoverPagerActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Jumps without animation, then idles so the pager creates the page.
        pager.setCurrentItem(page, false);
        idle();
        // Children are matched by their switch's text against the page title rather than by index;
        // the result is null when no child carries that title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            SwitchCompat s = pager.getChildAt(i).findViewById(R.id.switchCompatFakeCover);
            if (activity.pageTitles[page].contentEquals(s.getText())) return s;
        }
        return null;
    }

    /** Turns a cover's switch on; the try-out screen it opens, or null. */
    static LockFakeCoverEgActivity choose(LockFakeCoverPagerActivity pager, int page) {
        // Tapped with the pressed state set, like a user's finger.
        tap(coverSwitch(pager, page));
        Intent tryOut = shadowOf(pager).getNextStartedActivity();
        // Null when the tap started nothing, as for a cover with no try-out screen.
        return tryOut == null ? null : Robolectric.buildActivity(LockFakeCoverEgActivity.class, tryOut).setup().get();
    }

    static void backFromTryOut(LockFakeCoverPagerActivity pager, Activity tryOut) {
        // The pager always gets RESULT_CANCELED, so its state afterwards comes from what the
        // try-out stored, not from the result code.
        shadowOf(pager).receiveResult(tryOut.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
    }

    static LockFakeCoverPagerActivity coverPager() {
        MainActivity home = openVault(new Intent().putExtra("ACTION", Utility.ACTION_SKIP_BACKUP_CHECK)).get();
        home.findViewById(R.id.home_fake_cover).performClick();
        return next(home, LockFakeCoverPagerActivity.class).get();
    }

    /** What the user sees is the PIN screen: nothing lies over it. */
    static boolean pinOnTop(Activity check) {
        ViewGroup content = check.findViewById(android.R.id.content);
        // The last child of the content view is the topmost; if the PIN field is inside it, no
        // cover lies over the PIN screen.
        return content.getChildAt(content.getChildCount() - 1).findViewById(R.id.lock_pin_input) != null;
    }

    @Test
    public void forceCloseTriedAndAppliedShowsBeforeTheNextPinCheck() {
        LockFakeCoverPagerActivity pager = coverPager();
        // With no cover stored, the pager opens on page 2.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
        LockFakeCoverEgActivity tryOut = choose(pager, 0);
        // Page 0's try-out shows the ok layout; a long press on ok applies the cover and finishes
        // the try-out.
        assertEquals(View.VISIBLE, tryOut.findViewById(R.id.ok_layout).getVisibility());
        assertTrue(tryOut.findViewById(R.id.ok).performLongClick());
        assertTrue(tryOut.isFinishing());
        backFromTryOut(pager, tryOut);
        assertTrue(coverSwitch(pager, 0).isChecked());
        // Back on the pager, page 0 is checked and page 2 cleared: one cover at a time.
        assertFalse(coverSwitch(pager, 2).isChecked());

        LockscreenActivity check = pinCheck();
        // The next start shows the cover over the PIN, and the same long press on ok removes it.
        assertTrue(check.findViewById(R.id.ok_layout).isShown());
        assertFalse(pinOnTop(check));
        check.findViewById(R.id.ok).performLongClick();
        assertTrue(pinOnTop(check));
    }

    @Test
    public void fingerprintCoverOpensOnALongPressOnItsScanner() {
        LockFakeCoverPagerActivity pager = coverPager();
        LockFakeCoverEgActivity tryOut = choose(pager, 1);
        // Page 1's try-out hides the ok layout; its long press goes to the scanner icon instead.
        assertEquals(View.GONE, tryOut.findViewById(R.id.ok_layout).getVisibility());
        tryOut.findViewById(R.id.scanner_icon).performLongClick();
        backFromTryOut(pager, tryOut);

        LockscreenActivity check = pinCheck();
        // On the lock screen the ok layout isn't shown, and a long press on the scanner reveals
        // the PIN.
        assertFalse(check.findViewById(R.id.ok_layout).isShown());
        check.findViewById(R.id.scanner_icon).performLongClick();
        assertTrue(pinOnTop(check));
    }

    @Test
    public void anUnappliedTryOutKeepsTheCoverBefore() {
        LockFakeCoverPagerActivity pager = coverPager();
        LockFakeCoverEgActivity tryOut = choose(pager, 0);
        // A plain click on ok followed by back doesn't apply the cover, so page 0 stays unchecked
        // and the PIN shows straight away.
        tryOut.findViewById(R.id.ok).performClick();
        tryOut.onBackPressed();
        backFromTryOut(pager, tryOut);
        assertFalse(coverSwitch(pager, 0).isChecked());
        assertTrue(pinOnTop(pinCheck()));
    }

    @Test
    public void noneShowsThePinAtOnce() {
        // With 1 stored under the fake-cover key, the pager opens on page 0, as the next assertion
        // checks.
        new PreferenceUtils(app()).putInt(R.string.pref_key_lock_fakecover_list, 1).commit();
        LockFakeCoverPagerActivity pager = coverPager();
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
        // Page 2 starts no try-out; choosing it applies at once.
        assertNull(choose(pager, 2));
        assertTrue(coverSwitch(pager, 2).isChecked());
        assertFalse(coverSwitch(pager, 0).isChecked());
        LockscreenActivity check = pinCheck();
        // The lock screen has no ok layout at all, and the PIN is on top.
        assertNull(check.findViewById(R.id.ok_layout));
        assertTrue(pinOnTop(check));
    }
}
