/*
 * Opens MainActivity past the PIN check and checks that each home button starts its screen with
 * FLAG_ACTIVITY_NO_USER_ACTION, so the home gets no leave hint. The earn button instead swaps a
 * fragment into the same container. Back on the home shows a loading layout and finishes the
 * activity only after a delay on the looper clock.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pridedor.compass.vault.music.MusicActivity;
import com.pridedor.compass.vault.otherVault.OtherActivity;
import com.pridedor.compass.vault.photovideomanager.PhotoMovieActivity;
import com.pridedor.compass.vault.reward.EarnTaskActivity;
import com.pridedor.compass.vault.trash.TrashActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

import org.junit.Test;

/**
 * The vault home opens every section; back on it leaves the app.
 */
public class VaultHomeTest extends VaultTestCase {

    @Test
    public void homeOpensEverySectionOnTheChosenTheme() {
        // The selected theme is stored as JSON naming the drawable before the home opens.
        new PreferenceUtils(app()).putString(R.string.selected_theme, "{\"pic\":\"theme_bg_3\",\"selected\":true}").apply();
        MainActivity main = openVault(new Intent()).get();
        View home = main.findViewById(R.id.home_root);
        // Drawables loaded from the same resource share a ConstantState, so sameness shows the
        // home used theme_bg_3.
        assertSame(main.getDrawable(R.drawable.theme_bg_3).getConstantState(), home.getBackground().getConstantState());

        int[] buttons = {R.id.home_photos, R.id.home_videos, R.id.home_music, R.id.home_files, R.id.home_intruder,
                R.id.home_trash, R.id.home_settings, R.id.home_themes, R.id.home_fake_cover};
        Class<?>[] screens = {PhotoMovieActivity.class, PhotoMovieActivity.class, MusicActivity.class, OtherActivity.class,
                IntruderSelfieActivity.class, TrashActivity.class, SettingsActivity.class, ChangeThemeActivity.class,
                LockFakeCoverPagerActivity.class};
        // Buttons and screens are paired by index.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Every start carries NO_USER_ACTION, the flag SettingsActivityTest checks before
            // sending the leave hint.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0);
        }
        // photos and videos: one screen, told apart by the isPhotoGrid flag
        main.findViewById(R.id.home_videos).performClick();
        // The videos start carries the isPhotoGrid extra set to true.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(main.getString(R.string.isPhotoGrid), false));

        // earn is a fragment: it takes the home's place, back brings the home back
        main.findViewById(R.id.home_earn).performClick();
        idle();
        assertTrue(shown(main) instanceof EarnTaskActivity);
        // Back first removes the earn fragment, leaving the home fragment shown and the activity
        // open.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnHomeShowsLoadingThenFinishes() {
        MainActivity main = openVault(new Intent()).get();
        main.onBackPressed();
        // Right after back, the loading layout replaces the container and nothing has finished
        // yet.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());
        assertFalse(main.isFinishing());
        // 2500 ms of looper time lets the delayed finish run.
        idle(2500);
        assertTrue(main.isFinishing());
    }
}
