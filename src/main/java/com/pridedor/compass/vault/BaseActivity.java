/*
 * Base for the app's screens: it holds a preference store opened in onCreate and, while the
 * side-button setting is on, listens to the accelerometer between onResume and onPause. When the
 * device lies face down, the listener runs the action chosen in preferences, either launching a
 * stored app or opening a stored address in the browser, and then closes every activity in the
 * task. Every outgoing launch also sets Utility.launchingExternalApp, which subclasses consult in
 * onPause.
 */
package com.pridedor.compass.vault;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;

public class BaseActivity extends AppCompatActivity {

    protected PreferenceUtils prefs;
    SensorManager sensorManager;

    public static String logTag = BaseActivity.class.getSimpleName();

    protected SensorEventListener sensorListener =new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {

            /* Action when the device lies face down:
             * 1 launch the configured app
             * 2 open the configured url in the default browser
             */
            int side_btn_choice = prefs.getInt(R.string.name_side_button_face_down,-1);
            // values[2] is the z-axis acceleration in m/s²: about +9.8 lying face up and about
            // -9.8 face down, so any reading below -5 counts as face down.
            if(!(sensorEvent.values[2] >= -5)) {
                Log.d(logTag,("onSensorChanged: "+"Face DOWN"));
                // Choice 0, or the default -1 when nothing is stored, matches no action, yet
                // finishAffinity after the switch still runs for every value once the device is
                // face down.
                switch (side_btn_choice){
                    case 0:
                        break;
                    case 1:
                        try {
                            // Any failure to resolve or start the app is caught, and control still
                            // reaches finishAffinity.
                            String package_name = prefs.getString(R.string.name_face_down_app_package);
                            PackageManager packageManager = getPackageManager();
                            Intent i = packageManager.getLaunchIntentForPackage(package_name);
                            startActivity(i);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }catch (Exception e){
                        }
                        break;
                    case 2:
                        try{
                            // Reads the same key as the package in case 1, so the stored value is
                            // a package name or an address depending on the chosen action.
                            String url = prefs.getString(R.string.name_face_down_app_package);
                            if (!url.startsWith("https://") && !url.startsWith("http://")){
                                url = "http://" + url;
                            }
                            Intent open_browser = new Intent(Intent.ACTION_VIEW);
                            open_browser.setData(Uri.parse(url));
                            startActivity(open_browser);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }finishAffinity();

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceUtils(this);
    }

    /**
     * Every screen, picker or viewer the app starts goes through here (startActivity too): the
     * screen paused for it then stays open (Utility.shouldStayOpen).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Set before the launch, so the flag is already true when this screen's own onPause runs.
        Utility.launchingExternalApp = Boolean.TRUE;
        super.startActivityForResult(intent, requestCode, options);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (prefs.getBoolean(R.string.name_side_button_enabled,false)) {
            // sensorManager is assigned only in onResume when the setting is on, hence the null
            // check.
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.getBoolean(R.string.name_side_button_enabled,false)) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The lookup only decides whether to log; registration below runs either way and is
            // given whatever getDefaultSensor returned.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                // success! we have an accelerometer

            } else {
                Log.d(logTag, ("TYPE_ACCELEROMETER not available"));
                // fail! we dont have an accelerometer!
            }

            //register accelerometer sensor listener
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
