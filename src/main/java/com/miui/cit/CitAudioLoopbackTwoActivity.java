/*
 * Loopback variant that lowers the music stream to 30% of its maximum while testing. On pause, it
 * restores the volume read in initResources.
 */
package com.miui.cit;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

public class CitAudioLoopbackTwoActivity extends CitAudioLoopbackActivity {
    
    private AudioManager mAudioManager;
    private int mOriginVolume;
    
    @Override
    public String getClassName() {
        return CitAudioLoopbackTwoActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_audio_loopback_check_two_title);
    }
    
    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_loopback_check_summary_second);
    }
    
    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void initSoundRecorder() {
        // The product is truncated by the int cast: a maximum of 15 gives 4.5, then 4; a maximum
        // of 3 gives 0.9, then 0, which silences the stream.
        int testVolume = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, testVolume, 0x0);
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Restores the level captured once at setup, after the base pause has released the
        // recorder.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0x0);
    }
    
}
