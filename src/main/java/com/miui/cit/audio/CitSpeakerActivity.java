/*
 * Speaker test screen on the media-player test base. It gives the base its title and summary
 * strings, the shared speaker/receiver layout, play mode 0, speakerphone on and the music stream.
 * Unlike the top and corner speaker screens, it writes no speaker_number parameter.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

public class CitSpeakerActivity extends CitBaseMediaPlayerActivity implements
        PassFailButtonView.OnPassFailClickListener {
    private static final String TAG = CitSpeakerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG, "**onCreate event**");
        // The pass button starts disabled, and nothing in this class turns it back on.
        this.setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return CitSpeakerActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_speaker);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_speaker);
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
        // Both headset callbacks only hand the event to the base class and add nothing of their
        // own.
        super.onHeadsetPlug();
    }

    @Override
    public void onHeadsetUnplug() {
        super.onHeadsetUnplug();
    }
}
