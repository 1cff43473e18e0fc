/*
 * Runs a headset plug test with a manual mode and an auto mode. In manual mode, pass is enabled
 * when a plug-in follows an unplugged state. mOnPullOut starts true, so the first plug-in counts.
 * In auto mode, the buttons are hidden, each plug or pull event records mTestResult and posts the
 * parent's mPassTask after 500 ms, and autoTestFinish reports result code 1 when mTestResult is
 * true and -1 otherwise. onCreate reads isWiredHeadsetOn so that a headset already present at
 * launch counts in auto mode.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitHeadsetPlugDetectActivity extends CitHeadSetCheckActivity implements Automatic {
    private boolean mOnPullOut;
    private boolean mTestResult = false;
    AudioManager am;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        if (mIsAutoTest) {
            setFailButtonEnable(false);
            setPassFailBtnVisiblity(false);
        }
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
        mOnPullOut = true;
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mTestResult = am.isWiredHeadsetOn();
        // In auto test, report right away if a headset is already plugged in
        if (mIsAutoTest && mTestResult) {
            // Removes any pending copy so this 500 ms post replaces it rather than adding a
            // second.
            mAutoHandler.removeCallbacks(mPassTask);
            mAutoHandler.postDelayed(mPassTask, 500);
        }
    }
    @Override
    protected void postDelayedAutoTask() {
        // Posts mPassTask after 30000 ms. If no plug event arrives, the result is reported with
        // whatever mTestResult holds at that point.
        mAutoHandler.postDelayed(mPassTask, 30000);
    }
    @Override
    protected void autoTestFinish() {
        Intent data = new Intent();
        if (mTestResult) {
            setResult(1, data);
        } else {
            setResult(-1, data);
        }
        finish();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_headset_plug_detect_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_headset_plug_detect_summary);
    }

    @Override
    public String getClassName() {
        return CitHeadsetPlugDetectActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_headset_plug_detect_title);
    }

    @Override
    protected void onHeadSetPlugIn() {
        // Pass is enabled only when the headset arrives after having been out, and never in auto
        // mode, where the buttons are hidden.
        if (mOnPullOut && !mIsAutoTest)
            setPassButtonEnable(true);
        mOnPullOut = false;
        mTestPanelTextView.setText(R.string.cit_headset_plug_finish);
        if (mIsAutoTest) {
            mTestResult = true;
            mAutoHandler.postDelayed(mPassTask, 500);
        }
    }

    @Override
    protected void onHeadSetPullOut() {
        mOnPullOut = true;
        mTestPanelTextView.setText(R.string.cit_headset_plug_hint);
        if (mIsAutoTest) {
            // A pull-out in auto mode overwrites an earlier success, so the reported result
            // reflects the last event.
            mTestResult = false;
            mAutoHandler.postDelayed(mPassTask, 500);
        }
        setPassButtonEnable(false);
    }
}
