/*
 * Running this sends one broadcast with the test action, addressed to the given component.
 */
package com.miui.cit.autotest;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

/** Asks the com.xiaomi.mtb app's receiver to run the RFFE test; its answer comes to MtbResultReceiver. */
class ReceiverCheckRunnable implements Runnable {
    private final AutoTestModemHardwareActivity mActivity;
    private final ComponentName mComponent;

    ReceiverCheckRunnable(AutoTestModemHardwareActivity activity, ComponentName component) {
        mActivity = activity;
        mComponent = component;
    }

    @Override
    public void run() {
        Intent intent = new Intent("com.xiaomi.mtb.RFFE_TEST");
        // The explicit component sends the intent only to that receiver.
        intent.setComponent(mComponent);
        Log.d(AutoTestModemHardwareActivity.TAG, "send RFFE test request to " + mComponent);
        mActivity.sendBroadcast(intent);
    }
}
