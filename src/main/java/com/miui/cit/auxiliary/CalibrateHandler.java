/*
 * Reads the offsets and CalibrateStatus that the activity set before sending 1002; messages with
 * any other code are ignored.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * UI side of the high-range accelerometer calibration: 1001 calibration started (Pass off),
 * 1002 finished (offsets and verdict shown, Pass on success).
 */
class CalibrateHandler extends Handler {
    private final CitHighAccelermeterSensorCali mActivity;

    CalibrateHandler(CitHighAccelermeterSensorCali activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        CitHighAccelermeterSensorCali act = mActivity;
        if (msg.what == 1001) {
            act.setPassButtonEnable(false);
            // mCalibrate stays true from 1001 until 1002 clears it.
            act.mCalibrate = true;
        } else if (msg.what == 1002) {
            // Example: offsets 0.1, -0.2 and 0 print as offset_X: 0.100000, offset_Y: -0.200000
            // and offset_Z: 0.000000, one per line.
            act.mSensorValueOffsetTextView.setText(String.format(
                    "offset_X: %f%noffset_Y: %f%noffset_Z: %f", act.offset_x, act.offset_y, act.offset_z));
            if (act.CalibrateStatus) {
                act.mSensorValueCalibrateTextView.setText(com.miui.cit.R.string.cit_sensor_calibrate_success);
                // Pass is enabled only on success; after a failure it stays off from 1001.
                act.setPassButtonEnable(true);
            } else {
                act.mSensorValueCalibrateTextView.setText(com.miui.cit.R.string.cit_sensor_calibrate_fail);
            }
            act.mCalibrate = false;
        }
    }
}
