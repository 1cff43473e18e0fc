/*
 * Applies one level reading to the activity's gauge and tip text; it touches views, so it runs on
 * the UI thread.
 */
package com.miui.cit.audio;

import com.miui.cit.R;

/**
 * UI step of CitConfigedMicActivity for one level reading: moves the gauge and, above 25, marks
 * the mic as passed.
 */
class VolumeUpdateRunnable implements Runnable {
    private final CitConfigedMicActivity mActivity;
    private final double mValue;

    VolumeUpdateRunnable(CitConfigedMicActivity activity, double value) {
        mActivity = activity;
        mValue = value;
    }

    @Override
    public void run() {
        // The cast truncates, so 25.9 shows as 25.
        mActivity.mAudioPointV.setRealTimeValue((int) mValue);
        // The test is strict, so 25.0 does not pass. The flag is only ever set here, never
        // cleared, so a later low reading keeps the pass.
        if (mValue > 25.0) {
            mActivity.mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
            mActivity.mMicVolumeTipTv.setTextColor(mActivity.getResources().getColor(R.color.green));
            mActivity.mIsMicPass = true;
        }
    }
}
