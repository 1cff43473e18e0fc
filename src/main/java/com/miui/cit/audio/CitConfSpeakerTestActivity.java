/*
 * Speaker test whose routing string comes from the current config table instead of being fixed in
 * code. onCreate reads "audio_params" once, with speaker_number=default as the fallback. onResume
 * sends that string to AudioManager, and onPause always sends the default, whatever was
 * configured. The description uses the current menu item's title when it has one.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.PassFailButtonView;

/**
 * Speaker test using the audio parameters of the current config table.
 *
 */
public class CitConfSpeakerTestActivity extends CitBaseMediaPlayerActivity implements PassFailButtonView.OnPassFailClickListener {

    private static final String TAG = "CitConfSpeakerTestActivity";

    /**
     * Serves both as the fallback when the table has no "audio_params" entry and as the value
     * restored on pause.
     */
    private static final String DEFAULT_AUDIO_PARAMETER = "speaker_number=default";

    /**
     * Read only in onCreate, so a table change is not seen until the activity is created again.
     */
    private String mAudioParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        // The pass button is disabled first; the routing string is then fetched from whichever
        // config table is current at creation.
        mAudioParameter = HomeMenuConfigManager.getInstance().getCurConfigTable()
                .getString("audio_params", DEFAULT_AUDIO_PARAMETER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "Use AudioManager to set " + mAudioParameter);
        // A table entry such as "speaker_number=bottom" is passed on exactly as stored, with no
        // parsing or checking here.
        mAudioManager.setParameters(mAudioParameter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CitLog.d(TAG, "Use AudioManager to set " + DEFAULT_AUDIO_PARAMETER);
        // Restores the fixed default, not whatever route was active before onResume.
        mAudioManager.setParameters(DEFAULT_AUDIO_PARAMETER);
    }

    @Override
    protected int playMode() {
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
        String title = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        // An empty title counts as missing, so "" falls through to the generic speaker title.
        if (title != null && !title.isEmpty()) {
            return title;
        }
        return getString(R.string.test_speaker);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_specker_receiver_nums;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_speaker);
    }
}
