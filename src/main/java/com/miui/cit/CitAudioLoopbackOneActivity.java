/*
 * Simplest loopback variant. It builds the recorder on the MIC source and STREAM_MUSIC and leaves
 * the volume alone, so playback uses whatever level the music stream already has.
 */
package com.miui.cit;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

public class CitAudioLoopbackOneActivity extends CitAudioLoopbackActivity {
    
    @Override
    public String getClassName() {
        return CitAudioLoopbackOneActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_audio_loopback_check_one_title);
    }
    
    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_loopback_check_summary_first);
    }
    
    @Override
    protected void initSoundRecorder() {
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, AudioManager.STREAM_MUSIC);
    }
    
}
