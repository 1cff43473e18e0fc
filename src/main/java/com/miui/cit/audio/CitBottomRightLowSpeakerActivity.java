/*
 * Loudspeaker test screen for one speaker position. Resuming sets the AudioManager parameter
 * speaker_number=brl-spk, and pausing restores speaker_number=default. Playback belongs to the
 * media-player base class, configured through the overrides here: music stream, speakerphone on
 * and play mode 0. Headset callbacks only forward to the base class.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

public class CitBottomRightLowSpeakerActivity extends CitBaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener {
    private static final String TAG = CitBottomRightLowSpeakerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button is disabled on creation, and this class has no code that enables it.
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=brl-spk");
        // Reapplied on each resume after the base class runs; the pause handler reverses it.
        mAudioManager.setParameters("speaker_number=brl-spk");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=default");
        // Puts the speaker selection back to default on every pause, so it is not left set after
        // the screen goes.
        mAudioManager.setParameters("speaker_number=default");
    }


    @Override
    public String getClassName() {
        return CitBottomRightLowSpeakerActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.bottom_right_low_speaker);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.bottom_right_low_speaker);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.test_speaker_summary);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }

    @Override
    protected int playMode() {
        return 0;
    }

    @Override
    protected boolean speakerPhoneOn() {
        // Reported to the base class as the speakerphone setting.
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
