/*
 * Runs one calibration job on a worker thread and stores its result in the activity's
 * CalibrateStatus or offset field. It then posts a message whose what equals the job code to
 * mProximityHandler, so the handler can read the result.
 */
package com.miui.cit.auxiliary;

import l0.c_2;

/**
 * Work of the second proximity calibration screen, run off the UI thread: 1 calibrates sensor
 * 33171123, 0 reads its offset (the sensor service first, then the sensor library); the result
 * goes to the screen's handler.
 */
class SecondProximityCaliRunnable implements Runnable {
    private static final int SECOND_PROXIMITY_TYPE = 33171123;
    private final CitSecondProximitySensorCali mActivity;
    private final int mWhat;

    SecondProximityCaliRunnable(CitSecondProximitySensorCali activity, int what) {
        mActivity = activity;
        mWhat = what;
    }

    @Override
    public void run() {
        if (mWhat == CitSecondProximitySensorCali.MSG_CALIBRATE) {
            // The second call runs only when the first returns false.
            mActivity.CalibrateStatus = c_2.calibrateSensorAidl(SECOND_PROXIMITY_TYPE, 0) || c_2.calibrateSensor(SECOND_PROXIMITY_TYPE, 0);
        } else {
            double offset = c_2.getSensorOffsetAidl(SECOND_PROXIMITY_TYPE, 0);
            // A first read of -1 counts as no value and triggers the fallback read.
            mActivity.offset = offset == -1 ? c_2.getSensorOffset(SECOND_PROXIMITY_TYPE, 0) : offset;
        }
        mActivity.mProximityHandler.sendMessage(mActivity.mProximityHandler.obtainMessage(mWhat));
    }
}
