/*
 * It shows no layout: either it returns a verdict to its caller or it starts CompassActivity. The
 * location path is asynchronous: the fused provider's completion callback calls openCompass, and
 * only then does the splash finish.
 */
package com.pridedor.compass.vault;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pridedor.compass.vault.compass.CompassActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;

/**
 * The launcher entry (SplashActivityAlias): opens the compass cover, with the last known location
 * and the background and greeting for it when a location permission is held. With "FIRST_VERIFY"
 * it answers ConfigurePasswordActivity instead: "Password_match" tells whether "PASSWORD" is the
 * stored one.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("FIRST_VERIFY", false)) {
            // Compared with TextUtils.equals, which takes null on either side without throwing.
            String stored = new PreferenceUtils(this).getString(R.string.name_pin);
            setResult(RESULT_OK, new Intent().putExtra("Password_match",
                    TextUtils.equals(stored, getIntent().getStringExtra("PASSWORD"))));
            // Finishes at once so the result goes back to the caller without any screen showing.
            finish();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new FusedLocationProviderClient(getApplicationContext()).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // getResult throws on a failed task, hence the isSuccessful check; a
                    // successful task can still hold null when no last location is cached.
                    openCompass(task.isSuccessful() ? task.getResult() : null);
                }
            });
        } else {
            // No location permission is asked for here; the cover opens on its defaults.
            openCompass(null);
        }
    }

    /** Without a location the cover starts on its defaults. */
    private void openCompass(Location location) {
        Intent intent = new Intent(this, CompassActivity.class);
        if (location != null) {
            // chooseForTime returns the background in slot 0 and the greeting in slot 1; the
            // location itself is passed along as well.
            int[] choice = CompassActivity.chooseForTime(location);
            intent.putExtra("background", choice[0]).putExtra("greeting_message", choice[1]).putExtra("location", location);
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }
}
