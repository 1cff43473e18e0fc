/*
 * Fast-check variant of the automatic touch panel self-check. It uses the same screen and the same
 * 60-second mPassTask timer, but reports the outcome through the inherited pass() and fail()
 * instead of setting a result code and finishing.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.cit.CitLog;
import com.miui.cit.R;

public class AutoTouchSelfFastCheckActivity extends BaseTouchSelfCheckActivity {
    private static final String TAG = AutoTouchSelfFastCheckActivity.class.getSimpleName();

    private static final int TIME_OUT = 60 * 1000;
    private boolean mTestResult;
    private TextView mTextView;

    @Override
    protected void postDelayedAutoTask() {
        // Posts the inherited mPassTask to mAutoHandler to run after 60,000 ms.
        mAutoHandler.postDelayed(mPassTask, TIME_OUT);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        if (mTestResult) {
            CitLog.i(TAG, "test pass");
            pass();
        } else {
            CitLog.i(TAG, "test fail");
            fail();
        }
    }

    @Override
    public String getClassName() {
        return AutoTouchSelfFastCheckActivity.class.getName();
    }


    @Override
    public String description() {
        return AutoTouchSelfFastCheckActivity.class.getName();
    }

    /**
     * Static, so it needs only a Context and no activity instance.
     */
    static public String getTitle(Context context) {
        return context.getString(R.string.cit_fast_screen_touch_check_title);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.autotest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.touch_auto));
    }

    @Override
    protected void execFinish(boolean testResult) {
        // Stored before autoTestFinish runs, because it branches on this field. The base class
        // calls this on the UI thread after its worker thread has been told to quit.
        mTestResult = testResult;
        CitLog.i(TAG, TAG + " ececute finish result:" + testResult);
        autoTestFinish();
    }

}
