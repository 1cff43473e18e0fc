/*
 * Runs a front microphone test. With no headset, it records from MIC and shows each live level on
 * a dashboard, and the mic counts as passed once a reading exceeds 25. Plugging a headset releases
 * the recorder, starts the audio track, and enables pass if the mic has already passed. Unplugging
 * releases the track, restarts recording and disables pass. The headset listener is registered in
 * onResume and unregistered in onPause, which also releases the audio resources.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

public class FrontMicActivity extends BaseAudioRecordActivity implements OnHeadsetListener, CitAudioRecord.OnVolumeValueListener {

    private static final String TAG = FrontMicActivity.class.getSimpleName();
    /**
     * Returned by getRecordFileName for the base class's record file.
     */
    private static String AUDIO_FILE_NAME = "fron_mic_test.pcm";
    private TextView mMicCheckTipTv;
    private DashboardView mAudioPointV;
    private TextView mMicVolumeTipTv;
    private boolean mIsHeadset;
    /**
     * Becomes true in onVolumeValue and is never cleared here, so after one loud enough reading
     * every later plug-in enables pass.
     */
    private boolean mIsMicPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAudioTrack();
        initAudioRecord();
        mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
        mAudioPointV = (DashboardView) findViewById(R.id.audio_pointer_v);
        mRecordThread.setOnVolumeListener(this);
        mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volueme_tip_tv);
        // Pass is enabled only from onHeadsetPlug, after the mic has passed.
        setPassButtonEnable(false);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.activity_main_mic;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.test_front_mic);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.test_front_mic);
    }

    @Override
    public String getClassName() {
        return FrontMicActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.test_front_mic);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeadsetListenerManager.get(this).register(this);
        // When a headset is present at resume, recording is not started. The user must unplug it,
        // and onHeadsetUnplug then starts recording.
        mIsHeadset = CitUtils.isPlugHeadset(this);
        if (mIsHeadset) {
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
        } else {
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
        return AudioTrack.MODE_STATIC;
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
        Logger.t(TAG).i("onHeadsetPlug");
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);
        // The recorder is released before the track starts, so recording and playback do not
        // overlap.
        releaseRecord();
        startTrack();
        if (mIsMicPass) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public void onHeadsetUnplug() {
        Logger.t(TAG).i("onHeadsetUnplug");
        mMicCheckTipTv.setText(R.string.front_mic_check_record_tip);
        releaseTrack();
        startRecord();
        setPassButtonEnable(false);
    }

    @Override
    public void onVolumeValue(double value) {
        // Moves to the UI thread because the views may only be touched there, and this callback
        // comes from the listener set on the record thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast only affects the dial. A value of 25.9 shows as 25 but still passes,
                // because the check below uses the double.
                mAudioPointV.setRealTimeValue((int) value);
                // The comparison is strict: 25.0 does not pass and 25.1 does.
                if (value > 25) {
                    mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
                    mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
                    mIsMicPass = true;
                }
            }
        });
    }
}
