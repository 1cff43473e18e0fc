/*
 * Base for loopback tests whose subclasses build mSoundRecorder in initSoundRecorder. On resume
 * the recorder gets a LoopbackLevelListener and starts, then the music volume is saved and raised
 * to its maximum. On pause the saved volume is put back and the recorder is torn down.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public abstract class CitAudioLoopbackActivity extends CitBaseActivity {
    private static final int RECORDING_DURATION_SECONDS = 5;
    protected int mOriginVolume;
    protected CitLoopbackRecorder mSoundRecorder;
    TextView mShowTextView;

    protected AudioManager mAudioManager;

    @Override
    protected int getSubContentView() {
        return R.layout.audio_loopback_panel;
    }

    @Override
    protected void initResources() {
        super.initResources();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mShowTextView = findViewById(R.id.audio_show_result_text);
        mShowTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Must assign mSoundRecorder before returning true, because onResume uses it right after
     * without a null check.
     */
    protected abstract boolean initSoundRecorder();

    @Override
    protected void onPause() {
        // Puts back the music volume saved in onResume before the recorder is stopped.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginVolume, 0);
        if (mSoundRecorder != null) {
            // The recorder is stopped, then released, then dropped: the next resume makes a new
            // one, so only one ever runs.
            mSoundRecorder.stopLoopback();
            mSoundRecorder.releaseLoopback();
            mSoundRecorder.mAudioManager = null;
            mSoundRecorder = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initSoundRecorder()) {
            mSoundRecorder.mOnVolumeListener = new LoopbackLevelListener(this);
            mSoundRecorder.startLoopback();
        }
        // The volume is saved after loopback starts and before it is raised, so onPause can
        // restore the user's level.
        mOriginVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }
}
