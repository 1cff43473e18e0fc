/*
 * Writes each reading straight into the activity's isFoldStatus field, replacing the previous
 * state. Accuracy changes are ignored.
 */
package com.miui.cit.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

/** Screen-change sensor listener of the J18 front camera test: value 1 means the phone is folded (cover screen in use). */
class FoldStateSensorListener implements SensorEventListener {
    private final CitFrontMainCameraCheckActivityForJ18 mActivity;

    FoldStateSensorListener(CitFrontMainCameraCheckActivityForJ18 activity) {
        mActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // This is an exact float comparison: any other value, such as 0.0 or 2.0, means not
        // folded.
        mActivity.isFoldStatus = event.values[0] == 1.0f;
        Log.d(CitFrontMainCameraCheckActivityForJ18.TAG, "screen sensor: " + event.values[0] + ", fold: " + mActivity.isFoldStatus);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
