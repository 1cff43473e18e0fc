/*
 * Main microphone test that records from the MIC source with mic type "main_ns" into
 * main_mic_test.pcm and drives a level dial from the readings. With no headset present, onResume
 * starts recording. A headset plug stops recording, sets the music stream to half its maximum and
 * starts playback; an unplug stops playback and sets the pass button from whether any reading went
 * above 25.0. isHeadsetPlug records the last state acted on, so repeated plug or unplug events are
 * ignored. The listener is registered in onResume and removed in onPause, where release() frees
 * the audio objects.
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

public class CitMainMicActivity extends CitBaseAudioRecordActivity implements OnHeadsetListener,
        CitAudioRecord.OnVolumeValueListener {
    private static final String TAG = CitMainMicActivity.class.getSimpleName();

    private static String AUDIO_FILE_NAME = "main_mic_test.pcm";

    private TextView mMicCheckTipTv;

    private TextView mMicVolumeTipTv;

    private DashboardView mAudioPointV;

    /**
     * Fetched in onCreate; used only to set the music stream volume on plug.
     */
    private AudioManager mAudioManager;

    /**
     * Seeded in onResume from the real headset state and flipped by the two callbacks, which
     * return early when it already matches the event.
     */
    private boolean isHeadsetPlug;

    /**
     * Becomes true on the first reading above 25.0 and is never cleared here, so one loud moment
     * is enough to pass.
     */
    private boolean mIsMicPass;

    /**
     * Only read in onResume to choose the starting path.
     */
    private boolean mIsHeadset;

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
        return CitMainMicActivity.class.getName();
    }

    @Override
    protected String getSummary(Context config) {
        return getString(R.string.test_main_mic);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_main_mic);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_main_mic);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_main_mic;
    }

    @Override
    protected void onResume() {
        super.onResume();

        HeadsetListenerManager.get(this).register(this);
        // Rechecked on every resume because plug events are not received while unregistered after
        // onPause.
        mIsHeadset = CitUtils.isPlugHeadset(this);
        if (mIsHeadset) {
            Log.d(TAG, "Enter MainMic test activity, now the headset has plugged in");
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
            // A plug event that follows this is ignored, so playback only starts after the headset
            // is removed and plugged in again.
            isHeadsetPlug = true;
        } else {
            Log.d(TAG, "Enter MainMic test activity, now the headset not plugged in, start record");
            startRecord();
            mMicCheckTipTv.setText(R.string.main_mic_check_record_tip);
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
        return "main_ns";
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
     * Set on the first plug and never cleared, so later unplugs only show the first-plug tip and
     * do not restart recording.
     */
    private boolean mIsFirstPlug = false;

    /**
     * Prevents a second plug from releasing and restarting playback that is already running;
     * cleared on unplug.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    @Override
    public void onHeadsetPlug() {
        // A plug event is dropped when the headset is already marked as plugged, either by
        // onResume or by an earlier plug.
        if (isHeadsetPlug) {
            CitLog.d(TAG, "onHeadsetPlug: isHeadsetPlug:" + isHeadsetPlug);
            return;
        }
        isHeadsetPlug = true;
        String s = TAG;
        CitLog.d(s, "onHeadsetPlug");
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        CitLog.d(s, "maxVolume = " + maxVolume);
        // Integer division: a maximum of 15 gives a volume of 7.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);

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
        CitLog.i(s, "onHeadsetUnplug,mIsFirstPlug = " + mIsFirstPlug);
        // An unplug without a matching plug is dropped, so startRecord is not called again while
        // recording already runs.
        if (!isHeadsetPlug) {
            CitLog.d(s, "onHeadsetUnplug: isHeadsetPlug:" + isHeadsetPlug);
            return;
        }
        isHeadsetPlug = false;
        releaseTrack();
        mIsHeadsetAndStartudioTrack = false;

        if (!mIsFirstPlug) {
            mMicCheckTipTv.setText(R.string.main_mic_check_record_tip);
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
        // Readings may arrive off the UI thread, so the view updates are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Truncated for the dial: 25.9 shows as 25 but still passes, because the check
                // uses the unrounded value.
                mAudioPointV.setRealTimeValue((int) value);

                // Strictly greater than: exactly 25.0 does not pass.
                if (value > 25.0) {
                    mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
                    mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
                    mIsMicPass = true;
                }
            }
        });
    }
}
