/*
 * Checks when a wrong PIN at the lock screen stores an intruder selfie, using Robolectric's camera
 * shadow to declare which cameras exist. checkPin starts the lock screen the way
 * EasyLock.checkPassword requests it from a plain host activity, then types each PIN. It idles at
 * the end, so capture and storage finish before the tests read the selfie rows. The @Before step
 * clears any declared cameras and stores PIN 1234, so each test declares its own cameras and 1234
 * is the right PIN.
 */
package com.pridedor.compass.vault.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.VaultTestCase;
import com.pridedor.compass.vault.data.IntruderSelfie;
import com.pridedor.compass.vault.pinlock.EasyLock;
import com.pridedor.compass.vault.pinlock.LockscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.List;

/**
 * A wrong PIN at the check takes a front-camera selfie when the setting is on.
 */
public class IntruderSelfieCameraTest extends VaultTestCase {

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Registered camera infos are what Camera's shadowed queries report, so a test controls
        // the cameras that exist and which way each one faces.
        ShadowCamera.addCameraInfo(id, info);
    }

    @Before
    public void storePin() {
        ShadowCamera.clearCameraInfo();
        savePin("1234");
    }

    /** The intruder-selfie switch of the settings, as it stores itself. */
    static void setSwitch(boolean on) {
        // The value is saved through PreferenceUtils under the intruder_selfie key that the lock
        // screen reads.
        new PreferenceUtils(app()).putBoolean(R.string.intruder_selfie, on).save();
    }

    /** The PIN check as the app opens it, and a PIN typed there. */
    static void checkPin(String... pins) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // checkPassword only queues a start-for-result, and that queued intent is then used to
        // build the real LockscreenActivity.
        EasyLock.checkPassword(host);
        Activity lock = Robolectric.buildActivity(LockscreenActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        for (String pin : pins) {
            enterPin(lock, pin);
        }
        idle();
    }

    static List<IntruderSelfie> selfies() throws Exception {
        return db().getIntruderSelfieDao().queryForAll();
    }

    @Test
    public void wrongPinWithSwitchOnStoresAFrontCameraSelfie() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        setSwitch(true);

        checkPin("9999");

        // Camera 1 is the front one declared above, so opening it shows the front camera was
        // chosen over the back camera at id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        List<IntruderSelfie> stored = selfies();
        assertEquals(1, stored.size());
        File jpeg = new File(stored.get(0).getFilePath());
        assertTrue(jpeg.exists());
        // The selfie lands in the same .vault-intruder folder that the trash tests restore into.
        assertEquals(Utility.getFolder("/.CompassPridedorLock/.vault-intruder"), jpeg.getParentFile());
        assertEquals("image/jpeg", stored.get(0).getMimeType());
        assertEquals(app().getPackageName(), stored.get(0).getAppPackageName());
    }

    @Test
    public void switchOffOrTheRightPinTakesNoSelfie() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // A wrong PIN with the switch off, then the right PIN with it on: neither case may store a
        // selfie.
        setSwitch(false);
        checkPin("9999");
        setSwitch(true);
        checkPin("1234");
        assertEquals(0, selfies().size());
    }

    @Test
    public void withoutAFrontCameraAWrongPinStoresNothing() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        setSwitch(true);
        // With only a back camera declared, even two wrong PINs store nothing.
        checkPin("9999", "0000");
        assertEquals(0, selfies().size());
    }
}
