/*
 * Front-microphone to speaker loopback test, supplying its titles and a recorder built with the
 * "front_ns" setting on the music stream.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitAudioLBFrontMicToSpeakerActivity extends CitAudioLoopbackActivity{

    private static final String TAG = CitAudioLBFrontMicToSpeakerActivity.class.getSimpleName();

    @Override
    public String getClassName() {
        return CitAudioLBFrontMicToSpeakerActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_lb_frontmic_to_speaker_title);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_audio_lb_frontmic_to_speaker_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_lb_summary_frontmic_to_speaker);
    }

    @Override
    protected boolean initSoundRecorder() {
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, "front_ns",
                AudioManager.STREAM_MUSIC);
        Logger.t(TAG).i("init sound recorder: front_ns");
        return true;
    }
}
