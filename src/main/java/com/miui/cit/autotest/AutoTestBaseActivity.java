/*
 * Base for auto-test screens that do their work on a dedicated background looper. A subclass
 * implements executeWork and starts it by sending START_WORK_CMD to mWorkHandler.
 * FINISH_AUTO_TEST_CMD, or a direct call to autoTestFinish, ends the activity with the item name,
 * optional data and result code set through the setters.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Window;

import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public abstract class AutoTestBaseActivity extends CitBaseActivity {
    public static final String TAG = AutoTestBaseActivity.class.getSimpleName();
    private HandlerThread mHandlerThread;
    public  Handler mWorkHandler;

    protected static final int START_WORK_CMD = 1001;
    protected static final int FINISH_AUTO_TEST_CMD = 1002;

    protected String mItemName = null;
    private String mItemData = null;
    /**
     * Defaults to 0 unless setmItemResult is called; sent as the activity result code.
     */
    private int mItemResult = 0;

    protected abstract void executeWork();

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", mItemName);
        // The itemData extra is left out entirely when no data was set.
        if (mItemData != null) {
            intent.putExtra("itemData", mItemData);
        }
        setResult(mItemResult, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        // Both commands run on the worker thread, so executeWork may block without stalling the
        // UI, and autoTestFinish is called from that thread too. Other message codes are ignored
        // but still reported as handled.
        mWorkHandler = new Handler(mHandlerThread.getLooper(), msg -> {
            if (msg.what == START_WORK_CMD) {
                executeWork();
            } else if (msg.what == FINISH_AUTO_TEST_CMD) {
                autoTestFinish();
            }
            return true;
        });
        // Relies on mTestPanelTextView being bound by the time super.onCreate returns.
        mTestPanelTextView.setText(R.string.mmi_dismiss_prompt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker looper, drops queued messages and nulls both fields. The null check
        // makes a repeated call do nothing, and anything sending to mWorkHandler after this finds
        // it null.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread=null;
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler=null;
        }
    }

    public void setmItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setmItemResult(int mItemResult) {
        this.mItemResult = mItemResult;
    }

    public void setmTestData(String mTestData) {
        this.mItemData = mTestData;
    }
}
