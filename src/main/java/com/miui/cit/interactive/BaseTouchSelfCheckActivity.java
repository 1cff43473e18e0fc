/*
 * Runs a touch panel self-test in three phases, short, open and then i2c, by writing a mode to
 * /proc/tp_selftest and reading back a numeric result. initResources starts a background
 * HandlerThread and posts the check after 500 ms. Each phase sleeps on that thread while the
 * driver works, retries on 0 up to three times, and fails on any value other than 2. Whatever the
 * outcome, execDestroyOnMainThread stops the thread on the UI thread and hands the result to
 * execFinish, which subclasses override.
 */
package com.miui.cit.interactive;

import android.os.Handler;
import android.os.HandlerThread;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class BaseTouchSelfCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = BaseTouchSelfCheckActivity.class.getSimpleName();
    private static final boolean USE_MIUI_WRITE_INTERFACE = false;
    private static final String TOUCH_PANEL_DIAG_HANDLE = "/proc/tp_selftest";
    private static final String TOUCH_PANEL_CHECK_SHORT = "short";
    private static final String TOUCH_PANEL_CHECK_OPEN = "open";
    private static final String TOUCH_PANEL_CHECK_I2C = "i2c";
    private static final int CHECK_TASK_DELAY_TIME = 500;
    /**
     * The wait between writing a mode and reading its result. With the 500 ms start delay, a run
     * in which every phase passes at once takes 0.5 + 6 + 4 + 2 = 12.5 s.
     */
    private static final int SLEEP_TIME_SHORT = 6 * 1000;
    private static final int SLEEP_TIME_OPEN = 4 * 1000;
    private static final int SLEEP_TIME_I2C = 2 * 1000;
    // a result of 0 means the check should be retried
    private static final int TOUCH_PANEL_RETRY = 0;

    /**
     * Any value other than TOUCH_PANEL_RETRY and TOUCH_PANEL_PASS fails the whole check at once,
     * including 1 and the -1 that readTestResult returns.
     */
    private static final int TOUCH_PANEL_FAIL = 1;
    private static final int TOUCH_PANEL_PASS = 2;
    private Handler mAsyncHandler;
    private boolean mTestResult = false;
    private HandlerThread mHandlerThread;

    @Override
    protected void initResources() {
        super.initResources();
        initView();
        mHandlerThread = new HandlerThread("TOUCH_SELF_CHECK");
        mHandlerThread.start();
        mAsyncHandler = new Handler(mHandlerThread.getLooper());
        // The check runs on the worker looper, so its Thread.sleep calls never block the UI
        // thread.
        mAsyncHandler.postDelayed(checkTouchPanelStatus, CHECK_TASK_DELAY_TIME);
    }

    /**
     * Hook where subclasses set their layout; initResources calls it before the worker thread
     * starts.
     */
    protected void initView() {
    }

    /**
     * read touch panel diag result;
     */
    private int readTestResult() {
        // Reads only the first line and parses it as an int. A missing file, an empty file or
        // non-numeric text all give -1, which the caller treats as a failure.
        BufferedReader reader = null;
        int result = -1;
        try {
            reader = new BufferedReader(new FileReader(TOUCH_PANEL_DIAG_HANDLE), 256);
            String readString = null;
            readString = reader.readLine();
            CitLog.e(TAG, "result = " + readString);
            if (readString != null) {
                result = Integer.parseInt(readString);
            }
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Wraps CheckTouchPanel so that it can be posted to mAsyncHandler.
     */
    private Runnable checkTouchPanelStatus = new Runnable() {
        @Override
        public void run() {
            CheckTouchPanel();
        }
    };

    //touchpanel check , if error exit;
    private void CheckTouchPanel() {
        // Each phase gets up to three tries: results 0, 0, 2 pass on the third try, while 0, 0, 0
        // fail the check. A failure returns at once, so later phases are skipped, and mTestResult
        // becomes true only after all three phases pass.
        int result = -1;
        int trycount = 3;
        //check short;
        while (trycount > 0) {
            try {
                pulseSelfTest(TOUCH_PANEL_CHECK_SHORT);
                Thread.sleep(SLEEP_TIME_SHORT);
                result = readTestResult();
                if (result == TOUCH_PANEL_PASS) {
                    CitLog.i(TAG, "check short touch panel pass!");
                    break;
                } else if (result == TOUCH_PANEL_RETRY) {
                    trycount--;
                    if (trycount == 0) {
                        mTestResult = false;
                        CitLog.i(TAG, "check short touch panel fail!");
                        execDestroyOnMainThread();
                        return;
                    } else {
                        CitLog.i(TAG, "retry check short touch panel!");
                        continue;
                    }
                } else {
                    mTestResult = false;
                    CitLog.i(TAG, "check short touch panel fail!");
                    execDestroyOnMainThread();
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                CitLog.e(TAG, "check short InterruptedException", e);
                // An interrupted sleep repeats the same mode without using up a try.
                continue;
            }
        }

        //check open;
        trycount = 3;
        while (trycount > 0) {
            try {
                pulseSelfTest(TOUCH_PANEL_CHECK_OPEN);
                Thread.sleep(SLEEP_TIME_OPEN);
                result = readTestResult();
                if (result == TOUCH_PANEL_PASS) {
                    CitLog.i(TAG, "check open touch panel pass!");
                    break;
                } else if (result == TOUCH_PANEL_RETRY) {
                    trycount--;
                    if (trycount == 0) {
                        mTestResult = false;
                        CitLog.i(TAG, "check open touch panel fail!");
                        execDestroyOnMainThread();
                        return;
                    } else {
                        CitLog.i(TAG, "retry check open touch panel!");
                        continue;
                    }
                } else {
                    mTestResult = false;
                    CitLog.i(TAG, "check open touch panel fail!");
                    execDestroyOnMainThread();
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                CitLog.i(TAG, "check open InterruptedException", e);
                continue;
            }
        }

        //check i2c;
        trycount = 3;
        while (trycount > 0) {
            try {
                pulseSelfTest(TOUCH_PANEL_CHECK_I2C);
                Thread.sleep(SLEEP_TIME_I2C);
                result = readTestResult();
                if (result == TOUCH_PANEL_PASS) {
                    CitLog.i(TAG, "check i2c touch panel pass!");
                    break;
                } else if (result == TOUCH_PANEL_RETRY) {
                    trycount--;
                    if (trycount == 0) {
                        mTestResult = false;
                        CitLog.i(TAG, "check i2c touch panel fail!");
                        execDestroyOnMainThread();
                        return;
                    } else {
                        CitLog.i(TAG, "retry check i2c touch panel!");
                        continue;
                    }
                } else {
                    mTestResult = false;
                    CitLog.i(TAG, "check i2c touch panel fail!");
                    execDestroyOnMainThread();
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                CitLog.i(TAG, "check i2c InterruptedException", e);
                continue;
            }
        }
        // Reached only through the three pass breaks, since every other exit from the loops
        // returns.
        mTestResult = true;
        execDestroyOnMainThread();
    }

    private void execDestroyOnMainThread() {
        // Runs on the UI thread so that execFinish can touch views. Removing pending callbacks and
        // quitting the looper stop the worker before the result is delivered.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAsyncHandler.removeCallbacksAndMessages(null);
                // Null check because onDestroy may already have quit and cleared the thread.
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
                execFinish(mTestResult);
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to report the result.
     */
    protected void execFinish(boolean testResult) {
    }

    /**
     * touchpanel alg test use short  open i2c
     */
    private void pulseSelfTest(String mode) {
        // Writing the mode name to the proc node starts that phase's self-test; readTestResult
        // reads the outcome after the sleep.
        CitLog.e("BaseTouchSelfCheckActivity writeSysValue ", "item = " + mode);
        CitUtils.writeSysValue(TOUCH_PANEL_DIAG_HANDLE, mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits the worker if the test has not finished, so no further queued check runs; a check
        // that is already sleeping keeps running on its thread.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }
}
