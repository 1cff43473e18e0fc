/*
 * Adds values[0] of each event to the activity's shared sumVal field and keeps no count of its
 * own. Accuracy changes are ignored.
 */
package com.miui.cit.auxiliary;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Focus ring calibration: adds each focus ring sensor reading to the running sum. */
class FocusRingSensorListener implements SensorEventListener {
    private final CitFocusRingCalibrate mActivity;

    FocusRingSensorListener(CitFocusRingCalibrate activity) {
        mActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mActivity.sumVal += event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
