/*
 * Runs the main-mic-to-speaker loopback check on the shared loopback activity with the "main_ns"
 * recorder setting. It turns the operator's pass or fail click into a result for the launching
 * activity: 1 for pass, -1 for fail and 3 for timeout, each tagged with item name TEST_MIC. Unlike
 * the earpiece variant, it forces no audio routing.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.audio.CitAudioLoopbackActivity;
import com.miui.cit.audio.CitLoopbackRecorder;

public class AutoTestAudioLBMainMicToSpeakerActivity extends CitAudioLoopbackActivity {
    private static final String TAG = AutoTestAudioLBMainMicToSpeakerActivity.class.getSimpleName();
    /**
     * Written by the pass and fail handlers right before autoTestFinish reads it; the timeout path
     * reports 3 regardless of its value.
     */
    private boolean mAutoTestResult = false;

    public static String getTitle(Context context) {
        return context.getString(R.string.mmi_loopback_speaker);
    }

	@Override
    public void autoTestFinish() {
        Log.i(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_MIC");
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        Log.i(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_MIC");
        setResult(3, intent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestAudioLBMainMicToSpeakerActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.mmi_loopback_speaker);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.mmi_self_test_loopback_speaker);
    }

    @Override
    public void initResources() {
        super.initResources();
        // initSoundRecorder hands mAudioManager to the recorder, so this lookup must have run
        // before the recorder is built.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean initSoundRecorder() {
        mSoundRecorder = new CitLoopbackRecorder("main_ns", mAudioManager);
        q0.TagPrinter.of(TAG).log(Log.INFO, "init sound recorder MAIN_MIC_LB_TEST_SPEAKER: " + "main_ns");
        return true;
    }

    @Override
    public void onFailClickListener() {
        mAutoTestResult = false;
        autoTestFinish();
    }

    @Override
    public void onPassClickListener() {
        mAutoTestResult = true;
        autoTestFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pass and fail buttons are shown on each resume so the operator can judge the loopback
        // sound and end the test.
        setPassFailBtnVisiblity(true);
    }
}
