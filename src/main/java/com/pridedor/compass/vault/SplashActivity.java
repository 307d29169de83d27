package com.pridedor.compass.vault;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.pridedor.compass.vault.compass.CompassActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

/**
 * The launcher entry (SplashActivityAlias): opens the compass cover. With "FIRST_VERIFY" it answers
 * ConfigurePasswordActivity instead: "Password_match" tells whether "PASSWORD" is the stored one.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("FIRST_VERIFY", false)) {
            String stored = new PreferenceUtils(this).getString(R.string.name_pin);
            setResult(RESULT_OK, new Intent().putExtra("Password_match",
                    TextUtils.equals(stored, getIntent().getStringExtra("PASSWORD"))));
        } else {
            startActivity(new Intent(this, CompassActivity.class));
        }
        finish();
    }
}
