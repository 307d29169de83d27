/*
 * Lets the user pick a security question from a fixed list and store an answer, filling both in
 * from an earlier save. onCreate fills the spinner, restores the saved values and reads
 * CompassActivity.lastAction, a static shared with other screens, to tell whether this visit is a
 * password reset. onDestroy clears that static. On submit the question and answer are committed,
 * and when an ACTION extra is present the user moves on to SettingsActivity or MainActivity,
 * depending on FromSettings. Leaving the app from here finishes the task.
 */
package com.pridedor.compass.vault;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridedor.compass.vault.compass.CompassActivity;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.pinlock.FayazSP;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import java.util.HashMap;

public class SetupSecurityQuestionActivity extends BaseActivity {

    PreferenceUtils prefs4;
    Spinner questionSpinner;
    EditText answerInput;
    Button submitButton;
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackground));
        }
        prefs4 = new PreferenceUtils(this);
        answerInput = findViewById(R.id.edit_text_answer);
        submitButton = findViewById(R.id.button_submit);
        questionSpinner = findViewById(R.id.spinner_question);
        String[] array = getResources().getStringArray(R.array.arr_security_questions);
        // The closed spinner shows white text and the dropdown rows show black text. Both casts
        // rely on the support dropdown item layout having a TextView as its root.
        adapter = new ArrayAdapter<String>(this, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, array) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);


                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

        };
        questionSpinner.setAdapter(adapter);
        // Matching is by exact string, so a saved question must still appear unchanged in
        // arr_security_questions to be found. The index found is also the spinner position,
        // because the adapter uses the same array.
        if (!TextUtils.isEmpty(prefs4.getString(R.string.first_question))) {
            String question = prefs4.getString(R.string.first_question);
            int a = -1;
            String[] arr = getResources().getStringArray(R.array.arr_security_questions);
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(question)) {
                    a = i;
                    break;
                }
            }
            questionSpinner.setSelection(a);
        }
        // The saved answer is put back into the field as editable text.
        if (!TextUtils.isEmpty(prefs4.getString(R.string.first_answer)))
            answerInput.setText(prefs4.getString(R.string.first_answer));

        // lastAction is a static set elsewhere. Copying it into this activity's ACTION extra makes
        // the submit handler move on even when the launching intent had no ACTION.
        if (CompassActivity.lastAction != null) {
            if (CompassActivity.lastAction.equalsIgnoreCase(Utility.ACTION_RESET_PASSWORD)) {

                // Resets the stored password to the default one
                prefs4.putString(R.string.user_pass, FayazSP.encrypt("password", "1234")).apply();
                getIntent().putExtra("ACTION", CompassActivity.lastAction);
                // The reset path also asks for the home-screen shortcut, after the ACTION extra is
                // set.
                addShortcut();
            } else if (CompassActivity.lastAction.equalsIgnoreCase("ACTION_SET_SECURITY_QUESTION")) {
                getIntent().putExtra("ACTION", "ACTION_SET_SECURITY_QUESTION");
            }
        }
        setupSubmitListener();
        trackScreenView();
    }

    /**
     * Same flow as SettingsActivity.addShortcut: the timestamp and clicked flag are always
     * written, and the broadcast is sent only while is_shortcut_added is false. Here, though, the
     * shortcut opens SplashActivity.
     */
    private void addShortcut() {

        boolean isShortCutAdded = prefs4.getBoolean(R.string.is_shortcut_added, false);
        prefs4.putLong(R.string.shortcut_added_time, System.currentTimeMillis()).apply();
        prefs4.putBoolean(R.string.is_shortcut_clicked, true).apply();
        if (isShortCutAdded)
            return;

        Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_shortcut_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.logo));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        prefs4.putBoolean(R.string.is_shortcut_added, true).apply();
    }

    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateAnswer rejects an answer that is empty after trimming and shows the
                // field error, so an answer made only of spaces never reaches the save.
                if (!validateAnswer()) return;
                if (TextUtils.isEmpty(answerInput.getText().toString())) return;
                // commit writes synchronously, so both values are stored before the next screen
                // starts and this one finishes. The stored answer is the untrimmed text, so any
                // surrounding spaces are kept.
                prefs4.putString(R.string.first_question, questionSpinner.getSelectedItem().toString()).commit();
                prefs4.putString(R.string.first_answer, answerInput.getText().toString()).commit();
                // Without an ACTION extra the values are saved and the screen simply stays open.
                if (getIntent().getStringExtra("ACTION") != null) {
                    boolean isFromSettings = getIntent().getBooleanExtra("FromSettings", false);
                    Intent intent;
                    // Password_match is read here and passed on unchanged to the next screen.
                    boolean passwordMatch = getIntent().getBooleanExtra("Password_match", false);

                    if (isFromSettings) {
                        intent = new Intent(SetupSecurityQuestionActivity.this, SettingsActivity.class);
                    } else {
                        intent = new Intent(SetupSecurityQuestionActivity.this, MainActivity.class);
                    }
                    // This toast appears only on the reset path, which is detected from the static
                    // lastAction.
                    if (CompassActivity.lastAction != null && CompassActivity.lastAction.equalsIgnoreCase(Utility.ACTION_RESET_PASSWORD)) {
                        Toast.makeText(SetupSecurityQuestionActivity.this, getResources().getString(R.string.reinstall_trick_msg), Toast.LENGTH_LONG).show();
                    }

                    // REORDER_TO_FRONT brings an existing instance of the target forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("Password_match", passwordMatch);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Returns false and sets an inline error when the trimmed answer is empty. For example, "   "
     * trims to "" and fails.
     */
    private boolean validateAnswer() {
        boolean validate = true;
        String answer = answerInput.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getString(R.string.answer_empty_error_message));
            validate = false;
        }
        return validate;
    }

    public void trackScreenView() {
        TrackerModel model = new TrackerModel();

        model.setEvent_category("Screen");
        model.setEvent_names(SetupSecurityQuestionActivity.class.getSimpleName());
        HashMap<String, String> hm = new HashMap<>();
        hm.put("view", "true");
        model.setEvent_properties(hm);
        new AnalyticsTrackerManager(this, model);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static here stops a later visit from taking the reset branch again.
        if (CompassActivity.lastAction != null)
            CompassActivity.lastAction = null;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // As in SettingsActivity, leaving for Home finishes the whole task.
        finishAffinity();
    }

    @Override
    protected void onPause() {
        // Unless shouldStayOpen returns true, pausing finishes every activity in the task.
        if (!Utility.shouldStayOpen(this))
            finishAffinity();
        super.onPause();
    }

}
