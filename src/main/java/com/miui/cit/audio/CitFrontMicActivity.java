/*
 * Front microphone test that records from the MIC source with mic type "front_ns" into
 * front_mic_test.pcm and feeds level readings to a dial. With no headset present, onResume starts
 * recording at once. Plugging a headset stops recording, sets the music stream to half its maximum
 * and starts track playback. Unplugging stops playback and sets the pass button from whether any
 * reading went above 25.0. The headset listener lives from onResume to onPause, where release()
 * frees the audio objects.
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

public class CitFrontMicActivity extends CitBaseAudioRecordActivity implements OnHeadsetListener,
        CitAudioRecord.OnVolumeValueListener {
    private static final String TAG = CitFrontMicActivity.class.getSimpleName();

    private static String AUDIO_FILE_NAME = "front_mic_test.pcm";

    private TextView mMicCheckTipTv;

    private TextView mMicVolumeTipTv;

    private DashboardView mAudioPointV;

    /**
     * Fetched in onCreate; here it is only used to set the music stream volume when a headset is
     * plugged.
     */
    private AudioManager mAudioManager;

    /**
     * Only read in onResume to pick the starting path.
     */
    private boolean mIsHeadset;

    /**
     * Becomes true once a reading above 25.0 arrives and is never cleared in this class, so one
     * loud moment is enough to pass.
     */
    private boolean mIsMicPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Track and record are initialised before mRecordThread is used below.
        initAudioTrack();
        initAudioRecord();

        mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
        mAudioPointV = (DashboardView) findViewById(R.id.audio_pointer_v);
        // Level readings from the record thread arrive in onVolumeValue.
        mRecordThread.setOnVolumeListener(this);
        mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volueme_tip_tv);

        setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return CitFrontMicActivity.class.getName();
    }

    @Override
    protected String getSummary(Context config) {
        return getString(R.string.test_front_mic);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_front_mic);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_front_mic);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_main_mic;
    }

    @Override
    protected void onResume() {
        super.onResume();

        HeadsetListenerManager.get(this).register(this);
        // The headset state is checked on every resume because plug events are not received while
        // unregistered after onPause.
        mIsHeadset = CitUtils.isPlugHeadset(this);
        // With a headset already in, no recording starts; the tip asks for removal and recording
        // waits for the unplug callback.
        if (mIsHeadset) {
            Log.d(TAG, "Enter TopMic test activity, now the headset has plugged in");
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
        } else {
            Log.d(TAG, "Enter TopMic test activity, now the headset not plugged in, start record");
            startRecord();
            mMicCheckTipTv.setText(R.string.front_mic_check_record_tip);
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
        return "front_ns";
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

    /**
     * Set on the first plug and never cleared, so after that an unplug only shows the first-plug
     * tip and does not restart recording.
     */
    private boolean mIsFirstPlug = false;

    /**
     * Stops a repeated plug event from releasing and restarting playback while it is already
     * running; cleared on unplug.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    @Override
    public void onHeadsetPlug() {
        String s = TAG;
        CitLog.i(s, "onHeadsetPlug");
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);

        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        CitLog.i(s, "maxVolume = " + maxVolume);
        // Integer division: a maximum of 15 gives a volume of 7.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);

        if (!mIsHeadsetAndStartudioTrack) {
            // Recording is released before playback starts, so capture and headset playback never
            // run together here.
            releaseRecord();
            startTrack();
            mIsFirstPlug = true;
            mIsHeadsetAndStartudioTrack = true;
        }
    }

    @Override
    public void onHeadsetUnplug() {
        String s = TAG;
        CitLog.i(s, "onHeadsetUnplug");
        Log.d(s, "mIsFirstPlug = " + mIsFirstPlug);
        releaseTrack();
        mIsHeadsetAndStartudioTrack = false;

        if (!mIsFirstPlug) {
            mMicCheckTipTv.setText(R.string.front_mic_check_record_tip);
            startRecord();
        } else {
            mMicCheckTipTv.setText(R.string.firstplug_mic_check_record_tip);
        }

        // This overrides the tip set just above: once the mic has passed, the tip is cleared and
        // pass is enabled; otherwise pass stays disabled.
        if (mIsMicPass) {
            mMicCheckTipTv.setText("");
            setPassButtonEnable(true);
        } else {
            setPassButtonEnable(false);
        }
    }

    @Override
    public void onVolumeValue(final double value) {
        CitLog.i(TAG, "onVolumeValue: value=" + value);
        // Readings may arrive off the UI thread, so the dial and tip updates are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Truncated for the dial: 25.9 shows as 25, yet it still passes because the check
                // below uses the unrounded value.
                mAudioPointV.setRealTimeValue((int) value);

                // Strictly greater than: a reading of exactly 25.0 does not pass.
                if (value > 25.0) {
                    mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
                    mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
                    mIsMicPass = true;
                }
            }
        });
    }
}
