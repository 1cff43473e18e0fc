/*
 * Runs a wired headset test that needs a plug-in, a completed record-then-playback cycle, the
 * HeadsetKeyBoardView's key checks and a later unplug before pass is enabled. Plug-in sets the
 * music volume to half of its maximum, starts recording after 0.5 s, and after 3 s releases the
 * recorder, starts the track and marks mIsPlayRecord. Key presses go to the keyboard view, and an
 * unplug after a plug-in marks mIsHeadsetOut. updateTestResult checks all the conditions and also
 * calls pass() when the launcher's run-in flag is set. onResume dispatches to the plug or unplug
 * handler by current state, and onPause cancels both pending runnables.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

public class HeadsetActivity extends BaseAudioRecordActivity implements OnHeadsetListener {

    private static final String TAG = "CitHeadsetActivity";
    private static String AUDIO_FILE_NAME = "headset_mic_test.pcm";
    /**
     * Delay from plug-in to playback, counted from the plug event. Because recording starts at 500
     * ms, about 2.5 s is recorded.
     */
    private static final int REC_TIME = 3000;

    private TextView mHeadsetPlugCheckTv;
    private TextView mHeadsetPlugTipTv;
    private HeadsetKeyBoardView mHeadsetKeyboardView;
    /**
     * Handler bound to the looper of the thread that constructs the activity. Both runnables are
     * posted and removed through it.
     */
    private Handler mAudioHandler = new Handler();

    /**
     * These three flags are set to true and never reset in this class, so they accumulate across
     * plug cycles.
     */
    private boolean mIsPlayRecord;
    private boolean mIsHeadsetIn;
    private boolean mIsHeadsetOut;
    private AudioManager mAudioManager;

    private Runnable mStartRecordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    private Runnable mAudioRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.t(TAG).i("3S is over and start playing...");
            mHeadsetPlugCheckTv.setText(R.string.headset_plug_check_tip);
            releaseRecord();
            startTrack();
            // Playback started counts as the record step done, even if the user unplugs right
            // after.
            mIsPlayRecord = true;
            updateTestResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        initAudioTrack();
        initAudioRecord();
        mHeadsetPlugTipTv = (TextView) findViewById(R.id.headset_plug_tip_tv);
        mHeadsetKeyboardView = (HeadsetKeyBoardView) findViewById(R.id.headset_keyboard_view);
        mHeadsetPlugCheckTv = (TextView) findViewById(R.id.headset_plug_check_tv);
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeadsetListenerManager.get(this).register(this);
        if (CitUtils.isPlugHeadset(this)) {
            Logger.t(TAG).i("onCreate onHeadsetPlug");
            mHeadsetKeyboardView.setVisiblity(true);
            // Resuming with a headset in restarts the whole volume, record and playback cycle.
            onHeadsetPlug();
        } else {
            Logger.t(TAG).i("onCreate onHeadsetUnplug");
            mHeadsetKeyboardView.setVisiblity(false);
            onHeadsetUnplug();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeadsetListenerManager.get(this).unregister(this);
        release();
        // Cancels pending runnables so recording or playback cannot start after release.
        mAudioHandler.removeCallbacks(mAudioRunnable);
        mAudioHandler.removeCallbacks(mStartRecordRunnable);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.headset_activity;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.test_headset);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.headset_test);
    }

    @Override
    public String getClassName() {
        return HeadsetActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.test_headset);
    }

    @Override
    protected int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    protected String getMicType() {
        return null;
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
        int maxVolume = mAudioManager.getStreamMaxVolume(getStreamType());
        Logger.t(TAG).i("maxVolume = " + maxVolume);
        // Integer division; for example, a maximum of 15 gives 7.
        mAudioManager.setStreamVolume(getStreamType(), maxVolume / 2, 0);
        // Starts recording 0.5 s after plug-in. This post is removed on unplug and on pause.
        mAudioHandler.postDelayed(mStartRecordRunnable, 500);
        mIsHeadsetIn = true;

        mHeadsetKeyboardView.setVisiblity(true);
        mHeadsetPlugCheckTv.setVisibility(View.VISIBLE);
        mHeadsetPlugCheckTv.setText(R.string.headset_record);
        // Runs independently of the 500 ms record start, so both posts must be removed together on
        // unplug or pause.
        mAudioHandler.postDelayed(mAudioRunnable, REC_TIME);
        mHeadsetKeyboardView.onHeadsetPlugIn();
        mHeadsetPlugTipTv.setText(R.string.cit_headset_plug_finish);
    }

    @Override
    public void onHeadsetUnplug() {
        Logger.t(TAG).i("onHeadsetUnplug");
        // An unplug with no earlier plug-in, such as a resume without a headset, neither stops
        // audio nor counts as the pull-out step.
        if (mIsHeadsetIn) {
            stopTrack();
            releaseRecord();
            mIsHeadsetOut = true;
        }
        // An unplug within 0.5 s or 3 s of plug-in cancels the pending record start or playback.
        mAudioHandler.removeCallbacks(mStartRecordRunnable);
        mAudioHandler.removeCallbacks(mAudioRunnable);
        mHeadsetPlugCheckTv.setVisibility(View.GONE);
        mHeadsetKeyboardView.onHeadsetPullOut();
        mHeadsetPlugTipTv.setText(R.string.cit_analog_headset_plug_hint);
        updateTestResult();
    }

    private void updateTestResult() {
        Logger.t(TAG).i("updateTestResult: mIsHeadsetIn=" + mIsHeadsetIn + ",mIsHeadsetOut="
                + mIsHeadsetOut + ",mIsPlayRecord=" + mIsPlayRecord);
        // Called after playback, after each unplug and after handled keys, so the last condition
        // met triggers pass. For example: plug in, wait 3 s, finish the keys, then unplug.
        if (mIsHeadsetIn && mIsHeadsetOut && mIsPlayRecord && mHeadsetKeyboardView.getTestStatus()) {
            mHeadsetPlugTipTv.setText(R.string.cit_headset_pull_finish_test);
            setPassButtonEnable(true);
            // In run-in mode the test passes itself without waiting for the button.
            if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
               pass();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the keyboard view handles is consumed and may complete the test.
        if (mHeadsetKeyboardView.onHeadsetKeyDown(keyCode, event)) {
            updateTestResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
