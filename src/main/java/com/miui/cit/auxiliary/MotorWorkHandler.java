/*
 * A two-step handler on the looper it is given. The start message triggers calibration and
 * schedules a check. The check's result sets the activity's success flag before the screen is
 * refreshed.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Work thread of the pop-up camera screen: 1007 starts the motor calibration, 1008 (a second
 * later) reads the motor status; 17 means calibrated.
 */
class MotorWorkHandler extends Handler {
    private static final int MSG_CALI_POP_CAMERA_MOTOR = 1007;
    private static final int MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES = 1008;
    private static final int MOTOR_CALI_RES_OK = 17;
    private final CitCaliPopCameraMotor mActivity;

    MotorWorkHandler(CitCaliPopCameraMotor activity, Looper looper, int which) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CALI_POP_CAMERA_MOTOR) {
            mActivity.caliMotorReflect();
            // The check is queued on this same handler, so it runs on the same thread 1000 ms
            // after the calibration call returns.
            sendEmptyMessageDelayed(MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES, 1000);
        } else if (msg.what == MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES) {
            // Any status other than 17 stores false, so a failed or unfinished calibration shows
            // as unsuccessful.
            mActivity.isCheckMotorSuccess = mActivity.checkCaliResultReflect() == MOTOR_CALI_RES_OK;
            mActivity.updateMotorCheckUi();
        }
    }
}
