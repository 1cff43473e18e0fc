/*
 * Top microphone test. With no headset it records from the MIC source and shows each reported
 * level on a dial, and a level above 25 marks the mic as passed. Plugging a headset releases the
 * recorder and starts playback at half the music-stream maximum. Headset events come from
 * HeadsetListenerManager, which is registered in onResume and unregistered in onPause before audio
 * is released. The pass button is enabled only on an unplug that follows a level above 25.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class CitTopMicActivity extends CitBaseAudioRecordActivity implements OnHeadsetListener,
        CitAudioRecord.OnVolumeValueListener {
    private static final String TAG = CitTopMicActivity.class.getSimpleName();
    private static String AUDIO_FILE_NAME = "top_mic_test.pcm";
    private TextView mMicVolumeTipTv;
    private AudioManager mAudioManager;
    private TextView mMicCheckTipTv;
    private DashboardView mAudioPointV;
    /**
     * Guards against repeated events: each headset handler returns early when this already matches
     * the new state.
     */
    private boolean isHeadsetPlug;
    /**
     * Set by the first plug during this screen and never cleared here, so after it an unplug does
     * not restart recording.
     */
    private boolean mIsFirstPlug = false;
    /**
     * Keeps a second plug event from releasing the recorder and starting the track again while one
     * is running; it is cleared on unplug.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    private boolean mIsHeadset;
    /**
     * Set to true by onVolumeValue and never reset in this class.
     */
    private boolean mIsMicPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initAudioTrack();
        initAudioRecord();
        mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
        mAudioPointV = (DashboardView) findViewById(R.id.audio_pointer_v);
        mRecordThread.setOnVolumeListener(this);
        mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volueme_tip_tv);

        this.setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return CitTopMicActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_top_mic);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_top_mic);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.test_top_mic);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_main_mic;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeadsetListenerManager.get(this).register(this);
        // The assignment stores and tests the headset state in one step. Entering with a headset
        // sets isHeadsetPlug without recording, so the later unplug, with mIsFirstPlug still
        // false, is what starts recording.
        if (mIsHeadset = CitUtils.isPlugHeadset(this)) {
            Log.d(TAG, "Enter TopMic test activity, now the headset has plugged in");
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
            isHeadsetPlug = true;
        } else {
            Log.d(TAG, "Enter TopMic test activity, now the headset not plugged in, start record");
            startRecord();
            mMicCheckTipTv.setText(R.string.top_mic_check_record_tip);
            isHeadsetPlug = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeadsetListenerManager.get(this).unregister(this);
        release();
    }

    @Override
    protected int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    protected String getMicType() {
        return "top_ns";
    }

    @Override
    protected String getRecordFileName() {
        return AUDIO_FILE_NAME;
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
    public void onHeadsetPlug() {
        if (isHeadsetPlug) {
            CitLog.d(TAG, "onHeadsetPlug: isHeadsetPlug:" + isHeadsetPlug);
            return;
        }
        isHeadsetPlug = true;
        CitLog.i(TAG, "onHeadsetPlug");
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        CitLog.i(TAG, "maxVolume = " + maxVolume);
        // Integer division: a maximum of 15 gives volume 7. Flag 0 leaves out FLAG_SHOW_UI, so no
        // volume panel appears.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);
        if (!mIsHeadsetAndStartudioTrack) {
            releaseRecord();
            startTrack();
            mIsFirstPlug = true;
            mIsHeadsetAndStartudioTrack = true;
        }
    }

    @Override
    public void onHeadsetUnplug() {
        if (!isHeadsetPlug) {
            CitLog.d(TAG, "onHeadsetUnplug: isHeadsetPlug:" + isHeadsetPlug);
            return;
        }
        isHeadsetPlug = false;
        CitLog.i(TAG, "onHeadsetUnplug");
        Log.d(TAG, "mIsFirstPlug = " + mIsFirstPlug);
        releaseTrack();
        mIsHeadsetAndStartudioTrack = false;
        // Example: a headset present on entry and then unplugged leaves mIsFirstPlug false, so
        // recording starts. A headset plugged during the test and then unplugged has set it true,
        // so only the first-plug tip shows and nothing records.
        if (!mIsFirstPlug) {
            mMicCheckTipTv.setText(R.string.top_mic_check_record_tip);
            startRecord();
        } else {
            mMicCheckTipTv.setText(R.string.firstplug_mic_check_record_tip);
        }
        // Runs after the tip branch, so a passed mic blanks whichever tip was just set.
        if (mIsMicPass) {
            mMicCheckTipTv.setText("");
            this.setPassButtonEnable(true);
        } else {
            this.setPassButtonEnable(false);
        }

    }

    @Override
    public void onVolumeValue(final double value) {
        CitLog.i(TAG, "onVolumeValue: value=" + value);
        // The level may arrive off the UI thread, so the view updates are posted to it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The cast affects only the dial: 25.7 shows as 25 there but still passes below,
                // where the unrounded double is compared.
                mAudioPointV.setRealTimeValue((int) value);
                if (value > 25) {
                    mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
                    mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
                    mIsMicPass = true;
                }
            }

        });
    }
}
