/*
 * Runs a headset loopback test in which a SoundRecorder captures the microphone onto the music
 * stream only while a wired headset is plugged in, and pass is enabled only then. onResume saves
 * the music volume and raises it to 80% of its maximum. onPause stops and releases the recorder
 * and writes the saved volume back. Plug-in creates the recorder if needed and starts it, and
 * pull-out releases it and disables pass, so the recorder is null between a release and the next
 * plug-in.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitHeadsetLoopbackCheckActivity extends CitHeadSetCheckActivity {
    private SoundRecorder mSoundRecorder;
    private AudioManager mAudioManager;
    /**
     * Music volume saved in onResume and restored in onPause.
     */
    private int mOriginVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pass waits for a headset, as on the plug-detect screen.
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_headset_loopback_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_loopback_check_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only when a recording is running, then releases in either case.
        if (mSoundRecorder != null) {
            if (mSoundRecorder.isRecording())
                mSoundRecorder.stopRecording();
        }
        soundRecorderRelease();
        // Depends on onResume having already set mAudioManager and mOriginVolume.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0);
    }

    private void soundRecorderRelease() {
        if (mSoundRecorder != null) {
            mSoundRecorder.release();
            // Nulled so a repeated release does nothing and the next plug-in builds a fresh
            // recorder.
            mSoundRecorder = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The cast truncates; for example, a maximum of 15 gives 12.
        int testVolume = (int)(maxVolume*0.8);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, testVolume, 0);
    }

    @Override
    public String getClassName() {
        return CitHeadsetLoopbackCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_headset_loopback_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_loopback_check_summary);
    }

    @Override
    protected void onHeadSetPlugIn() {
        mTestPanelTextView.setText(R.string.cit_headset_plug_finish);
        // Reuses an existing recorder, so a second plug-in event without a pull-out does not
        // create another.
        if (mSoundRecorder == null) {
            mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, AudioManager.STREAM_MUSIC);
        }
        mSoundRecorder.startRecording();
        setPassButtonEnable(true);
    }

    @Override
    protected void onHeadSetPullOut() {
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
        setPassButtonEnable(false);
        soundRecorderRelease();
    }
}
