/*
 * Main-microphone to earpiece loopback test that can also run as an automatic step, when launched
 * with the extra auto_test_flag set to "true". In that mode it builds its own summary and panel,
 * skips the base initialisation, and ends itself with a result code after a button press or a
 * 30-second timeout. While resumed it applies audio force-use (8, 16) and resets it to (8, 0) on
 * pause.
 */
package com.miui.cit.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class CitAudioLBMainMicToEarpieceActivity extends CitAudioLoopbackActivity implements Automatic{

    private static final String TAG = CitAudioLBMainMicToEarpieceActivity.class.getSimpleName();

    private AudioManager mAudioManager;
    private static final String AUTO_TEST_FLAG = "auto_test_flag";

    /**
     * Set when pass or fail is pressed in auto mode; while it stays false, autoTestFinish reports
     * 3.
     */
    public boolean isPressed = false;
    private boolean testResult = false;

    private ViewStub mTestPanelStub;
    protected TextView mTestPanelTextView;
    private TextView mSummaryTextView;

    @Override
    public String getClassName() {
        return CitAudioLBMainMicToEarpieceActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_audio_lb_mainmic_to_earpiece_title);
    }

    public static String getTitle(Context ctx) {
        return ctx.getString(R.string.cit_audio_lb_mainmic_to_earpiece_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_audio_lb_summary_mainmic_to_earpiece);
    }

    @Override
    protected void initResources() {
        // Only the exact string "true" enables auto mode; a missing extra or any other value
        // leaves mIsAutoTest unchanged.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            String autotestFlag = intentExtras.getString(AUTO_TEST_FLAG);
            if (autotestFlag != null && autotestFlag.equals("true")) {
                mIsAutoTest = true;
            }
        }

        // In manual mode the base class sets up the layout and this method returns; the auto path
        // below replaces that setup.
        if (!mIsAutoTest) {
            super.initResources();
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            return;
        }

        // The panel is inflated into the stub only for the default layout, and the TextView handle
        // is kept only when the sub-layout is the default panel.
        if (getContentView() == R.layout.cit_default_layout) {
            mSummaryTextView = (TextView)findViewById(R.id.cit_summary);
            mTestPanelStub = (ViewStub)findViewById(R.id.cit_test_panel_stub);
            mTestPanelStub.setLayoutResource(getSubContentView());
            if (getSubContentView() == R.layout.cit_default_panel) {
                mTestPanelTextView = (TextView)mTestPanelStub.inflate();
            } else {
                mTestPanelTextView = null;
                mTestPanelStub.inflate();
            }
            if (getSummary(this) != null) {
                mSummaryTextView.setText(getSummary(this) + "\n");
            }
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void postDelayedAutoTask() {
        // After 30 seconds the test ends on its own; if no button was pressed by then, the result
        // is 3.
        mAutoHandler.postDelayed(mPassTask, 30 * 1000);
    }

    protected Runnable mPassTask = new Runnable() {
        @Override
        public void run() {
            autoTestFinish();
        }
    };

    @Override
    public void onPassClickListener() {
        // Outside auto mode, the base's pass and fail handling records the verdict.
        if (mIsAutoTest) {
            isPressed = true;
            testResult = true;
            autoTestFinish();
        } else {
            super.onPassClickListener();
        }
    }

    @Override
    public void onFailClickListener() {
        if (mIsAutoTest) {
            isPressed = true;
            testResult = false;
            autoTestFinish();
        } else {
            super.onFailClickListener();
        }
    }

    @Override
    protected void autoTestFinish() {
        // Result codes: 1 when pass was pressed, -1 when fail was pressed, and 3 when neither was
        // pressed before finishing.
        Intent intent = new Intent();
        if (isPressed) {
            setResult(testResult ? 1 : -1, intent);
        } else {
            setResult(3, intent);
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Undoes the force-use from onResume before the base pause runs, so the setting does not
        // outlast the visible test.
        AudioSystem.setForceUse(8, 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AudioSystem.setForceUse(8, 16);
        super.onResume();
    }

    @Override
    protected boolean initSoundRecorder() {
        // Set here as well as in onResume, so the setting is in effect when the recorder is
        // created.
        AudioSystem.setForceUse(8, 16);

        mSoundRecorder = new SoundRecorder(MediaRecorder.AudioSource.MIC, "main_ns",
                AudioManager.STREAM_MUSIC);

        Logger.t(TAG).i("init sound recorder MAIN_MIC_LB_TEST_EARPIECE: main_ns");
        return true;
    }
}
