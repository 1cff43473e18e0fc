/*
 * Ignores clicks that come too fast and clicks made before the work handler exists. Otherwise it
 * disables the button, shows the in-progress text and posts 1007, so the handler's thread starts
 * calibrating.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/** Calibrate button of the pop-up camera screen: starts a motor calibration on the work thread. */
class MotorCalibrationClickListener implements View.OnClickListener {
    private final CitCaliPopCameraMotor mActivity;

    MotorCalibrationClickListener(CitCaliPopCameraMotor activity, int which) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mActivity.isClickTooFast() || mActivity.mHandler == null) {
            return;
        }
        mActivity.mBtnMotorCalibration.setEnabled(false);
        mActivity.mTvTips.setText(com.miui.cit.R.string.focus_ring_calibrate_doing);
        mActivity.mHandler.sendEmptyMessage(1007);
    }
}
