/*
 * Copies a camera CSV from srcFilePath to targetFilePath on a worker HandlerThread and returns the
 * copy's status as the activity result. onCreate starts the thread and sends message 1001, and the
 * handler answers it by running copyData. copyData stores what FileUtil.copyFile returns in
 * mResult and calls autoTestFinish. The pass and fail buttons are disabled, so the copy's own end
 * finishes the activity.
 */
package com.miui.cit.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.FileUtil;
import com.miui.cit.view.CitBaseActivity;

public class CitCameraStabCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitCameraStabCheckActivity.class.getSimpleName();
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private TextView mTextView;
    private final String srcFilePath = "/sdcard/MIUI/Camera/aftersales.csv";
    private final String targetFilePath = "/sdcard/aftersales.csv";
    /**
     * Result code passed to setResult. It is -1 until copyData replaces it with the value
     * FileUtil.copyFile returns.
     */
    private int mResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "** in onCreate event ");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        // The handler is bound to this thread's looper, so every message it receives, and the file
        // copy with it, runs off the main thread.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, " now ,it's run in " + Thread.currentThread().getName());
                switch (msg.what) {
                    // Only code 1001 starts the copy, and any other code is just logged.
                    case 1001:
                        copyData();
                        break;

                    default:
                        Log.d(TAG, "not match any case,default");
                        break;
                }

            }
        };
        // 在工作线程中执行复制
        mHandler.sendEmptyMessage(1001);
    }

    @Override
    protected void initResources() {
        super.initResources();
        setContentView(R.layout.autotest);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.testing));        
    }

    @Override
    protected void postDelayedAutoTask() {
        // Posts the inherited mPassTask through mAutoHandler one second later.
        mAutoHandler.postDelayed(mPassTask, 1000);
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(mResult, mIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CitLog.i(TAG, "*** onDestroy() event ***");
        // quitSafely lets messages that are already due run before the looper stops. Removing the
        // rest of the queue drops anything posted for later.
        if (mHandler != null) {
            mHandlerThread.quitSafely();
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public String getClassName() {
        return CitCameraStabCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitCameraStabCheckActivity.class.getSimpleName();
    }

    /**
     * Runs on the worker thread and finishes the activity from there, using the copy's return
     * value as the result code.
     */
    private void copyData() {
        CitLog.d(TAG, "in copyData:will start copy task");
        int res = FileUtil.copyFile(srcFilePath, targetFilePath);
        mResult = res;
        CitLog.d(TAG, "in copyData:copy task end,result:" + res);
        autoTestFinish();
    }
}
