/*
 * Shows a compass screen whose background and greeting follow the time of day at the device's
 * position, and whose long press leads on to a password-protected area. initViews applies defaults
 * first, then any background, greeting and location passed as extras in the starting intent. The
 * permission button explains the request and then asks for location access. Once either permission
 * is granted, fetchLastLocation reads the last known fix, reruns chooseForTime and shows the
 * coordinates. A long press on the compass routes, by stored preferences, to password setup,
 * security-question setup or MainActivity, and records the chosen route in the static lastAction.
 */
package com.pridedor.compass.vault.compass;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.SetupSecurityQuestionActivity;
import com.pridedor.compass.vault.compass.global.AppUtils;
import com.pridedor.compass.vault.compass.global.solar.SunriseSunsetCalculator;
import com.pridedor.compass.vault.pinlock.EasyLock;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.pridedor.compass.vault.utils.Utility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import edu.arbelkilani.compass.Compass;

import java.util.Calendar;
import java.util.Date;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class CompassActivity extends AppCompatActivity implements View.OnClickListener {

    private View         backgroundView;
    private TextView     greetingView;
    private TextView     locationView;
           /**
            * Package-private and assigned in initViews. registerCompassLongClick and showTutorial
            * both read it, so they must run after initViews.
            */
           Compass        compass;
    /**
     * Recreated in both onCreate and navigateToNextScreen, so each read works on a fresh instance
     * built from this activity.
     */
    PreferenceUtils preferenceUtils;

    /**
     * Public and static, so it outlives this activity and can be read from other classes. It holds
     * Utility.ACTION_SET_PASSWORD, Utility.ACTION_ENTER_PASSWORD or the literal
     * "ACTION_SET_SECURITY_QUESTION", set just before each route starts, and is null until the
     * first long press in the process.
     */
    public static String lastAction = null;

    /**
     * Shows an explanation first. The system prompt appears only after OK; Cancel just closes the
     * dialog and makes no request.
     */
    private void requestLocationPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_location_permission);
        builder.setMessage(R.string.text_location_permission);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Request code 153 must equal the one checked in onRequestPermissionsResult, or
                // the result is ignored and no location is fetched.
                ActivityCompat.requestPermissions(CompassActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 153);
            }
        });
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] results) {
        // Fine (results[0]) or coarse (results[1]) location alone is enough; the user may grant
        // only the approximate one.
        if (i == 153 && results.length > 1 && (results[0] == PackageManager.PERMISSION_GRANTED || results[1] == PackageManager.PERMISSION_GRANTED)) {
            // Any other outcome, including denial of both, leaves the screen as initViews set it.
            fetchLastLocation();
        }
    }

    private void registerCompassLongClick() {
        // Returning true marks the long press as consumed, so nothing else handles that touch.
        compass.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               navigateToNextScreen();
                return true;
            }
        });
    }

    /**
     * Chooses the next screen from two saved values: no password yet, a password but no security
     * questions, or both present.
     */
    public void navigateToNextScreen() {
        preferenceUtils = new PreferenceUtils(this);
        String password = preferenceUtils.getString(R.string.password);
        // TextUtils.isEmpty treats both a null and an empty stored password as unset. This branch
        // does not call finish, so the compass stays beneath in the back stack, unlike the other
        // two branches.
        if (TextUtils.isEmpty(password)) {
        lastAction = Utility.ACTION_SET_PASSWORD;
            EasyLock.setBackgroundColor(Color.parseColor("#1A1830"));
            EasyLock.setPassword(this, SetupSecurityQuestionActivity.class);
        }
        else {
            String securtityQuestions = preferenceUtils.getString(R.string.securityQuestions);
            if(TextUtils.isEmpty(securtityQuestions)){
                lastAction ="ACTION_SET_SECURITY_QUESTION";
                Intent intent = new Intent(CompassActivity.this, SetupSecurityQuestionActivity.class);
                // This flag stops onUserLeaveHint from being called on this activity as the new
                // one comes forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("ACTION","ACTION_SET_SECURITY_QUESTION");
                startActivity(intent);
                // Finishing removes the compass from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
            else {
                lastAction = Utility.ACTION_ENTER_PASSWORD;
                Intent intent = new Intent(CompassActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("Password_match",false);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Returns silently unless fine or coarse permission is held. getLastLocation may deliver null
     * when no fix is cached, and only a success listener is attached. In both the null case and a
     * failed task, the screen keeps its current look.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = new FusedLocationProviderClient(getApplicationContext());
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    // Leaves the background and greeting alone when chooseForTime returns -1, but
                    // the coordinates below are still shown.
                    setBackgroundForTime(location);

                    locationView.setVisibility(View.VISIBLE);

                    locationView.setText(AppUtils.formatCoordinates(location.getLatitude(), location.getLongitude()));
                }
            }
        });
    }

    /**
     * Sets defaults first, so the screen is filled even when no extras arrive; the extras then
     * override them. Any extra is used only when all three keys are present.
     */
    private void initViews() {
        backgroundView = findViewById(R.id.view_background);
        compass = findViewById(R.id.compass_view);
        backgroundView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_default));
        greetingView = findViewById(R.id.text_greeting);
        greetingView.setText(R.string.text_default);
        findViewById(R.id.button_request_permission).setOnClickListener(this);
        locationView = findViewById(R.id.text_location);
        Bundle bundle = getIntent().getExtras();
        // This early return does not touch locationView's visibility, so it keeps what the layout
        // gives it.
        if (bundle == null || !bundle.containsKey("background") || !bundle.containsKey("greeting_message") || !bundle.containsKey("location")) {
            backgroundView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_default));
            greetingView.setText(R.string.text_default);
            return;
        }
        int backgroundResource = bundle.getInt("background");
        int greetingResource = bundle.getInt("greeting_message");
        // -1 is the no-choice value from chooseForTime. Both ids must be real before either is
        // applied, so background and greeting always change together.
        if (backgroundResource != -1 && greetingResource != -1) {
            backgroundView.setBackground(ContextCompat.getDrawable(getApplicationContext(), backgroundResource));
            greetingView.setText(greetingResource);
            // The location may be null even when its key exists; the text view is then hidden.
            Location location = bundle.getParcelable("location");
            if (location != null) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(AppUtils.formatCoordinates(location.getLatitude(), location.getLongitude()));
            } else {
                locationView.setVisibility(View.GONE);
            }
        } else {
            backgroundView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_default));
            greetingView.setText(R.string.text_default);
        }
    }

    @Override
    public void onClick(View view) {
        // When a permission is already held, the button only shows the information dialog and does
        // not fetch the location again.
        if (view.getId() == R.id.button_request_permission) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                showPermissionInfoDialog();
            }
        }
    }

    private void showPermissionInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_location_permission_granted);
        builder.setMessage(R.string.text_location_permission_granted);
        builder.setPositiveButton(R.string.label_got_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_compass);
        initViews();
        registerCompassLongClick();
        preferenceUtils = new PreferenceUtils(this);
        String password = preferenceUtils.getString(R.string.password);
        if (TextUtils.isEmpty(password)){showTutorial(1000);}
    }

    /**
     * Highlights the compass_image child inside the compass view with a circular mask, and a touch
     * dismisses it. The delay is in milliseconds.
     */
    private void showTutorial(int delay) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
        builder.setTarget(compass.findViewById(R.id.compass_image));
        builder.setContentText(getResources().getString(R.string.text_tutorial));
        builder.setMaskColour(ResourcesCompat.getColor(getResources(), R.color.color_tutorial, null));
        builder.withCircleShape();
        builder.setDismissOnTouch(true);
        builder.setDelay(delay);
        builder.show();
    }

    private void setBackgroundForTime(Location location) {
        int[] choice = chooseForTime(location);
        // Checking only the background id is enough, because chooseForTime sets both entries to -1
        // or both to real ids.
        if (choice[0] != -1) {
            backgroundView.setBackground(ContextCompat.getDrawable(getApplicationContext(), choice[0]));
            greetingView.setText(choice[1]);
        }
    }

    // Chooses background and greeting from the current time against sunrise, 12:30 and sunset.
    // Returns {background, greeting}, or -1 for both (the defaults); SplashActivity hands them on.
    public static int[] chooseForTime(Location location) {
        // Uses the full name because the solar Location type shares its simple name with
        // android.location.Location. Sunrise and sunset are computed in the default time zone for
        // the current day.
        com.pridedor.compass.vault.compass.global.solar.Location solarLocation = new com.pridedor.compass.vault.compass.global.solar.Location(location.getLatitude(), location.getLongitude());
        SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(solarLocation, Calendar.getInstance().getTimeZone());
        Date sunriseCalendar = sunriseSunsetCalculator.getSunriseCalendar(Calendar.getInstance()).getTime();
        Date sunsetCalendar = sunriseSunsetCalculator.getSunsetCalendar(Calendar.getInstance()).getTime();
        Date time = Calendar.getInstance().getTime();
        Calendar middayCalendar = Calendar.getInstance();
        middayCalendar.set(Calendar.HOUR_OF_DAY, 12);
        middayCalendar.set(Calendar.MINUTE, 30);
        middayCalendar.set(Calendar.SECOND, 00);
        Date middayTime = middayCalendar.getTime();
        Calendar midnightCalendar = Calendar.getInstance();
        midnightCalendar.set(Calendar.HOUR_OF_DAY, 00);
        midnightCalendar.set(Calendar.MINUTE, 00);
        midnightCalendar.set(Calendar.SECOND, 00);
        Date midnightTime = midnightCalendar.getTime();
        // Each nested test runs only if the one before it passed, so the last true test wins:
        // night after midnight, morning after sunrise, evening after 12:30, night again after
        // sunset. With sunrise at 06:10, sunset at 19:45 and the time at 14:00, the choice goes
        // night, morning, evening, and stays evening. At 03:00 it stops at night. {-1, -1} remains
        // only when the current time is not after the midnight instant built above.
        int[] choice = {-1, -1};
        if (time.after(midnightTime)) {
            choice = new int[]{R.drawable.bg_night, R.string.text_night};
            if (time.after(sunriseCalendar)) {
                choice = new int[]{R.drawable.bg_morning, R.string.text_morning};
                if (time.after(middayTime)) {
                    choice = new int[]{R.drawable.bg_evening, R.string.text_evening};
                    if (time.after(sunsetCalendar)) {
                        choice = new int[]{R.drawable.bg_night, R.string.text_night};
                    }
                }
            }
        }
        return choice;
    }
}
