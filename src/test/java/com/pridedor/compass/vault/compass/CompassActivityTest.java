/*
 * Tests the compass screen's location and greeting. Location is granted through the application
 * shadow together with a last known GPS fix, and the permission result is delivered by calling
 * onRequestPermissionsResult directly with the code the screen asked with. greetingAt moves the
 * default time zone and the fix's longitude together so that the clock and the sun agree, then
 * reads the greeting. The extras test builds the screen from an intent that sets greeting,
 * background and location.
 */
package com.pridedor.compass.vault.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.SplashActivity;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.compass.global.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The compass asks for location; once granted the coordinates show and the greeting follows
 * the time of day against sunrise, 12:30 and sunset. The extras choose the greeting directly.
 */
public class CompassActivityTest extends VaultTestCase {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /** Location is granted; the last fix is at latitude 0 and this longitude. */
    private static void grantWithFix(double longitude) {
        // Fine and coarse are both granted at application level, so the screen's own checks pass.
        shadowOf(app()).grantPermissions(LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(0);
        fix.setLongitude(longitude);
        // The screen reads this fix once location is granted.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user grants location; the last fix is at latitude 0 and this longitude. */
    private static void grant(CompassActivity activity, double longitude) {
        grantWithFix(longitude);
        // 153 is the request code that grantedLocationShowsCoordinatesAndGreeting asserts the
        // screen asked with.
        activity.onRequestPermissionsResult(153, LOCATION, GRANTED);
        idle();
    }

    @Test
    public void grantedLocationShowsCoordinatesAndGreeting() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        compass.findViewById(R.id.button_request_permission).performClick();
        // confirm() passes the dialog shown before the permission request.
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(compass).getLastRequestedPermission();
        assertEquals(153, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        grant(compass, 12.5);
        TextView location = compass.findViewById(R.id.text_location);
        assertEquals(View.VISIBLE, location.getVisibility());
        // Coordinates are compared through AppUtils.formatCoordinates, so the test doesn't depend
        // on their format.
        assertEquals(AppUtils.formatCoordinates(0, 12.5), location.getText().toString());
    }

    @Test
    public void approximateLocationAloneShowsCoordinates() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        grantWithFix(12.5);
        // Fine is withdrawn after grantWithFix granted both, leaving only coarse.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        compass.onRequestPermissionsResult(153, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(AppUtils.formatCoordinates(0, 12.5), text(compass, R.id.text_location));
    }

    @Test
    public void laterStartFromLauncherShowsLastLocation() {
        // Granted before launch, so the screen that SplashActivity opens needs no request.
        grantWithFix(12.5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        CompassActivity compass = next(splash, CompassActivity.class).get();
        assertEquals(AppUtils.formatCoordinates(0, 12.5), text(compass, R.id.text_location));
        // The greeting has moved off the default text.
        assertNotEquals(compass.getString(R.string.text_default), text(compass, R.id.text_greeting));
    }

    /** The greeting at this local time on the equator, in a zone matching the longitude (sunrise ~06:00, sunset ~18:00). */
    private String greetingAt(int hour, int minute) {
        // Minute of the current day in UTC, 0 to 1439.
        int utcMinute = (int) ((System.currentTimeMillis() / 60000) % 1440);
        int offset = hour * 60 + minute - utcMinute;
        // Wrapped into (-720, 720]: for 06:40 (400) at 22:00 UTC (1320), the offset -920 becomes
        // 520, a zone of +8:40.
        offset = offset > 720 ? offset - 1440 : offset <= -720 ? offset + 1440 : offset;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The longitude is offset/4 degrees because the sun moves one degree in four minutes; 520
        // minutes gives 130°, putting solar time on the zone's clock, so sunrise and sunset fall
        // near 06:00 and 18:00 on the equator.
        grant(compass, offset / 4.0);
        return text(compass, R.id.text_greeting);
    }

    @Test
    public void greetingFollowsSunriseMiddayAndSunset() {
        String night = app().getString(R.string.text_night), morning = app().getString(R.string.text_morning);
        String evening = app().getString(R.string.text_evening);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each time lies 20 minutes to one side of a boundary: sunrise, 12:30 or sunset.
            assertEquals(night, greetingAt(5, 20));
            assertEquals(morning, greetingAt(6, 40));
            assertEquals(morning, greetingAt(12, 20));
            assertEquals(evening, greetingAt(12, 40));
            assertEquals(evening, greetingAt(17, 20));
            assertEquals(night, greetingAt(18, 40));
        } finally {
            // TimeZone.setDefault is process-wide, so the zone is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void extrasChooseBackgroundGreetingAndLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.9);
        fix.setLongitude(18.4);
        // The background and greeting are passed as resource ids, and the location as a Location.
        Intent extras = new Intent().putExtra("background", R.drawable.bg_evening)
                .putExtra("greeting_message", R.string.text_evening).putExtra("location", fix);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, extras).setup().get();
        assertEquals(compass.getString(R.string.text_evening), text(compass, R.id.text_greeting));
        assertSame(compass.getDrawable(R.drawable.bg_evening).getConstantState(),
                compass.findViewById(R.id.view_background).getBackground().getConstantState());
        assertEquals(AppUtils.formatCoordinates(-33.9, 18.4), text(compass, R.id.text_location));

        // -1 leaves the defaults
        compass = Robolectric.buildActivity(CompassActivity.class, extras.putExtra("greeting_message", -1)).setup().get();
        assertEquals(compass.getString(R.string.text_default), text(compass, R.id.text_greeting));
    }
}
