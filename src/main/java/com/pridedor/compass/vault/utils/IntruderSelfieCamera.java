/*
 * takeSelfie finds the front camera, opens it and asks for one still picture. The picture arrives
 * later in a callback, which releases the camera and passes the bytes to save. save writes them to
 * a time-named file and then records the file's path, size and time in the database.
 */
package com.pridedor.compass.vault.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.pridedor.compass.vault.R;
import com.pridedor.compass.vault.data.IntruderSelfie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * After a wrong PIN, when the intruder selfie setting is on: one picture from the front camera,
 * saved as a JPEG in the vault's intruder folder and recorded as an IntruderSelfie.
 */
public class IntruderSelfieCamera {

    public static void takeSelfie(final Context context) {
        // The setting defaults to off, so nothing happens until it is turned on.
        if (!new PreferenceUtils(context).getBoolean(R.string.intruder_selfie, false)) {
            return;
        }
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Keeps the last front-facing camera found; if none is found, front stays -1 and no
        // picture is taken.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            }
        }
        if (front < 0) {
            return;
        }
        Camera camera = null;
        try {
            // Without the camera permission, or with the camera in use, open throws.
            camera = Camera.open(front);
            // The Camera API takes pictures only while a preview runs, and the preview needs a
            // target set first; an undisplayed SurfaceTexture serves as that target.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // takePicture returns at once. The JPEG bytes arrive in the third callback, since the
            // shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    camera.release();
                    save(context, data);
                }
            });
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the camera is released here; on success the picture callback releases it.
            if (camera != null) {
                camera.release();
            }
        }
    }

    static void save(Context context, byte[] jpeg) {
        long time = System.currentTimeMillis();
        // The same time value goes into the file name and the database record.
        File file = new File(Utility.getOrCreateDir("/.CompassPridedorLock/.vault-intruder"), "IMG_" + time + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
            // The row is written only after the stream closes, so file.length() gives the full
            // size.
            Utility.getDatabaseHelper(context).getIntruderSelfieDao().create(new IntruderSelfie(context.getPackageName(),
                    context.getString(R.string.app_name), "image/jpeg", file.getPath(), file.length(), time));
        } catch (IOException | SQLException e) {
            e.printStackTrace();
        }
    }
}
