/*
 * Only logs each touch along with the activity; no state of the activity changes here.
 */
package com.miui.cit.autotest;

import android.util.Log;

/** Touch listener of the LCD test's view. */
public class ScreenTestViewListener implements ScreenTestViewInterface {
    private final AutoTestLcdCheckActivity mActivity;

    public ScreenTestViewListener(AutoTestLcdCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onScreenTouch() {
        Log.d(AutoTestLcdCheckActivity.TAG, "onScreenTouch " + mActivity);
    }
}
