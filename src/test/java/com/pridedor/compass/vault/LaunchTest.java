/*
 * Starts the app the way the launcher does and follows it into the compass cover. It checks the
 * application object, the launcher alias that points at SplashActivity, the needle's response to
 * sensor readings and the tutorial shown while no PIN is set. NATIVE graphics mode makes
 * Robolectric draw real pixels, so saveScreen can render the window into a PNG under the build
 * directory and print where it went. The accelerometer and magnetometer are added before the
 * compass activity is built.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.mopub.common.MoPub;
import com.pridedor.compass.vault.compass.CompassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import edu.arbelkilani.compass.Compass;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The launcher opens the compass cover. It is also the app's start command: it prints the
 * screen shown and saves it as screens/launcher.png in the build directory.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends VaultTestCase {

    @Test
    public void launcherOpensCompassCover() throws Exception {
        Context app = app();
        assertTrue(app instanceof App);
        // App.getsInstance hands back the very object the framework created.
        assertSame(app, App.getsInstance());
        // App.onCreate set the ads up through the stand-ins
        assertNotNull(staticField(MoPub.class, "sdkConfiguration"));
        assertEquals("YOUR_ADCOLONY_APP_ID", staticField(AdColony.class, "appId"));

        // The launcher intent resolves to an activity alias, whose targetActivity names
        // SplashActivity itself.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashActivity.class.getName() + "Alias", entry.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), entry.activityInfo.targetActivity);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Splash finishes at once, after starting the compass.
        assertTrue(splash.isFinishing());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CompassActivity compass = next(splash, CompassActivity.class).get();
        Compass compassView = compass.findViewById(R.id.compass_view);
        // Only the needle image inside the compass view turns, so its rotation is what gets
        // checked.
        View needle = compassView.findViewById(R.id.compass_image);
        assertEquals(compass.getString(R.string.text_default), text(compass, R.id.text_greeting));
        assertEquals(View.GONE, compass.findViewById(R.id.text_location).getVisibility());

        // the needle turns with the heading: lying flat, magnetic north along the device's x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{30, 0, -40}).build());
        assertEquals(90f, Math.abs(needle.getRotation()), 1f);

        saveScreen(compass, "launcher.png");

        // no PIN yet: the tutorial shows over the compass after its delay
        ViewGroup decor = (ViewGroup) compass.getWindow().getDecorView();
        // The tutorial is not there at first; 1500 ms of idling passes its delay.
        assertFalse(tutorialShown(decor));
        idle(1500);
        assertTrue(tutorialShown(decor));
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and get(null) reads
        // the static value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static boolean tutorialShown(ViewGroup decor) {
        // The showcase view is attached as the decor's top child, so only the last child is
        // checked.
        return decor.getChildAt(decor.getChildCount() - 1) instanceof MaterialShowcaseView;
    }

    private static void saveScreen(Activity activity, String name) throws Exception {
        // Idling first lets pending layout run, so the decor view has its real size.
        idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // robolectric.properties sits in the build directory's test-classes
        File buildDir = new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        File png = new File(buildDir, "screens/" + name);
        // mkdirs makes the screens folder on the first run and does nothing once it exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + activity.getClass().getSimpleName() + " ("
                + text(activity, R.id.text_greeting) + "), saved as " + png);
    }
}
