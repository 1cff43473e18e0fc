/*
 * Runs the main microphone check. With no headset it records from the MIC source and shows each
 * volume reading on a dial, and any reading above 25 marks the microphone as passing. Plugging a
 * headset swaps recording for playback at half stream volume, and unplugging stops playback and
 * reports the verdict. The flags below are shared by onResume and the headset and volume
 * callbacks, so the intended order is record, plug, unplug.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

public class MainMicActivity extends BaseAudioRecordActivity implements OnHeadsetListener,
        CitAudioRecord.OnVolumeValueListener {
    private static final String TAG = "CitMainMicActivity";
    private DashboardView mAudioPointV;
    private TextView mMicCheckTipTv;
    private TextView mMicVolumeTipTv;
    /**
     * Set true by the first reading above 25 and never cleared in this class, so later quiet
     * readings cannot undo a pass.
     */
    private boolean mIsMicPass;
    /**
     * Set on the first plug and never reset here, so after any playback an unplug reports the
     * verdict instead of recording again.
     */
    private boolean mIsFirstPlug = false;
    /**
     * Keeps repeated plug events from starting playback twice; cleared on each unplug.
     */
    private boolean mIsHeadsetAndStartudioTrack = false;
    private boolean mIsHeadset;
    private static String AUDIO_FILE_NAME = "main_mic_test.pcm";

    /**
     * for headset check.
     */
    private AudioManager mAudioManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Both audio objects are prepared before mRecordThread is used below, and it must be
        // non-null by then.
        initAudioTrack();
        initAudioRecord();
        mMicCheckTipTv = (TextView) findViewById(R.id.mic_check_tip_tv);
        mAudioPointV = (DashboardView) findViewById(R.id.audio_pointer_v);
        mRecordThread.setOnVolumeListener(this);
        mMicVolumeTipTv = (TextView) findViewById(R.id.mic_volueme_tip_tv);
        setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return MainMicActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.test_main_mic);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.test_main_mic);
    }
    @Override
    protected String getSummary(Context context) {
            return getString(R.string.test_main_mic);
    }
    @Override
    protected int getSubContentView() {
        return R.layout.activity_main_mic;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeadsetListenerManager.get(this).register(this);
        // The assignment stores the headset state and picks the branch. With a headset in, nothing
        // records until the unplug callback starts recording.
        if(mIsHeadset = CitUtils.isPlugHeadset(this)){
            Log.d(TAG, "Enter MainMic test activity, now the headset has plugged in");
            mMicCheckTipTv.setText(R.string.mic_check_rm_headset_tip);
        }else{
            Log.d(TAG, "Enter MainMic test activity, now the headset not plugged in, start record");
            startRecord();
            mMicCheckTipTv.setText(R.string.main_mic_check_record_tip);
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
     * This method will be called when the HeadsetListenerManager receive the broadcast from the system that headset is plugged.
     * Sets the volume to half, updates the UI and switches from recording to playing back the recorded audio.
     */
    @Override
    public void onHeadsetPlug() {
        Logger.t(TAG).i("onHeadsetPlug");
        // Integer division halves the maximum, e.g. 15 gives 7. Flag 0 sets the volume without
        // showing the system volume UI.
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        Logger.t(TAG).i("maxVolume = "+maxVolume);
        mAudioManager.setStreamVolume(getStreamType(), (maxVolume/2), 0);
        mMicCheckTipTv.setText(R.string.headset_plug_check_tip);
        // A repeated plug event still resets the volume above but skips this swap.
        if(!mIsHeadsetAndStartudioTrack){
            releaseRecord();
            startTrack();
            mIsFirstPlug = true;
      		mIsHeadsetAndStartudioTrack = true;
        }

    }

    /**
     * This method will be called when the HeadsetListenerManager receive the broadcast from the system that headset is removed,
     * stops the playback, resets the UI and reports the result
     */
    @Override
    public void onHeadsetUnplug() {
        CitLog.i(TAG, "onHeadsetUnplug");

        Log.d(TAG, "mIsFirstPlug = "+mIsFirstPlug);

        releaseTrack();
        mIsHeadsetAndStartudioTrack = false;
        if(!mIsFirstPlug){
            mMicCheckTipTv.setText(R.string.main_mic_check_record_tip);
            // No playback has happened yet, so recording resumes. This is the path taken after
            // entering with a headset in.
            startRecord();
        }else{
            mMicCheckTipTv.setText(R.string.firstplug_mic_check_record_tip);
        }

        // Check if the sound effect is normal
        if (mIsMicPass) {
            // A pass blanks the tip set just above. pass() runs only when
            // CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest is set; otherwise only the
            // pass button is enabled.
            mMicCheckTipTv.setText("");
            if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                pass();
            }
            setPassButtonEnable(true);
        } else { // The sound is too low
            // A low result counts as a failure only after playback. An unplug before any plug just
            // keeps the button disabled.
            if (mIsFirstPlug && CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                fail();
            }
            setPassButtonEnable(false);
        }
    }

    @Override
    public void onVolumeValue(double value) {
        Logger.t(TAG).i("onVolumeValue: value="+value);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dial gets the truncated value while the check uses the double, e.g. 25.4
                // shows as 25 yet passes.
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
