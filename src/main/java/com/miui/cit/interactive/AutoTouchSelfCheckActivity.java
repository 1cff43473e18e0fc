/*
 * Automatic touch panel self-check screen: it shows a notice, lets the base class run the
 * self-test, and closes with result code 1 on pass or -1 on fail.
 */
package com.miui.cit.interactive;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.cit.CitLog;
import com.miui.cit.R;

public class AutoTouchSelfCheckActivity extends BaseTouchSelfCheckActivity {
    private static final String TAG = AutoTouchSelfCheckActivity.class.getSimpleName();
    private static final int TIME_OUT = 60 * 1000;
    private boolean mTestResult;
    private TextView mTextView;

    @Override
    protected void postDelayedAutoTask() {
        // Schedules the inherited mPassTask on mAutoHandler after TIME_OUT, which is 60 * 1000 =
        // 60,000 ms.
        mAutoHandler.postDelayed(mPassTask, TIME_OUT);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        if (mTestResult) {
            setResult(1, mIntent);
        } else {
            setResult(-1, mIntent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTouchSelfCheckActivity.class.getName();
    }


    @Override
    public String description() {
        return AutoTouchSelfCheckActivity.class.getName();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.autotest);
        // Keeps the screen on during the self-test, which lasts at least 12.5 s even when every
        // phase passes on its first try.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.touch_auto));
    }

    @Override
    protected void execFinish(boolean testResult) {
        // The base class calls this on the UI thread. The result is stored first because
        // autoTestFinish reads it from the field.
        mTestResult = testResult;
        CitLog.i(TAG, TAG + " ececute finish result:" + testResult);
        autoTestFinish();
    }

}
