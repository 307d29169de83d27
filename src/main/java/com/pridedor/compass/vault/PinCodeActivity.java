/*
 * Shows the PIN screen and starts EasyLock in one of two modes chosen by the ACTION extra.
 * ACTION_SET_PASSWORD sets a new password and passes the security-question setup screen class
 * along. ACTION_ENTER_PASSWORD or a missing ACTION checks the password. Any other ACTION value
 * starts neither mode.
 */
package com.pridedor.compass.vault;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.pridedor.compass.vault.pinlock.EasyLock;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

public class PinCodeActivity extends AppCompatActivity{

    public static String logTag = PinCodeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pin_code);
        // The background is set on EasyLock statically, before either mode is started.
        EasyLock.setBackgroundColor(Color.parseColor("#1A1830"));
        if(getIntent().getStringExtra("ACTION")!=null) {
            String intentAction = getIntent().getStringExtra("ACTION");
            // Matching ignores case, so "set_password" and "SET_PASSWORD" pick the same branch.
            if (intentAction.equalsIgnoreCase(Utility.ACTION_SET_PASSWORD)) {
                EasyLock.setPassword(this, SetupSecurityQuestionActivity.class);
            } else if (intentAction.equalsIgnoreCase(Utility.ACTION_ENTER_PASSWORD)) {
                EasyLock.checkPassword(this);
            }
        }else{
            EasyLock.checkPassword(this);
        }

        // The PreferenceUtils instance is built and not kept, so only its constructor's work
        // matters here.
        new PreferenceUtils(PinCodeActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the declared parent activity name at error level on every resume.
        Log.e(logTag, "onResume: ===>"+ NavUtils.getParentActivityName(PinCodeActivity.this));
    }


}
