/*
 * Checks the guards behind the entry screens, each test building one activity directly and reading
 * its started intents, field errors, toasts and stored preferences. With nothing saved,
 * MainActivity leaves for SplashActivity. A PIN without a question sends both the compass and the
 * vault to question setup. The PIN pad refuses short and mismatched PINs, and question setup and
 * recovery refuse blank or wrong answers. A refusal shows up as nothing stored, nothing started
 * and the screen still open.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pridedor.compass.vault.pinlock.FayazSP;
import com.pridedor.compass.vault.pinlock.LockscreenActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the entry jobs rest on: where a start without PIN or question leads, the new PIN's
 * rules, an empty answer, a wrong or empty recovery answer.
 */
public class EntryRulesTest extends VaultTestCase {

    @Test
    public void startWithoutPinOrQuestionGoesToSetup() {
        // With empty preferences, MainActivity starts SplashActivity and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // a PIN but no question: both the compass and the vault ask for the question first
        new PreferenceUtils(app()).putString(R.string.user_pass, FayazSP.encrypt("password", "2580")).apply();
        Intent setup = shadowOf(EntryFlowTest.pressCompass()).getNextStartedActivity();
        assertEquals(SetupSecurityQuestionActivity.class.getName(), setup.getComponent().getClassName());
        // The ACTION extra tells the setup screen to set a question rather than check one.
        assertEquals("ACTION_SET_SECURITY_QUESTION", setup.getStringExtra("ACTION"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SetupSecurityQuestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPinNeedsFourDigitsEnteredTheSameTwice() {
        LockscreenActivity lock = next(EntryFlowTest.pressCompass(), LockscreenActivity.class).get();
        TextView title = lock.findViewById(R.id.lock_title);
        TextView message = lock.findViewById(R.id.lock_message);
        // Three digits give the length error, and the title stays on the new-PIN step.
        enterPin(lock, "123");
        assertEquals(lock.getString(R.string.passwordLengthError), message.getText().toString());
        assertEquals(lock.getString(R.string.newPassword), title.getText().toString());
        // Four digits move the pad to the confirm step, where a different PIN gives the mismatch
        // error.
        enterPin(lock, "1234");
        assertEquals(lock.getString(R.string.confirmPassword), title.getText().toString());
        enterPin(lock, "4321");
        assertEquals(lock.getString(R.string.confirmPasswordError), message.getText().toString());
        // after a mismatch the PIN is asked twice again
        enterPin(lock, "4321");
        assertNull(new PreferenceUtils(lock).getString(R.string.user_pass));
        assertNull(shadowOf(lock).getNextStartedActivity());
        enterPin(lock, "4321");
        assertEquals(FayazSP.encrypt("password", "4321"), new PreferenceUtils(lock).getString(R.string.user_pass));
    }

    @Test
    public void emptyAnswerIsRefused() {
        SetupSecurityQuestionActivity setup = Robolectric.buildActivity(SetupSecurityQuestionActivity.class,
                new Intent().putExtra("ACTION", "ACTION_SET_SECURITY_QUESTION")).setup().get();
        EditText answer = setup.findViewById(R.id.edit_text_answer);
        // Spaces alone count as empty, so the answer is trimmed before the check.
        answer.setText("   ");
        setup.findViewById(R.id.button_submit).performClick();
        assertEquals(setup.getString(R.string.answer_empty_error_message), answer.getError().toString());
        // The refusal stores no answer, starts nothing and keeps the screen open.
        assertNull(new PreferenceUtils(setup).getString(R.string.first_answer));
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void recoveryRefusesEmptyAndWrongAnswers() {
        savePin("2580");
        RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        TextInputEditText answer = recover.findViewById(R.id.answerInput);
        // A blank answer sets an error on the field and shows no toast.
        answer.setText(" ");
        recover.findViewById(R.id.submitPasswordButton).performClick();
        assertEquals(recover.getString(R.string.err_empty_email_address), answer.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        // A wrong answer gives a toast instead, and the screen neither moves on nor closes.
        answer.setText("Rexx");
        recover.findViewById(R.id.submitPasswordButton).performClick();
        assertEquals(recover.getString(R.string.inc_security_ans), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recover).getNextStartedActivity());
        assertFalse(recover.isFinishing());
    }
}
