/*
 * Bottom speaker test screen that plays media through the base player on the music stream, with
 * speaker phone requested. The output route is chosen by sending a parameter string to
 * AudioManager. onResume sends speaker_number=bottom and onPause sends speaker_number=default, so
 * the bottom setting is reapplied on every return to the foreground and undone on every exit.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

/**
 * Bottom speaker test.
 *
 */
public class CitBottomSpeakerActivity extends CitBaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener {

    private static final String TAG = CitBottomSpeakerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button starts disabled, and nothing in this class turns it back on.
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=bottom");
        // Sent after super.onResume() on every resume, not only on first creation, so returning
        // from another screen restores the bottom route.
        mAudioManager.setParameters("speaker_number=bottom");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "will use AudioManager object to set speaker_number=default");
        // Undoes the onResume setting each time the screen leaves the foreground.
        mAudioManager.setParameters("speaker_number=default");
    }

    @Override
    protected int playMode() {
        // Mode 0, speaker phone on and the music stream are the same values the other speaker
        // screens return.
        return 0;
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
    public String getClassName() {
        return CitBottomSpeakerActivity.class.getName();
    }

    @Override
    protected String getSummary(Context config) {
        return getString(R.string.test_speaker_summary);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_bottom_speaker);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }

    @Override
    public void onHeadsetPlug() {
        super.onHeadsetPlug();
    }

    @Override
    public void onHeadsetUnplug() {
        super.onHeadsetUnplug();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_bottom_speaker);
    }
}
