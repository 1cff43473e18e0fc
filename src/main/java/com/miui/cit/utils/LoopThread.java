/*
 * Runs a Runnable repeatedly on one dedicated HandlerThread, waiting a set interval after each run
 * and optionally stopping once a time limit passes. mStatus moves between RUNNING, STOPPED and
 * EXITED: init leaves it STOPPED, loop makes it RUNNING, stop pauses it, and exit quits the
 * thread. A later loop call after exit starts a new thread. mLock keeps a run of the target from
 * overlapping loop setup or exit.
 */
package com.miui.cit.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

public class LoopThread {
    private static final String TAG = "LoopThread";
    private static final int RUNNING = 0;
    private static final int STOPPED = 1;
    private static final int EXITED = 2;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Delay in milliseconds between the end of one run and the next start, so the real period is
     * the run time plus this value.
     */
    private volatile long mInternal;
    private volatile long mDuration;
    /**
     * Absolute SystemClock.elapsedRealtime value after which the loop stops, or -1 for no limit.
     */
    private volatile long mDeadLine;
    private final Object mLock;
    private String mName;
    private volatile int mStatus;
    private Runnable mTargetRunnable;
    private Runnable mLoopRunnable;

    public LoopThread(String name) {
        mName = name;
        mLock = new Object();

        init();
    }

    public void loop(Runnable runnable, long internal) {
        loop(runnable, internal, -1);
    }

    public void loop(Runnable runnable, long internal, long duration) {
        if (mStatus == EXITED) {
            CitLog.e(TAG, "the handler thread name : " + mName + " is already exited, init again!");
            init();
        }

        synchronized (mLock) {
            // Drops any pending step of an earlier loop, so only one chain of reposts stays alive.
            mHandler.removeCallbacksAndMessages(null);
            mInternal = internal;
            mDuration = duration;
            mTargetRunnable = runnable;
            // A duration of 5000 set at elapsedRealtime 100000 gives a deadline of 105000.
            mDeadLine = mDuration == -1 ? -1 : (SystemClock.elapsedRealtime() + mDuration);
            mLoopRunnable = () -> {
                if (mStatus != RUNNING) {
                    return;
                }
                // The deadline is checked only before a run, so a run may start just before it and
                // finish after it.
                if (mDeadLine != -1 && mDeadLine <= SystemClock.elapsedRealtime()) {
                    stop();
                } else {
                    synchronized (mLock) {
                        // Checked again under the lock because stop or exit may have run while
                        // this step waited.
                        if (mStatus != RUNNING) {
                            return;
                        }
                        mTargetRunnable.run();
                        if (mStatus == RUNNING) {
                            mHandler.postDelayed(mLoopRunnable, mInternal);
                        }
                    }
                }
            };
            mStatus = RUNNING;
            mHandler.post(mLoopRunnable);
        }
    }

    public void updateInternal(long internal) {
        if (mStatus != RUNNING) {
            return;
        }
        mInternal = internal;
    }

    public void updateDuration(long duration) {
        if (mStatus != RUNNING) {
            return;
        }
        mDuration = duration;
        mDeadLine = mDuration == -1 ? -1 : (SystemClock.elapsedRealtime() + mDuration);
    }

    /**
     * Does not take mLock, so a run in progress finishes; the new status then keeps it from
     * reposting.
     */
    public void stop() {
        if (mStatus != RUNNING) {
            return;
        }
        CitLog.d(TAG, "handler Thread name : " + mName + " success to pause");
        mHandler.removeCallbacksAndMessages(null);
        mStatus = STOPPED;
    }

    public void exit() {
        if (mStatus == EXITED) {
            return;
        }
        synchronized (mLock) {
            if (mStatus == EXITED) {
                return;
            }
            CitLog.d(TAG, "handler Thread name : " + mName + " success to exit");
            mHandler.removeCallbacksAndMessages(null);
            mTargetRunnable = null;
            mLoopRunnable = null;
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandler = null;
            mStatus = EXITED;
        }
    }

    private void init() {
        mHandlerThread = new HandlerThread(mName);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mStatus = STOPPED;
    }
}
