/*
 * Tests the face-down setting screen. A switch turns the feature on, an action dialog picks what
 * lying face down does, and a URL dialog collects the address for the open-URL action. The choices
 * are kept in shared preferences, so a MobileFaceDownActivity built later reads them. When an
 * accelerometer reading shows the phone lying face down, that screen performs the action and
 * closes. The helpers drive the dialogs through ShadowAlertDialog, always idling first and then
 * taking the latest dialog.
 */
package com.pridedor.compass.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The face-down switch and action; lying face down then does that action.
 */
public class MobileFaceDownActivityTest extends VaultTestCase {
    SensorManager sensorManager;
    Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        // Each test gets an accelerometer on the sensor manager, so screens built during it can
        // register on it.
        sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    void lieFaceDown() {
        // Gravity along -z means the screen faces the ground.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, -9.8f}).build());
    }

    static AlertDialog latest() {
        // Idling first lets a dialog raised by the last click be created before it is fetched.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void chooseAction(MobileFaceDownActivity activity, int item) {
        activity.findViewById(R.id.lyt_facedown_action).performClick();
        AlertDialog actions = latest();
        // A negative item clicks no row, so the dialog's current choice is confirmed.
        if (item >= 0) shadowOf(actions).clickOnItem(item);
        actions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean submitUrl(String url) {
        AlertDialog dialog = latest();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return value tells whether the dialog stayed open: an invalid URL keeps it showing,
        // and a valid one closes it.
        return dialog.isShowing();
    }

    @Test
    public void switchOnOpenUrlThenFaceDownOpensIt() {
        MobileFaceDownActivity settings = Robolectric.buildActivity(MobileFaceDownActivity.class).setup().get();
        // The tap turns the switch on. Item 2 is the open-URL action, which brings up the URL
        // dialog.
        tap(settings.findViewById(R.id.switch_face_down_alarm));
        chooseAction(settings, 2);
        // Text that is not a URL is refused with a toast.
        assertTrue(submitUrl("not a url"));
        assertEquals(settings.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        assertFalse(submitUrl("example.com"));
        settings.finish();

        // any vault screen opened afterwards listens, and lying face down opens the kept URL
        MobileFaceDownActivity screen = Robolectric.buildActivity(MobileFaceDownActivity.class).setup().get();
        lieFaceDown();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com", opened.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doneWithoutAnotherChoiceKeepsTheStoredAction() {
        MobileFaceDownActivity settings = Robolectric.buildActivity(MobileFaceDownActivity.class).setup().get();
        chooseAction(settings, 2);
        assertFalse(submitUrl("example.com"));
        settings.finish();
        settings = Robolectric.buildActivity(MobileFaceDownActivity.class).setup().get();
        // Confirming without picking a row, then dismissing the dialog that follows with its
        // negative button, leaves action 2 stored. The -1 default tells a missing key apart from
        // it.
        chooseAction(settings, -1);
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(settings)
                .getInt(settings.getString(R.string.pref_key_face_down_alarm_action), -1));
    }

    @Test
    public void switchedOffLyingFaceDownDoesNothing() {
        MobileFaceDownActivity settings = Robolectric.buildActivity(MobileFaceDownActivity.class).setup().get();
        android.view.View faceDown = settings.findViewById(R.id.switch_face_down_alarm);
        // Two taps turn the switch on and off again, so the reading below starts nothing and the
        // screen stays open.
        tap(faceDown);
        tap(faceDown);
        lieFaceDown();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
