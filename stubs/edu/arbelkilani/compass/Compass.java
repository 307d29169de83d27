/*
 * Stand-in for the Compass-View library's Compass (edu.arbelkilani.compass), because that library
 * is not served here. A RelativeLayout whose needle, the ImageView child with the id compass_image
 * (else its first ImageView child), turns to point north: the heading comes from the accelerometer
 * and the magnetometer through SensorManager.getRotationMatrix/getOrientation. The sensors are
 * listened to while the view is attached to a window.
 */
package edu.arbelkilani.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Compass extends RelativeLayout {

    /** Share of the previous reading kept on each new one, to steady the needle. */
    private static final float SMOOTHING = 0.9f;

    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private View needle;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                hasGravity = smooth(gravity, event.values, hasGravity);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                hasGeomagnetic = smooth(geomagnetic, event.values, hasGeomagnetic);
            }
            float[] rotation = new float[9];
            if (hasGravity && hasGeomagnetic && needle != null
                    && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                float azimuth = (float) Math.toDegrees(orientation[0]);
                needle.setRotation(-azimuth);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = getResources().getIdentifier("compass_image", "id", getContext().getPackageName());
        needle = id != 0 ? findViewById(id) : null;
        for (int i = 0; needle == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                needle = getChildAt(i);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onDetachedFromWindow();
    }

    /** Blends a new reading into the kept one (the first reading is taken as it is). */
    private static boolean smooth(float[] kept, float[] values, boolean hasKept) {
        for (int i = 0; i < 3; i++) {
            kept[i] = hasKept ? SMOOTHING * kept[i] + (1 - SMOOTHING) * values[i] : values[i];
        }
        return true;
    }
}
