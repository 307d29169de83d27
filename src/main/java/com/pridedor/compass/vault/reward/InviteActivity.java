/*
 * Invite screen: it shows the stored referral code and lets the user share it as plain text with
 * an invite message and a store link. onCreate sets up the layout, toolbar and preference helper
 * in that order, then binds the views and logs a screen-view event. The back arrow in the toolbar
 * defers to the normal back handling.
 */
package com.pridedor.compass.vault.reward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.UUID;

public class InviteActivity extends AppCompatActivity {

    private Context context;

    Toolbar toolbar;
    AppCompatButton inviteButton;
    TextView referralText;

    PreferenceUtils preferenceUtils;


    /**
     * Must run after preferenceUtils is created in onCreate, because it reads the stored referral
     * id.
     */
    private void initViews() {
        inviteButton = findViewById(R.id.btn_invite);
        referralText = findViewById(R.id.referral_code_tv);

        String id = UUID.randomUUID().toString();
        // With no stored id, the layout's default text is left in place and is what gets shared.
        if (preferenceUtils.getString("referral_id") != null){
            referralText.setText(preferenceUtils.getString("referral_id"));
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReferralCode(referralText.getText().toString());
            }
        });
    }
    public void trackScreenView() {
        TrackerModel trackerModel = new TrackerModel();
        trackerModel.setEvent_category("Screen");
        trackerModel.setEvent_names(InviteActivity.class.getSimpleName());
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "true");
        trackerModel.setEvent_properties(params);
        new AnalyticsTrackerManager(this, trackerModel);
    }

    /**
     * Makes the toolbar visible with a fixed title and a back icon whose click calls
     * onBackPressed, so the toolbar arrow behaves like the system back action.
     */
    public void setupToolbar(Context context, Toolbar toolbar2) {
        toolbar2.setVisibility(View.VISIBLE);
        toolbar2.setTitle("Earn With Friends");
        toolbar2.setTitleTextColor(ContextCompat.getColor(context, R.color.green_primary));
        toolbar2.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_backspace_24dp));
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the same share text as the rewards fragment: invite message, referral code, then a
     * store link built from this package name. It starts the send intent directly, without a
     * chooser.
     */
    public void shareReferralCode(String referralCode) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Download Calculator Vault AppLock");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_invite_message) +
                "Download with my referral Code is " + referralCode + "\n" +
                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
        );
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(share);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // context is set before the helpers below are built because setupToolbar and
        // PreferenceUtils receive it.
        context = this;
        setContentView(R.layout.activity_invite_steps);
        toolbar = findViewById(R.id.toolbar_general);
        preferenceUtils = new PreferenceUtils(context);
        setupToolbar(context, toolbar);
        initViews();
        trackScreenView();
    }
}
