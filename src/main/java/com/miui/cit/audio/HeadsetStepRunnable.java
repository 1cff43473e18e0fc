/*
 * One runnable class covers several delayed steps of the headset screen, picked by the step number
 * given at construction.
 */
package com.miui.cit.audio;

import android.util.Log;

/**
 * Steps of CitHeadsetActivity: 0 ends the 3 s recording and plays it back, 1 starts recording,
 * 2 and 3 reset the key view after one port has passed so the other port can be tested.
 */
class HeadsetStepRunnable implements Runnable {
    private final CitHeadsetActivity mActivity;
    private final int mStep;

    HeadsetStepRunnable(CitHeadsetActivity activity, int step) {
        mActivity = activity;
        mStep = step;
    }

    @Override
    public void run() {
        CitHeadsetActivity act = mActivity;
        switch (mStep) {
            case 0:
                Log.i(CitHeadsetActivity.TAG, "3S is over and start playing...");
                act.mHeadsetPlugCheckTv.setText(com.miui.cit.R.string.headset_plug_check_tip);
                // The recorder is released before the track starts, so playback of the recording
                // never overlaps recording; mIsPlayRecord is set before updateTestResult so the
                // result sees playback as done.
                act.releaseRecord();
                act.startTrack();
                act.mIsPlayRecord = true;
                act.updateTestResult();
                break;
            case 1:
                act.startRecord();
                break;
            // Every step other than 0 and 1 resets the key view.
            default:
                act.mHeadsetKeyboardView.backInit();
                break;
        }
    }
}
