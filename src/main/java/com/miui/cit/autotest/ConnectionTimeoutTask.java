/*
 * Holds the activity weakly, so a pending timer does not keep it alive. If the activity is already
 * collected, the task does nothing.
 */
package com.miui.cit.autotest;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/** Fires when the SE service has not connected in time: wakes the waiter, which then sees no connection. */
class ConnectionTimeoutTask extends TimerTask {
    private final WeakReference<AutoTestNfcActivity> mActivityRef;

    ConnectionTimeoutTask(AutoTestNfcActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        AutoTestNfcActivity activity = mActivityRef.get();
        if (activity != null) {
            // notifyAll needs the monitor of serviceMutex, so the task takes it here.
            synchronized (activity.serviceMutex) {
                activity.serviceMutex.notifyAll();
            }
        }
    }
}
