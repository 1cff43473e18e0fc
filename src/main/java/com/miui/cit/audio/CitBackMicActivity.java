/*
 * Back-microphone test screen. With no headset it records from the microphone and sends volume
 * readings to a dial; any reading above 25 marks the microphone as passed. Plugging in a headset
 * stops recording and starts playback of the track. Unplugging stops playback, and the pass button
 * is enabled only if the microphone has already passed. Recording, playback and the pass button
 * come from the audio-record base class, which reads its settings through the overrides here: mic
 * source, file name, music stream and speakerphone on.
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

public class CitBackMicActivity extends CitBaseAudioRecordActivity implements OnHeadsetListener,
                                                        CitAudioRecord.OnVolumeValueListener {
    private static final String TAG = CitBackMicActivity.class.getSimpleName();
    private AudioManager mAudioManager;
    private static String AUDIO_FILE_NAME = "back_mic_test.pcm";
    private DashboardView mAudioPointV;
    /**
     * Set to true on the UI thread by a reading above 25; no code shown here resets it.
     */
    private boolean mIsMicPass;
    private boolean mIsHeadset;
    private TextView mMicCheckTipTv;
    private TextView mMicVolumeTipTv;
    /**
     * True once playback has started after a plug. Later unplugs then show a different tip and do
     * not restart recording.
     */
    private boolean mIsFirstPlug = false;
    /**
     * Makes sure each plug starts playback only once, until the next unplug clears it.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    /**
     * Last known headset state; plug and unplug callbacks that repeat this state are dropped as
     * duplicates.
     */
    private boolean isHeadsetPlug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initAudioTrack();
        initAudioRecord();
        mMicCheckTipTv = findViewById(R.id.mic_check_tip_tv);
        mAudioPointV = findViewById(R.id.audio_pointer_v);
        // Volume readings from the recording thread arrive in onVolumeValue().
        mRecordThread.setOnVolumeListener(this);
        mMicVolumeTipTv = findViewById(R.id.mic_volueme_tip_tv);
        // Starts disabled; the only enabling path shown is an unplug after the microphone has
        // passed.
        setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return CitBackMicActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.test_back_mic);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.test_back_mic);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.test_back_mic);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_main_mic;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so headset callbacks arrive only while the
        // screen is in front.
        HeadsetListenerManager.get(this).register(this);
        mIsHeadset = CitUtils.isPlugHeadset(this);
        if (mIsHeadset) {
            Log.d(TAG, "Enter BackMic test activity, now the headset has plugged in");
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
            // Entering with a headset already plugged sets the flag, so the plug callback returns
            // early. Playback cannot start until the headset is unplugged and plugged in again.
            isHeadsetPlug = true;
        } else {
            Log.d(TAG, "Enter BackMic test activity, now the headset not plugged in, start record");
            startRecord();
            mMicCheckTipTv.setText(R.string.back_mic_check_record_tip);
            isHeadsetPlug = false;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        HeadsetListenerManager.get(this).unregister(this);
        // Everything is released on pause; onResume starts recording again only when no headset is
        // present.
        release();
    }

    @Override
    protected int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    protected String getMicType() {
        return "back_ns";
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
        // A repeated plug event is ignored.
        if (isHeadsetPlug) {
            CitLog.d(TAG, "onHeadsetPlug: isHeadsetPlug:" + isHeadsetPlug);
            return;
        }

        isHeadsetPlug = true;
        CitLog.i(TAG, "onHeadsetPlug");
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        CitLog.i(TAG, "maxVolume = " + maxVolume);
        // Sets the stream to half its maximum using integer division; for example, a maximum of 15
        // gives 7.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);

        if (!mIsHeadsetAndStartudioTrack) {
            // Recording is released before the track starts, so the microphone is not capturing
            // the playback.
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
        // Recording restarts only when no playback has happened yet; after a playback, only the
        // tip changes.
        if (!mIsFirstPlug) {
            mMicCheckTipTv.setText(R.string.back_mic_check_record_tip);
            startRecord();
        } else {
            mMicCheckTipTv.setText(R.string.firstplug_mic_check_record_tip);
        }
        // A passed microphone clears the tip and enables the pass button; otherwise the button
        // stays disabled.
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
        // The callback thread is not assumed to be the UI thread, so view updates are posted to
        // it.
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAudioPointV.setRealTimeValue((int)value);
                    // The dial gets the value truncated to an int. For example, 25.9 shows as 25
                    // but still passes, because the comparison uses the double.
                    if (value > 25) {
                        mMicVolumeTipTv.setText(R.string.mic_volume_height_tip);
                        mMicVolumeTipTv.setTextColor(getResources().getColor(R.color.green));
                        mIsMicPass = true;
                    }
                }
            });
    }
}
