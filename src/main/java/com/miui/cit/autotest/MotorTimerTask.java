/*
 * Each instance carries one mode and changes the activity's shared fields isVibration, canCheck
 * and mTestCount from the timer thread.
 */
package com.miui.cit.autotest;

import java.util.TimerTask;

/**
 * The timed steps of the vibration test: 0 stops the motor, 1 starts it, 2 lets the sensor samples
 * be checked, 3 gives up (fail).
 */
class MotorTimerTask extends TimerTask {
    private final AutoTestMotorCheckActivity mActivity;
    private final int mMode;

    MotorTimerTask(AutoTestMotorCheckActivity activity, int mode) {
        mActivity = activity;
        mMode = mode;
    }

    @Override
    public void run() {
        switch (mMode) {
            case 0:
                mActivity.mVibrator.cancel();
                mActivity.isVibration = false;
                break;
            case 1:
                mActivity.isVibration = true;
                // Raised at each start, so it counts vibration attempts.
                mActivity.mTestCount++;
                // A 2000 ms vibration, which a mode 0 task can cancel earlier.
                mActivity.mVibrator.vibrate(2000L);
                break;
            case 2:
                mActivity.canCheck = true;
                break;
            case 3:
                // Passing -1 to destroy is the failure path.
                mActivity.destroy(-1);
                break;
        }
    }
}
