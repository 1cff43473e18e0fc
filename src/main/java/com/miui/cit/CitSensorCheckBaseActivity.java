/*
 * Base for tests that read one sensor. A subclass names a sensor type, and this class fetches the
 * default sensor of that type and wraps its own two callbacks in a listener. It registers the
 * listener at the normal rate on resume and unregisters it on pause, so readings reach
 * onSensorChanged only while the activity is in front.
 */
package com.miui.cit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

public abstract class CitSensorCheckBaseActivity extends CitBaseActivity {
    private SensorEventListener mSensorListener;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of this type, and getSensor
        // then returns null as well.
        mSensor = mSensorManager.getDefaultSensor(getSensorType());
        // The listener forwards to this activity's methods, so subclasses override plain methods
        // instead of implementing the interface.
        mSensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                CitSensorCheckBaseActivity.this.onAccuracyChanged(sensor, accuracy);
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                CitSensorCheckBaseActivity.this.onSensorChanged(event);
            }
        };
    }

    /**
     * Called during onCreate, before any subclass code that follows super.onCreate, so the result
     * must not depend on subclass state set up later.
     */
    protected abstract int getSensorType();

    protected abstract void onSensorChanged(SensorEvent event);

    /**
     * Does nothing by default; subclasses override it only if they care about accuracy changes.
     */
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected Sensor getSensor() {
        return mSensor;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorListener, mSensor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
