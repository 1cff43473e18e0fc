/*
 * Runs the main-mic-to-earpiece loopback check on top of the shared loopback activity. It forces
 * an audio routing setting whenever the recorder is built or the screen resumes, and clears it on
 * pause. It reports the operator's pass or fail click back to the launching activity: 1 for pass,
 * -1 for fail and 3 for timeout, each tagged with item name TEST_PHONECALL.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioSystem;
import android.os.Build;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.audio.CitAudioLoopbackActivity;
import com.miui.cit.audio.CitLoopbackRecorder;

public class AutoTestAudioLBMainMicToEarpieceActivity extends CitAudioLoopbackActivity {

	private static final String TAG = AutoTestAudioLBMainMicToEarpieceActivity.class.getSimpleName();
	/**
	 * Set only by the pass and fail handlers just before autoTestFinish reads it; the timeout path
	 * logs it but does not use it.
	 */
	private boolean mAutoTestResult = false;

	public static String getTitle(Context context) {
        return context.getString(R.string.mmi_loopback_earpiece);
    }

    /**
     * Picks the forced-use value by SDK level: from VANILLA_ICE_CREAM up it passes 17, below that
     * 16, in both cases with first argument 8. onPause resets that same first argument to
     * FORCE_NONE, so the two places must stay in step.
     */
    private void setForceUse() {
		int sdkVal = Build.VERSION.SDK_INT;
		Log.i(TAG, " " + TAG + ": sdkVal " + sdkVal);
		if (sdkVal >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			AudioSystem.setForceUse(8, 17);
		} else {
			AudioSystem.setForceUse(8, 16);
		}
	}

    @Override
    public void autoTestFinish() {
        Log.i(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_PHONECALL");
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
        intent.putExtra("itemName", "TEST_PHONECALL");
        setResult(3, intent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestAudioLBMainMicToEarpieceActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.mmi_loopback_earpiece);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.mmi_loopback_earpiece_message);
    }

    @Override
    public boolean initSoundRecorder() {

        // The routing is forced before the recorder is created so the loopback starts on the
        // forced path.
        setForceUse();

        mSoundRecorder = new CitLoopbackRecorder("main_ns", mAudioManager);
        q0.TagPrinter.of(TAG).log(Log.INFO, "init sound recorder MAIN_MIC_LB_TEST_EARPIECE: " + "main_ns");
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
    public void onPause() {
        super.onPause();
        // Clears the forced routing so it does not outlive this screen; onResume sets it again on
        // return, which is why setForceUse is called from both places.
        AudioSystem.setForceUse(8, AudioSystem.FORCE_NONE);
    }

    @Override
    public void onResume() {
        super.onResume();
		setForceUse();
        // Pass and fail buttons are shown on every resume so the operator can give a verdict after
        // listening.
        setPassFailBtnVisiblity(true);
    }
}
