/*
 * Answers the request that ReceiverCheckRunnable sends. It filters on the result action, stores
 * the message in the activity, shows it and finishes the test.
 */
package com.miui.cit.autotest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Takes the RFFE test result the com.xiaomi.mtb app broadcasts, shows it and ends the modem test. */
class MtbResultReceiver extends BroadcastReceiver {
    private final AutoTestModemHardwareActivity mActivity;

    MtbResultReceiver(AutoTestModemHardwareActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!"com.xiaomi.mtb.RFFE_TEST_RES".equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra("message");
        Log.d(AutoTestModemHardwareActivity.TAG, "RFFE test result: " + message);
        // A missing extra is stored as an empty string, so this path never leaves message null.
        mActivity.message = message == null ? "" : message;
        // The text view may be null, in which case only the stored message and the finish remain.
        if (mActivity.mTestPanelTv != null) {
            mActivity.mTestPanelTv.setText(mActivity.message);
        }
        mActivity.autoTestFinish();
    }
}
