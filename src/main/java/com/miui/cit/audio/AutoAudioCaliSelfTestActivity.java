/*
 * Runs the audio calibration automatically as soon as the screen is set up, then reports pass or
 * fail to the caller through the activity result and finishes. initResources shows the summary,
 * keeps the screen on and starts the calibration. calibrationFinish judges the data the
 * calibration returns, while autoTestFinish reports whatever result has been reached so far.
 */
package com.miui.cit.audio;

import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.cit.R;
import com.orhanobut.logger.Logger;

public class AutoAudioCaliSelfTestActivity extends CitAudioCaliSelfTestActivity {

    private static final String TAG = AutoAudioCaliSelfTestActivity.class.getSimpleName();

    /**
     * auto test result
     */
    private static final String FAIL_KEYWORD = "fail";
    private static final int RES_SUCES = 1;
    private static final int RES_FAIL = -1;
    private static final long AUTO_TEST_TIME_OUT = 30 * 1000L;

    /**
     * UI
     **/
    private TextView mTextView;
    private boolean mTestResult = false;

    @Override
    protected void initResources() {
        super.initResources();
        setContentView(R.layout.autotest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.cit_audio_cali_summary));
        executeCalibration();
    }

    /**
     * Schedules mPassTask to run 30 seconds after the auto task is requested.
     */
    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mPassTask, AUTO_TEST_TIME_OUT);
    }

    /**
     * The result code is 1 when calibration passed and -1 otherwise, including when autoTestFinish
     * runs before any passing calibration.
     */
    protected void destroyCalibration() {
        Intent intent = new Intent();
        if (mTestResult) {
            setResult(RES_SUCES, intent);
        } else {
            setResult(RES_FAIL, intent);
        }
        finish();
    }

    @Override
    protected void autoTestFinish() {
        destroyCalibration();
    }

    /**
     * Passes only when calidata is non-empty and does not contain the lowercase text "fail". A
     * null calidata throws on toString before any result is set.
     */
    protected void calibrationFinish(String calidata) {
        if (!TextUtils.isEmpty(calidata.toString())
                && !calidata.toString().contains(FAIL_KEYWORD)) {
            mTestResult = true;
            Logger.t(TAG).i("calibration sucess!");
        } else {
            Logger.t(TAG).i("calibration fail!");
        }
        destroyCalibration();
    }

    @Override
    public String getClassName() {
        return AutoAudioCaliSelfTestActivity.class.getSimpleName();
    }

}
