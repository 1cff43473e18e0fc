/*
 * Each timer tick asks the activity's vibrator for a 1000 ms vibration, so the same task serves
 * both modes.
 */
package com.miui.cit.audio;

import java.util.TimerTask;

/**
 * Vibration pattern of CitHornMotorTestActivity, run by its timer: mode 0 is continuous (a 1 s
 * pulse every 1 s), mode 1 is interval (a 1 s pulse every 3 s).
 */
class VibrateTimerTask extends TimerTask {
    private final CitHornMotorTestActivity mActivity;

    /** The mode shows only in the timer's period, which the caller sets. */
    VibrateTimerTask(CitHornMotorTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // A null vibrator makes the tick a no-op instead of throwing.
        if (mActivity.mVibrator != null) {
            mActivity.mVibrator.vibrate(1000);
        }
    }
}
