/*
 * Loopback variant that sets the music stream to its maximum volume before building a recorder on
 * the MIC source and STREAM_MUSIC. On pause, it puts back the volume captured in initResources.
 * That volume is read once, so each pause restores the level seen at setup, not the level before
 * the latest resume.
 */
package com.miui.cit;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

public class CitAudioLoopbackDualmicEarpActivity extends CitAudioLoopbackActivity {
    
    private AudioManager mAudioManager;
    private int mOriginVolume;
    
    @Override
    public String getClassName() {
        return CitAudioLoopbackDualmicEarpActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_audio_loopback_dualmic_earpiece_title);
    }
    
    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_loopback_summary_dualmic_earpiece);
    }
    
    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void initSoundRecorder() {
        int testVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Flag 0x0 asks for no volume UI and no feedback sound when the level changes.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, testVolume, 0x0);
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause has stopped and released the recorder, so the restore comes
        // once playback is over.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0x0);
    }
    
}
