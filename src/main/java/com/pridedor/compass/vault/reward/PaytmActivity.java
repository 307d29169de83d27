/*
 * Takes a wallet balance passed as a string extra and lets the user file a recharge request for a
 * mobile number. initViews reads the balance. A balance above 30 enables the submit button;
 * otherwise a non-cancelable dialog closes the screen. A valid number appends a withdrawal for the
 * whole balance to the stored JSON reward list and closes.
 */
package com.pridedor.compass.vault.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.EarnMoneyModel;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PaytmActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText mobileInput;
    TextView balanceText;
    AppCompatButton submitButton;
    private Context context;
    /**
     * Zero until the "getData" extra is parsed; this value is the amount submitted.
     */
    double balance = 0;

    private void initViews() {
        mobileInput = findViewById(R.id.mobile_input);
        balanceText = findViewById(R.id.balance_text);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks must pass; otherwise the branch below sets an error on the field.
                if (isFilled(mobileInput) && isValidPhone(mobileInput)) {

                    submitRecharge(mobileInput.getText().toString(), String.valueOf(balance));

                } else {

                    // An empty field asks for the number; a filled one that is no phone number
                    // asks for a valid one.
                    if (!isFilled(mobileInput)) {
                        mobileInput.requestFocus();
                        mobileInput.setError("Please Enter Mobile Number");
                    } else if (!isValidPhone(mobileInput)) {
                        mobileInput.requestFocus();
                        mobileInput.setError("Please enter valid mobile number");
                    }

                }
            }
        });

        // The extra holds the wallet balance as text, for example "45.5" from the wallet screen.
        if (getIntent().getStringExtra("getData") != null) {
            // The extra must parse as a double, or parseDouble throws NumberFormatException.
            balance = Double.parseDouble(getIntent().getStringExtra("getData"));
            // The test is strict, so a balance of exactly 30 ("30.0") disables submit and shows
            // the dialog.
            if (balance > 30) {
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
                balanceText.setText("₹" + new DecimalFormat("0.00").format(balance));
            }else {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.3f);
                showLowBalanceDialog();

            }
        } else {
            // Without the extra the screen behaves as if the balance were too low.
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.3f);
            showLowBalanceDialog();
        }
    }

    /**
     * The parameter named mobileInput is the typed text and shadows the field of the same name; it
     * is stored as the entry's subtext.
     */
    private void submitRecharge(String mobileInput, String amount) {
        // There is no recharge server: the request is recorded in the wallet list as a withdrawal
        // (isAdd false), so the wallet shows it and its balance drops by the amount.
        PreferenceUtils preferenceUtils = new PreferenceUtils(context);
        ArrayList<EarnMoneyModel> rewardList = new ArrayList<>();
        if (preferenceUtils.getString(R.string.preference_earn_reward) != null) {
            // Same stored list and key that the wheel screen appends to; a missing value leaves
            // the empty list above.
            rewardList = new Gson().fromJson(preferenceUtils.getString(R.string.preference_earn_reward),
                    new TypeToken<ArrayList<EarnMoneyModel>>() { }.getType());
        }
        // The full balance string is recorded, for example "45.5", so the wallet balance falls to
        // zero.
        rewardList.add(new EarnMoneyModel(Utility.getCurrentDate(), "Recharge Request", mobileInput, false, amount));
        preferenceUtils.putString(R.string.preference_earn_reward, new Gson().toJson(rewardList)).apply();
        Toast.makeText(context, "Recharge request sent", Toast.LENGTH_SHORT).show();
        // Closing returns to the wallet screen, whose onResume re-reads the list and shows the new
        // totals.
        finish();
    }

    private boolean isFilled(EditText editText) {
        // Text must be longer than one character after trimming; " 7 " trims to "7", length 1, so
        // it counts as empty.
        return editText != null && editText.getText().toString().trim().length() > 1;
    }

    private boolean isValidPhone(EditText editText) {
        // The whole trimmed text must match Android's Patterns.PHONE pattern.
        return Patterns.PHONE.matcher(editText.getText().toString().trim()).matches();
    }

    /**
     * The passed balance is added as a "wallet" property only when the extra is present.
     */
    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(PaytmActivity.class.getSimpleName());
        HashMap<String, String> records = new HashMap<>();
        records.put("view", "true");
        if (getIntent().getStringExtra("getData") != null) {
            records.put("wallet", getIntent().getStringExtra("getData"));
        }
        trackerModel.setEvent_properties(records);
        AnalyticsTrackerManager manager = new AnalyticsTrackerManager(this, trackerModel);
    }

    public void setupToolbar(Context context, Toolbar toolbar) {

        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("Request Recharge");
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showLowBalanceDialog() {
        AlertDialog.Builder builder;
        // The Material alert theme is used only from API 21 (LOLLIPOP) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Not cancelable, so the user can only press the positive button, which closes the screen.
        builder.setCancelable(false);
        builder.setTitle("Low Balance!!")
                .setMessage("Your balance amount is below to minimum,\n" +
                        " Minimum Balance is 30 Rs.is required to withdraw ")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_paytm);
        toolbar = findViewById(R.id.toolbar);
        PreferenceUtils preferenceUtils = new PreferenceUtils(context);

        setupToolbar(context, toolbar);
        initViews();
        trackScreenView();
    }
}
