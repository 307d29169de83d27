/*
 * Lets the user regain access by answering the stored security question. The stored hint text is
 * shown as the question. The typed answer is compared with the stored answer, ignoring case. A
 * match opens MainActivity with the change-password action and a Password_match flag, then closes
 * this screen. Back and the up arrow both close this screen and open MainActivity. The task is
 * closed on pause unless shouldStayOpen allows staying, and whenever the user leaves.
 */
package com.pridedor.compass.vault;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

public class RecoverPasswordActivity extends BaseActivity {
    PreferenceUtils preferenceUtils;
    Button submitButton;
    TextView hintText;
    TextInputEditText answerInput;

    /**
     * Sends a "Screen" event with view=true under this class's name.
     */
    public void trackScreenView() {
        TrackerModel event = new TrackerModel();
        event.setEvent_category("Screen");
        event.setEvent_names(RecoverPasswordActivity.class.getSimpleName());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view", "true");
        event.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, event);
    }

    @Override
    public void onBackPressed() {
        // This activity is finished and MainActivity is started before the default back handling
        // runs.
        finish();
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recover_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = (Button) findViewById(R.id.submitPasswordButton);
        hintText = (TextView) findViewById(R.id.questionText);
        answerInput = (TextInputEditText) findViewById(R.id.answerInput);
        preferenceUtils = new PreferenceUtils(this);
        // The hint is replaced only when one is stored. Otherwise the layout's own question text
        // stays.
        if (preferenceUtils.getString(R.string.pref_question_hint_text) != null) {
            hintText.setText(preferenceUtils.getString(R.string.pref_question_hint_text));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or all-space answer gets a field error and is not compared. The
                // comparison uses the untrimmed text, so "blue " does not match a stored "blue".
                if (answerInput.getText().toString().trim().length() > 0) {
                    if (answerInput.getText().toString().equalsIgnoreCase(preferenceUtils.getString(R.string.pref_question_answer_text))) {
                        Intent intent = new Intent(RecoverPasswordActivity.this, MainActivity.class);
                        intent.putExtra("ACTION", Utility.ACTION_CHANGE_PASSWORD);
                        intent.putExtra("Password_match",true);
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint, and its finishAffinity, from
                        // firing here when MainActivity starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                        // Finishing after the start keeps this screen from staying under
                        // MainActivity.
                        finish();
                    } else {
                        // A wrong answer only shows a toast. The field keeps its text, and the
                        // number of tries is not counted.
                        Toast.makeText(RecoverPasswordActivity.this, R.string.inc_security_ans, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    answerInput.setError(RecoverPasswordActivity.this.getString(R.string.err_empty_email_address));
                }
            }
        });

        trackScreenView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow behaves like back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // Unless Utility.shouldStayOpen returns true, any pause finishes the whole task.
        if (!Utility.shouldStayOpen(this)) {
            finishAffinity();
        }
        super.onPause();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the user closes the task without a shouldStayOpen check.
        finishAffinity();
    }
}
