/*
 * Routes each checked change to one of four actions by the case number fixed at construction. All
 * of them write activity fields or widgets directly.
 */
package com.miui.cit.auxiliary;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Switches of the MTK SAR certification screen: 0 SAR feature, 1 test tone on the voice path,
 * 2 locks the DSI choice, 3 shows the DSI choice.
 */
class MtkSarSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final CitSarMtkAuthenticaTestActivity mActivity;
    private final int mCase;

    MtkSarSwitchListener(CitSarMtkAuthenticaTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mCase) {
            case 0:
                // The state is recorded before setSarSwitch is called, so the field already
                // matches the switch during that call.
                mActivity.mSarSwitchState = isChecked;
                mActivity.setSarSwitch(isChecked);
                break;
            case 1:
                if (isChecked) {
                    // Clearing the finished flag first lets MtkTrackRunnable's loop keep writing
                    // once startTrack runs.
                    mActivity.mIsAudioTestFinished = false;
                    mActivity.startTrack();
                } else {
                    // Unlike the other SAR screen's listener, stopTrack runs on every uncheck,
                    // with no started flag and no audio mode change.
                    mActivity.stopTrack();
                }
                break;
            case 2:
                mActivity.mSpinnerSetDsi.setEnabled(!isChecked);
                break;
            case 3:
                mActivity.mSpinnerSetDsi.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The lock switch is shown and hidden together with the spinner, so it is visible
                // only when the choice is.
                mActivity.mLockSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }
}
