/*
 * Main board top speaker test that plays media on the music stream, with speaker phone requested.
 * onResume sends speaker_number=mt-spk to AudioManager and onPause sends speaker_number=default.
 * The route is therefore active only while the screen is in the foreground. The description and
 * item title read the same main board top speaker string.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

public class CitMainBoardTopSpeakerActivity extends CitBaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener {

    private static final String TAG = CitMainBoardTopSpeakerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button starts disabled; nothing in this class enables it.
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "will use AudioManager to set speaker_number=mt-spk");
        // Reapplied on every resume, after super.onResume(), so the route holds after returning
        // from another screen.
        mAudioManager.setParameters("speaker_number=mt-spk");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "will use AudioManager to set speaker_number=default");
        // Resets the route whenever the screen leaves the foreground.
        mAudioManager.setParameters("speaker_number=default");
    }

    @Override
    protected int playMode() {
        // Mode 0, speaker phone on and the music stream match the other speaker screens.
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
    protected String getSummary(Context config) {
        return getString(R.string.test_speaker_summary);
    }

    @Override
    public String getDescription() {
        // Same string resource as getItemTitle, so the description and menu title always agree.
        return CitApplication.getApp().getString(R.string.cit_main_board_top_speaker_test_title);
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

    @Override
    public String getClassName() {
        return CitMainBoardTopSpeakerActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_main_board_top_speaker_test_title);
    }
}
