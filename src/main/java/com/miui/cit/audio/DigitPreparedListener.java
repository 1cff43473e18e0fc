/*
 * The sleep happens on whichever thread delivers the prepared callback, before start is called.
 */
package com.miui.cit.audio;

import android.media.MediaPlayer;

/**
 * Prepared listener of CitBaseMediaPlayerActivity: starts the digit 300 ms after it is prepared,
 * unless a headset was plugged in when the screen opened.
 */
class DigitPreparedListener implements MediaPlayer.OnPreparedListener {
    private final CitBaseMediaPlayerActivity mActivity;

    DigitPreparedListener(CitBaseMediaPlayerActivity activity, int unused) {
        mActivity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // With a headset plugged in, the digit stays prepared but never starts.
        if (!mActivity.mIsPlugHead) {
            try {
                // The sleep blocks the callback thread for 300 ms; if it is interrupted, the trace
                // is printed and playback starts at once.
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mp.start();
        }
    }
}
