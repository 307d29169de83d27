/*
 * One activity serves three modes. Check hashes the typed PIN and compares it with the stored
 * user_pass. Set and change take the PIN twice, holding the first entry in firstPin, then store
 * the new hash and start the class from EXTRA_NEXT. In check mode onCheckShown may first lay a
 * cover over the whole screen, and a wrong PIN goes through onWrongPin.
 */
package com.pridedor.compass.vault.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridedor.compass.vault.BaseActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.utils.IntruderSelfieCamera;
import com.pridedor.compass.vault.utils.Utility;

/**
 * EasyLock's screen. Set and change: a new PIN of at least 4 digits, entered twice, is stored,
 * then the next screen starts. Check: the right PIN returns to the caller, a wrong one is refused,
 * "forgot" runs EasyLock's listener, back leaves the app.
 */
public class LockscreenActivity extends BaseActivity {

    /**
     * Any value other than MODE_CHECK runs the two-step entry; only MODE_SET adds the ACTION extra
     * afterwards.
     */
    int mode;
    /**
     * Null until a valid first entry is typed, and null again after a mismatch.
     */
    private String firstPin;
    private TextView titleText;
    private TextView messageText;
    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen);
        // The colour comes from EasyLock's static field, so it must be set before this screen
        // opens.
        findViewById(R.id.lock_root).setBackgroundColor(EasyLock.backgroundColor);
        titleText = findViewById(R.id.lock_title);
        messageText = findViewById(R.id.lock_message);
        pinInput = findViewById(R.id.lock_pin_input);
        mode = getIntent().getIntExtra(EasyLock.EXTRA_MODE, EasyLock.MODE_CHECK);
        findViewById(R.id.lock_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinEntered(pinInput.getText().toString());
            }
        });
        TextView forgotText = findViewById(R.id.lock_forgot);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener, no result is set, so the caller sees RESULT_CANCELED. Either
                // way the screen then closes.
                if (EasyLock.onForgotPasswordListener != null) {
                    EasyLock.onForgotPasswordListener.onClick(view);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("IS_RESET", true));
                }
                finish();
            }
        });
        if (mode == EasyLock.MODE_CHECK) {
            titleText.setText(R.string.lock_enter_pin);
            onCheckShown();
        } else {
            titleText.setText(R.string.newPassword);
            // "Forgot" is offered only in check mode.
            forgotText.setVisibility(View.GONE);
        }
    }

    /**
     * The check screen is being shown.
     */
    private void onCheckShown() {
        // The chosen fake cover (1 force close, 2 fingerprint, 3 none) first, as
        // LockFakeCoverEgActivity shows it: a long press on its OK or scanner uncovers the PIN.
        int cover = prefs.getInt(R.string.pref_key_lock_fakecover_list, 3);
        // The default 3, and any value other than 1 or 2, leaves the plain PIN screen showing.
        if (cover != 1 && cover != 2) {
            return;
        }
        // Inflated with no parent and added over the content below, so it hides the PIN screen
        // until it is removed.
        final View coverView = getLayoutInflater().inflate(R.layout.activity_lock_cover_eg, null);
        coverView.findViewById(R.id.fc_hint_msg).setVisibility(View.GONE);
        coverView.findViewById(R.id.ok_layout).setVisibility(cover == 1 ? View.VISIBLE : View.GONE);
        coverView.findViewById(R.id.scanner_layout).setVisibility(cover == 2 ? View.VISIBLE : View.GONE);
        // Only the control that is shown gets the long press: OK for cover 1, the scanner icon for
        // cover 2.
        coverView.findViewById(cover == 1 ? R.id.ok : R.id.scanner_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((ViewGroup) coverView.getParent()).removeView(coverView);
                return true;
            }
        });
        addContentView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A wrong PIN at the check: refused, and an intruder selfie taken when that setting is on.
     */
    private void onWrongPin() {
        messageText.setText(R.string.lock_wrong_pin);
        // takeSelfie returns at once when the setting is off or there is no front camera.
        IntruderSelfieCamera.takeSelfie(this);
    }

    void onPinEntered(String pin) {
        // The field is cleared after every entry, right or wrong, so each attempt starts empty.
        pinInput.setText("");
        if (mode == EasyLock.MODE_CHECK) {
            // The typed PIN is hashed the same way as the stored one, so only hashes are compared.
            // If no PIN was ever stored, prefs gives null, which equals no hash, so every check
            // fails.
            if (FayazSP.encrypt("password", pin).equals(prefs.getString(R.string.user_pass))) {
                setResult(RESULT_OK, new Intent().putExtra("Password_match", true));
                finish();
            } else {
                onWrongPin();
            }
        } else if (firstPin == null) {
            // The length rule applies only to the first entry; the confirmation just has to match
            // it. For example, "123" is refused and "1234" moves on to confirm.
            if (pin.length() < 4) {
                messageText.setText(R.string.passwordLengthError);
                return;
            }
            firstPin = pin;
            titleText.setText(R.string.confirmPassword);
            messageText.setText("");
        } else if (!firstPin.equals(pin)) {
            // A mismatch drops the first entry too, so the user starts over.
            firstPin = null;
            titleText.setText(R.string.newPassword);
            messageText.setText(R.string.confirmPasswordError);
        } else {
            // apply updates the in-memory preferences at once, before the next screen reads them,
            // and writes the file in the background.
            prefs.putString(R.string.user_pass, FayazSP.encrypt("password", pin)).apply();
            // EXTRA_NEXT holds the Class passed to setPassword or changePassword; a Class is
            // Serializable, which is how it travels in the Intent.
            Intent next = new Intent(this, (Class<?>) getIntent().getSerializableExtra(EasyLock.EXTRA_NEXT));
            next.putExtra("Password_match", true);
            if (mode == EasyLock.MODE_SET) {
                next.putExtra("ACTION", Utility.ACTION_SET_PASSWORD);
            } else {
                // Change brings back an existing instance of next: CLEAR_TOP removes the screens
                // above it, and SINGLE_TOP delivers the intent to that instance instead of
                // creating a new one.
                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // Keeps this screen's onUserLeaveHint from running as next opens.
            next.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(next);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == EasyLock.MODE_CHECK) {
            // Back at the check leaves the app rather than showing the guarded screen beneath; in
            // set or change it just closes this screen.
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
