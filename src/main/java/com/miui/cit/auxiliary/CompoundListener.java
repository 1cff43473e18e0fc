/*
 * One listener class serves four switches, picked by the case number fixed at construction. Each
 * case changes activity fields or widgets directly.
 */
package com.miui.cit.auxiliary;

import android.media.AudioManager;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Switches of the SAR certification screen: 0 SAR feature on/off (DSI property 1/0), 1 test tone
 * on the voice path, 2 locks the DSI choice, 3 shows the DSI choice.
 */
class CompoundListener implements CompoundButton.OnCheckedChangeListener {
    private final CitSarAuthenticaTestActivity mActivity;
    private final int mCase;

    CompoundListener(CitSarAuthenticaTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mCase) {
            case 0:
                // Checked writes 1 to the DSI property through the activity, and unchecked writes
                // 0.
                mActivity.setProperties(CitSarAuthenticaTestActivity.DYNAMIC_SERVICE, isChecked ? "1" : "0");
                break;
            case 1:
                if (isChecked) {
                    // The clicked flag is set first so the off branch knows a track was started.
                    // The finished flag is cleared before the track is rebuilt and started on
                    // every turn-on.
                    mActivity.mIsAudioSwitchClicked = true;
                    mActivity.mIsTestFinished = false;
                    mActivity.initAudioTrack();
                    mActivity.startTrack();
                } else if (mActivity.mIsAudioSwitchClicked) {
                    mActivity.stopTrack();
                    // The mode returns to MODE_NORMAL only after the track has stopped, and the
                    // flag is cleared so a second uncheck is a no-op.
                    mActivity.mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    mActivity.mIsAudioSwitchClicked = false;
                }
                break;
            case 2:
                // A checked lock disables the spinner, so the chosen DSI cannot be changed.
                mActivity.mSpinnerSetDsi.setEnabled(!isChecked);
                break;
            case 3:
                mActivity.mSpinnerSetDsi.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }
}
