/*
 * Carries an LED index and state to setHighLight when it is run.
 */
package com.miui.cit.autotest;

import android.graphics.Color;

/** Marks on the LED test panel which LED is lit (state 0, red) or switched off again (state 1, grey). */
class LedStateUpdater implements Runnable {
    private final AutoTestPowerNewLEDActivity mActivity;
    private final int mIndex;
    private final int mState;

    LedStateUpdater(AutoTestPowerNewLEDActivity activity, int index, int state) {
        mActivity = activity;
        mIndex = index;
        mState = state;
    }

    @Override
    public void run() {
        // Any nonzero state, not just 1, maps to grey.
        mActivity.setHighLight(mIndex, mState == 0 ? Color.RED : Color.GRAY);
    }
}
