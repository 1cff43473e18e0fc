/*
 * On each completion it compares mCurrentPlaying with musicNum1 to choose the other digit's raw
 * resource, resets the shared player onto that resource and prepares it asynchronously, leaving
 * the start to the prepared listener.
 */
package com.miui.cit.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Completion listener of CitBaseMediaPlayerActivity: plays the two digits in turn without end,
 * after the first digit the second, then the first again, until the player is released.
 */
class DigitCompletionListener implements MediaPlayer.OnCompletionListener {
    private final CitBaseMediaPlayerActivity mActivity;

    /**
     * The int argument is not used.
     */
    DigitCompletionListener(CitBaseMediaPlayerActivity activity, int unused) {
        mActivity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        CitBaseMediaPlayerActivity act = mActivity;
        l0.c_2.logDebug(CitBaseMediaPlayerActivity.TAG, "one num complete, mCurrentPlaying = " + act.mCurrentPlaying);
        boolean firstDone = act.mCurrentPlaying == act.musicNum1;
        // If the digit just finished was the first, the second sound is loaded; any other value of
        // mCurrentPlaying loads the first.
        AssetFileDescriptor afd = act.getResources().openRawResourceFd(firstDone ? act.mVoiceId2 : act.mVoiceId1);
        try {
            act.mMediaPlayer.reset();
            act.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            act.mMediaPlayer.prepareAsync();
            act.mMediaPlayer.setOnPreparedListener(act.preparedListener);
            // mCurrentPlaying is updated to the digit now loaded, so the next completion switches
            // back to the other one.
            act.mCurrentPlaying = firstDone ? act.musicNum2 : act.musicNum1;
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
            l0.c_2.logError(CitBaseMediaPlayerActivity.TAG, e.getMessage());
        }
    }
}
