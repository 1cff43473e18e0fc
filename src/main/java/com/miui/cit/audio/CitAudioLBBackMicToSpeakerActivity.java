/*
 * Back-microphone to speaker loopback test that records with the "back_ns" setting on the music
 * stream.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.CompateMgr;

public class CitAudioLBBackMicToSpeakerActivity extends CitAudioLoopbackActivity {

    @Override
    public String getClassName() {
        return CitAudioLBBackMicToSpeakerActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_lb_backmic_to_speaker_title);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_audio_lb_backmic_to_speaker_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_lb_summary_backmic_to_speaker);
    }

    @Override
    protected boolean initSoundRecorder() {
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, "back_ns",
                AudioManager.STREAM_MUSIC);
        // Reports false when the compat layer finds no back microphone; the recorder has already
        // been assigned before this check.
        boolean result = CompateMgr.getCompate("compate_type").isExistMic("back");
        if(!result){
            return false;
        }
        return true;
    }

}
