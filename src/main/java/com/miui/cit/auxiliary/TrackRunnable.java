/*
 * Writes mBuffer to mAudioTrack in a loop. It stops when mIsTestFinished turns true, the track or
 * buffer becomes null, or a write returns a negative error code.
 */
package com.miui.cit.auxiliary;

/** SAR certification screen: streams the silent test tone until the test is finished. */
class TrackRunnable implements Runnable {
    private final CitSarAuthenticaTestActivity mActivity;

    TrackRunnable(CitSarAuthenticaTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        while (!mActivity.mIsTestFinished && mActivity.mAudioTrack != null && mActivity.mBuffer != null) {
            if (mActivity.mAudioTrack.write(mActivity.mBuffer, 0, mActivity.mBuffer.length) < 0) {
                break;
            }
        }
    }
}
