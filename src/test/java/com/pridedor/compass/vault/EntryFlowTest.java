/*
 * Drives the vault's entry screens end to end under Robolectric. Each test starts from a long
 * press on the compass cover or from a bare MainActivity, then follows every started screen with
 * next(), types PINs with enterPin and checks what PreferenceUtils stored. The PIN screen's result
 * is handed back to MainActivity by hand with receiveResult, and a pause and resume then lets the
 * vault act on it. pressCompass and assertHome are shared with EntryRulesTest.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridedor.compass.vault.compass.CompassActivity;
import com.pridedor.compass.vault.pinlock.FayazSP;
import com.pridedor.compass.vault.pinlock.LockscreenActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * From the compass cover into the vault: first entry, unlock, forgotten PIN.
 */
public class EntryFlowTest extends VaultTestCase {

    @Test
    public void firstEntrySetsPinThenQuestionThenOpensHome() {
        // With no PIN saved, the long press leads to the PIN screen in its new-PIN mode.
        LockscreenActivity lock = next(pressCompass(), LockscreenActivity.class).get();
        enterPin(lock, "2580");
        // The second matching entry saves the PIN and starts question setup.
        enterPin(lock, "2580");
        SetupSecurityQuestionActivity setup = next(lock, SetupSecurityQuestionActivity.class).get();
        ((Spinner) setup.findViewById(R.id.spinner_question)).setSelection(1);
        ((EditText) setup.findViewById(R.id.edit_text_answer)).setText(ANSWER);
        // Submitting the picked question and a non-blank answer leads on to MainActivity.
        setup.findViewById(R.id.button_submit).performClick();
        MainActivity main = next(setup, MainActivity.class).get();

        assertHome(main);
        PreferenceUtils prefs = new PreferenceUtils(main);
        // The PIN is stored only as FayazSP.encrypt gives it with the key "password", so the
        // expected value has to be encrypted the same way.
        assertEquals(FayazSP.encrypt("password", "2580"), prefs.getString(R.string.pref_user_app_password));
        // question(1) matches the spinner position 1 picked above.
        assertEquals(question(1), prefs.getString(R.string.preference_recover_password_security_question));
        assertEquals(ANSWER, prefs.getString(R.string.pref_question_answer_text));
    }

    @Test
    public void unlockRefusesWrongPinAndOpensHomeWithRightOne() {
        // With a PIN saved, the compass opens MainActivity at once, and MainActivity itself asks
        // for the PIN.
        savePin("2580");
        ActivityController<MainActivity> main = next(pressCompass(), MainActivity.class);
        // The request is only peeked, not taken, so next() below can still open it, and it can
        // later be handed back together with the lock's result.
        Intent check = shadowOf(main.get()).peekNextStartedActivity();
        LockscreenActivity lock = next(main.get(), LockscreenActivity.class).get();

        // A wrong PIN keeps the lock open and shows the wrong-PIN message; the right one finishes
        // it.
        enterPin(lock, "1111");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.lock_wrong_pin), text(lock, R.id.lock_message));
        enterPin(lock, "2580");
        assertTrue(lock.isFinishing());
        // The lock's result code and intent reach MainActivity paired with its own request; the
        // pause and resume then make it show the home.
        shadowOf(main.get()).receiveResult(check, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        main.pause().resume();
        assertHome(main.get());
        // the storage and camera permission request over the vault leaves it open
        main.pause();
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void forgotPinAnswersQuestionThenSetsNewPin() {
        savePin("2580");
        // With Password_match false, MainActivity starts the PIN screen straight away.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("Password_match", false)).setup();
        LockscreenActivity lock = next(main.get(), LockscreenActivity.class).get();
        // Forgot PIN finishes both the lock and the vault behind it, and the vault is destroyed so
        // it does not stay around.
        lock.findViewById(R.id.lock_forgot).performClick();
        assertTrue(lock.isFinishing());
        assertTrue(main.get().isFinishing());
        main.destroy();

        RecoverPasswordActivity recover = next(lock, RecoverPasswordActivity.class).get();
        // The recovery screen shows the question that savePin stored with the PIN.
        assertEquals(question(0), text(recover, R.id.questionText));
        ((EditText) recover.findViewById(R.id.answerInput)).setText("rEX");
        recover.findViewById(R.id.submitPasswordButton).performClick();
        // A right answer reopens the vault, which starts the PIN screen to take a new PIN, typed
        // twice.
        ActivityController<MainActivity> vault = next(recover, MainActivity.class);
        LockscreenActivity change = next(vault.get(), LockscreenActivity.class).get();
        enterPin(change, "9999");
        enterPin(change, "9999");
        next(change, MainActivity.class);
        vault.pause().resume();
        assertHome(vault.get());

        // next time the new PIN opens the vault, the old one doesn't
        vault.destroy();
        // Intents left over from the earlier run are cleared, so next() below sees only the new
        // vault's request.
        shadowOf(app()).clearNextStartedActivities();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("Password_match", false)).setup();
        LockscreenActivity check = next(again.get(), LockscreenActivity.class).get();
        enterPin(check, "2580");
        assertFalse(check.isFinishing());
        enterPin(check, "9999");
        // Only the new PIN gives RESULT_OK; the old one left the lock open.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    /** The compass cover, long-pressed: the way into the vault. */
    static CompassActivity pressCompass() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The long click on the compass view is the one way in.
        compass.findViewById(R.id.compass_view).performLongClick();
        return compass;
    }

    /** The home shows, and no PIN screen was started (at most the storage/camera permission request). */
    static void assertHome(MainActivity main) {
        // An intent with no component is allowed, since the permission request is started that
        // way. Any named screen, such as the lock, fails the check.
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertTrue(started == null || started.getComponent() == null);
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
