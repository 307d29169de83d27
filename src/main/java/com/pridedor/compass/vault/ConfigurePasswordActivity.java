/*
 * Screen where the user enters and confirms a PIN. On a valid entry it stores the PIN; during
 * initial setup it first records the launcher state and adds a home-screen shortcut. It then
 * starts SplashActivity for result with the PIN to verify it. In onActivityResult a match during
 * initial setup moves on to SetupSecurityQuestionActivity, while a match under any other action
 * except the reset action shows a toast and closes. The ACTION extra read in onCreate picks the
 * path, and onDestroy clears the password-mismatch flag.
 */
package com.pridedor.compass.vault;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import java.util.HashMap;

public class ConfigurePasswordActivity extends BaseActivity {
    /**
     * Static and shared by all instances; it is both the code sent with the SplashActivity launch
     * and the one checked on return.
     */
    private static int requestCode = 100;

    EditText passwordInput,confirmInput;
    Button submitButton;
    /**
     * Stays null when the launch carried no ACTION extra; the click handler's catch blocks then
     * absorb the exception from action.equalsIgnoreCase, and the PIN is not stored.
     */
    String action=null;
    /**For managing local data
     *
     */
    PreferenceUtils prefs2;

    private void createShortcut(){
        // The click time and disguised-state flag are written on every call; only the shortcut
        // broadcast is guarded by name_appShortcut_pref, so it is sent once until that preference
        // is cleared.
        boolean isAppShortcutCreated = prefs2.getBoolean(R.string.name_appShortcut_pref, false);
        prefs2.put(R.string.launcher_click_time,System.currentTimeMillis()).apply();
        prefs2.put(R.string.name_launcher_disguised_state,true).apply();
        if(!isAppShortcutCreated) {
            //add launcher shortcut - one time only
            Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(
                            getApplicationContext(),
                            R.mipmap.ic_launcher));

            // Launcher install-shortcut broadcast whose extras carry the MainActivity intent, the
            // app name and the launcher icon.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent);
            // Recorded right after sending, whatever the launcher did with the broadcast.
            prefs2.put(R.string.name_appShortcut_pref, true).apply();
        }
    }

    private boolean validateInputs(){
            // Checks run in order and stop at the first failure, putting the error on the field
            // concerned; input " 123 " trims to "123", length 3, and fails the minimum of 4.
            if (passwordInput.getText().toString().trim().isEmpty()) {
                passwordInput.setError(getString(R.string.newPassword));
                return false;
            } else if (passwordInput.getText().toString().trim().length() < 4) {
                passwordInput.setError(getString(R.string.passwordLengthError));
                return false;
            } else if (confirmInput.getText().toString().trim().isEmpty()) {
                confirmInput.setError(getString(R.string.confirmPassword));
                return false;
            } else if (!passwordInput.getText().toString().trim().equals(confirmInput.getText().toString().trim())) {
                confirmInput.setError(getString(R.string.confirmPasswordError));
                return false;
            }

        return true;
    }

    public void trackScreenView() {
        TrackerModel trackerModel= new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(ConfigurePasswordActivity.class.getSimpleName());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view","true");
        trackerModel.setEvent_properties(properties);
        new AnalyticsTrackerManager(this,trackerModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The parameter shadows the static field, so this.requestCode reads the field (100).
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // Only a result reporting Password_match true acts; a false or missing extra
                // leaves this screen open.
                if (intent.getBooleanExtra("Password_match", false)) {
                    if (action.equalsIgnoreCase(Utility.ACTION_INITIAL_SETUP)) {
                        Intent i = new Intent(this, SetupSecurityQuestionActivity.class);
                        i.putExtra("ACTION", Utility.ACTION_INITIAL_SETUP);
                        i.putExtra("Password_match", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(i);
                        finish();
                    } else if (action.equalsIgnoreCase("action_reset_password")) {

                    } else {
                        Toast.makeText(ConfigurePasswordActivity.this,R.string.password_has_been_reset,Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_password);

        // setStatusBarColor needs API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBarSystem));
        }

        prefs2 = new PreferenceUtils(this);

        if (getIntent().getStringExtra("ACTION") != null) {
            action = getIntent().getStringExtra("ACTION");
        } else {
        }

        //password entries
        confirmInput = findViewById(R.id.passwordInputConfirm);
        passwordInput = findViewById(R.id.passwordInput);
        passwordInput.setSelection(0);
        action = getIntent().getStringExtra("ACTION");

        submitButton = findViewById(R.id.submit_password_button_configure_password);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (validateInputs()) {

                        // During initial setup the shortcut step runs before the PIN is stored.
                        if (action.equalsIgnoreCase(Utility.ACTION_INITIAL_SETUP)) {
                            createShortcut();
                        }
                        final String password = passwordInput.getText().toString().trim();

                        // The PIN is saved before verification, so it is stored whatever the check
                        // in SplashActivity reports.
                        prefs2.put(R.string.name_pin,password).apply();
                        Intent intent = new Intent(ConfigurePasswordActivity.this,SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("PASSWORD",password);
                        intent.putExtra("FIRST_VERIFY",true);
                        // SplashActivity receives the PIN with FIRST_VERIFY set, and its reply
                        // arrives in onActivityResult under this request code; the launch goes
                        // through BaseActivity's override.
                        startActivityForResult(intent, requestCode);
                    }
                }catch (NoClassDefFoundError e){
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        trackScreenView();
    }

    @Override
    protected void onDestroy() {
            // Runs whenever the screen is destroyed, clearing the mismatch flag whatever the
            // outcome.
            prefs2.put(R.string.name_password_mismatched,false).apply();
        super.onDestroy();
    }

}
