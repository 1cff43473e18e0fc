/*
 * Maps each fold sensor reading onto the activity's fold flag and counts the near and far readings
 * in the activity's counters.
 */
package com.miui.cit.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Fold sensor listener of CitFoldHallTestActivity: 1 = folded (hall near), 0 = open (far). */
class FoldHallSensorListener implements SensorEventListener {
    private final CitFoldHallTestActivity mActivity;

    FoldHallSensorListener(CitFoldHallTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float value = event.values[0];
        // Exact comparisons: only readings of exactly 1.0 or 0.0 change state, and any other value
        // is ignored; the counts grow on every event, including repeats of the same state.
        if (value == 1.0f) {
            mActivity.isFoldStatus = true;
            mActivity.mHallNearCount++;
        } else if (value == 0.0f) {
            mActivity.isFoldStatus = false;
            mActivity.mHallFarCount++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
