/*
 * Adapts a Handler to Executor, so submitted callbacks run on that handler's thread in the order
 * they were posted.
 */
package com.miui.cit.camera;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs the camera session callbacks on the given handler. */
class HandlerExecutor implements Executor {
    private final Handler mHandler;

    HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        // post returns false once the looper is quitting, and the task is then rejected rather
        // than silently dropped.
        if (!mHandler.post(command)) {
            throw new java.util.concurrent.RejectedExecutionException(mHandler + " is shutting down");
        }
    }
}
