/*
 * Main-microphone to speaker loopback test with the same automatic mode as the earpiece variant.
 * When the auto_test_flag extra is "true", it builds its own summary and panel, then finishes with
 * a result code after a button press or 30 seconds. Recording uses the "main_ns" setting on the
 * music stream, and no audio force-use is changed.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitAudioLBMainMicToSpeakerActivity extends CitAudioLoopbackActivity implements Automatic {

    private static final String TAG = CitAudioLBMainMicToSpeakerActivity.class.getSimpleName();
    private static final String AUTO_TEST_FLAG = "auto_test_flag";

    private TextView mSummaryTextView;
    private ViewStub mTestPanelStub;
    protected TextView mTestPanelTextView;
    private boolean testResult = false;
    /**
     * Becomes true when pass or fail is pressed in auto mode; while it is false, autoTestFinish
     * reports 3.
     */
    private boolean isChecked = false;

    @Override
    public String getClassName() {
        return CitAudioLBMainMicToSpeakerActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.mic1_spk_loop);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.mic1_spk_loop);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.speak_from_mic);
    }

    @Override
    protected void initResources() {
        // Assigned before the mode check, so both the manual and auto paths have the audio
        // service; the field is inherited, not declared here.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            String autotestFlag = intentExtras.getString(AUTO_TEST_FLAG);
            if (autotestFlag != null && autotestFlag.equals("true")) {
                // Only the exact string "true" switches on auto mode; a missing extra or any other
                // value keeps the current mode.
                mIsAutoTest = true;
            }
        }
        // Manual mode leaves layout setup to the base class; auto mode inflates the summary and
        // the panel stub itself below.
        if(!mIsAutoTest){
            super.initResources();
            return;
        }
        if(getContentView() == R.layout.cit_default_layout){
            mSummaryTextView = (TextView) findViewById(R.id.cit_summary);
            mTestPanelStub = (ViewStub) findViewById(R.id.cit_test_panel_stub);
            mTestPanelStub.setLayoutResource(getSubContentView());
            if (getSubContentView() == R.layout.cit_default_panel) {
                mTestPanelTextView = (TextView) mTestPanelStub.inflate();
            } else {
                mTestPanelTextView = null;
                mTestPanelStub.inflate();
            }
            if (getSummary(this) != null) {
                mSummaryTextView.setText(getSummary(this) + "\n");
            }
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // The timeout finishes the test after 30 seconds; with no button pressed, the result is 3.
        mAutoHandler.postDelayed(mPassTask, 30 * 1000);
    }

    @Override
    public void onPassClickListener() {
        if(mIsAutoTest){
            testResult = true;
            isChecked = true;
            autoTestFinish();
        }else{
            super.onPassClickListener();
        }
    }

    @Override
    public void onFailClickListener() {
        if(mIsAutoTest){
            testResult = false;
            isChecked = true;
            autoTestFinish();
        }else{
            super.onFailClickListener();
        }
    }

    @Override
    protected void autoTestFinish() {
        // Result codes: 1 after pass, -1 after fail, and 3 when no button was pressed.
        Intent intent = new Intent();
        if (isChecked) {
            setResult(testResult ? 1 : -1, intent);
        } else {
            setResult(3, intent);
        }
        finish();
    }

    @Override
    protected boolean initSoundRecorder() {
        // Always reports success, with no check that the main microphone exists.
        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, "main_ns",
                AudioManager.STREAM_MUSIC);
        Logger.t(TAG).i("init sound recorder MAIN_MIC_LB_TEST_SPEAKER: main_ns");
        return true;
    }
}
