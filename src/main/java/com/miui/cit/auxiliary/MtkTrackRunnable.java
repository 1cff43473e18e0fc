/*
 * Writes the whole buffer to the track again and again. It stops when the finished flag is set,
 * when the track or buffer becomes null, or when write returns a negative error code.
 */
package com.miui.cit.auxiliary;

/** MTK SAR certification screen: streams the silent test tone until the audio test is finished. */
class MtkTrackRunnable implements Runnable {
    private final CitSarMtkAuthenticaTestActivity mActivity;

    MtkTrackRunnable(CitSarMtkAuthenticaTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        while (!mActivity.mIsAudioTestFinished && mActivity.mAudioTrack != null && mActivity.mBuffer != null) {
            if (mActivity.mAudioTrack.write(mActivity.mBuffer, 0, mActivity.mBuffer.length) < 0) {
                break;
            }
        }
    }
}
