/*
 * Tests one speaker on the media-player test base by selecting it with an audio parameter.
 * onResume writes speaker_number=trl-spk through mAudioManager after the base has resumed, and
 * onPause writes speaker_number=default after the base has paused. The other overrides only give
 * the base its strings, the shared speaker/receiver layout, play mode 0, speakerphone on and the
 * music stream.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

public class CitTopRightLowSpeakerActivity extends CitBaseMediaPlayerActivity implements
        PassFailButtonView.OnPassFailClickListener {
    private static final String TAG = CitTopRightLowSpeakerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button starts disabled, and nothing in this class turns it on.
        this.setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=trl-spk");
        // Set on every resume rather than once, since each onPause restores the default value.
        mAudioManager.setParameters("speaker_number=trl-spk");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=default");
        // Returns the parameter to default so later screens start from the normal selection.
        mAudioManager.setParameters("speaker_number=default");
    }

    @Override
    public String getClassName() {
        return CitTopRightLowSpeakerActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.top_right_low_speaker);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.top_right_low_speaker);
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
