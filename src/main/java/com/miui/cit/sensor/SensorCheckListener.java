/*
 * Sensor listener that passes every reading and accuracy change straight to the owning check
 * screen's own methods, so the screen keeps all of its sensor logic while this object serves as
 * its SensorEventListener.
 */
package com.miui.cit.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** The one listener of a sensor check screen: hands every event to the screen. */
class SensorCheckListener implements SensorEventListener {
    private final CitSensorCheckBaseActivity mActivity;
    private final int mKind;

    SensorCheckListener(CitSensorCheckBaseActivity activity, int kind) {
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        mActivity.onSensorChanged(sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        mActivity.onAccuracyChanged(sensor, accuracy);
    }
}
