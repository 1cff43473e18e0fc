/*
 * Runs audio setup and teardown on the looper passed in. The activity supplies the mode, speaker
 * state, stream type and parameters, and keeps the saved volume in mOriginVolume.
 */
package com.miui.cit.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker-thread handler of CitBaseMediaPlayerActivity. INIT_AUDIO sets mode, speakerphone and the
 * stream to its maximum volume (saving the original) and applies getParameters() when it has one;
 * RESET_AUDIO sets MODE_NORMAL and restores the saved volume; SPEAKER_AUDIO turns the speakerphone
 * off.
 */
class MediaPlayerWorkHandler extends Handler {
    private final CitBaseMediaPlayerActivity mActivity;

    /**
     * The int argument is not used.
     */
    MediaPlayerWorkHandler(CitBaseMediaPlayerActivity activity, Looper looper, int unused) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        CitBaseMediaPlayerActivity act = mActivity;
        AudioManager am = act.mAudioManager;
        switch (msg.what) {
            case CitBaseMediaPlayerActivity.INIT_AUDIO:
                am.setMode(act.playMode());
                am.setSpeakerphoneOn(act.speakerPhoneOn());
                // The current volume is saved before it is raised, so that a later RESET_AUDIO can
                // restore it.
                act.mOriginVolume = am.getStreamVolume(act.getStreamType());
                // Flags 0 change the volume without showing any volume UI.
                am.setStreamVolume(act.getStreamType(), am.getStreamMaxVolume(act.getStreamType()), 0);
                String parameters = act.getParameters();
                if (parameters != null) {
                    am.setParameters(parameters);
                }
                break;
            case CitBaseMediaPlayerActivity.RESET_AUDIO:
                // The reset leaves the speakerphone alone; turning it off is the separate
                // SPEAKER_AUDIO message.
                am.setMode(AudioManager.MODE_NORMAL);
                // -1 means no volume was saved, and in that case the stream volume is left as it
                // is.
                if (act.mOriginVolume != -1) {
                    am.setStreamVolume(act.getStreamType(), act.mOriginVolume, 0);
                }
                break;
            case CitBaseMediaPlayerActivity.SPEAKER_AUDIO:
                am.setSpeakerphoneOn(false);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
