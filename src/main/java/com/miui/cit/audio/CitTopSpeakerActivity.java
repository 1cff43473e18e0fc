/*
 * Tests one speaker on the media-player test base by selecting it with an audio parameter.
 * onResume writes speaker_number=top through mAudioManager after the base has resumed, and onPause
 * writes speaker_number=default after the base has paused. The other overrides only give the base
 * its strings, the shared speaker/receiver layout, play mode 0, speakerphone on and the music
 * stream.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

public class CitTopSpeakerActivity extends CitBaseMediaPlayerActivity implements
        PassFailButtonView.OnPassFailClickListener {
    /**
     * A literal here, where the sibling screens use the simple class name; both give the same
     * text.
     */
    private static final String TAG = "CitTopSpeakerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button starts disabled; no method here enables it.
        this.setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "will use AudioManager to set speaker_number=top");
        // Re-applied on each resume, because onPause resets it every time.
        mAudioManager.setParameters("speaker_number=top");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "will use AudioManager to set speaker_number=default");
        // Puts the default back so this selection ends with the screen.
        mAudioManager.setParameters("speaker_number=default");
    }

    @Override
    public String getClassName() {
        return CitTopSpeakerActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_top_speaker);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_top_speaker);
    }

    @Override
    protected int playMode() {
        return 0;
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.test_speaker_summary);
    }

    @Override
    protected boolean speakerPhoneOn() {
        return true;
    }

    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public void onHeadsetPlug() {
        super.onHeadsetPlug();
    }

    @Override
    public void onHeadsetUnplug() {
        super.onHeadsetUnplug();
    }
}
