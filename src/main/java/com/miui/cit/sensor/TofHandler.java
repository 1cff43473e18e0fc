/*
 * Polls the camera TOF reading on the looper it is given. Each MSG_CHECK_TOF reads the value on
 * that thread and pushes the text and pass-button change to the UI thread. It posts itself again
 * every 500 ms until a positive reading is seen.
 */
package com.miui.cit.sensor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker handler of CitCameraTOFCheckActivity: message 1001 reads the camera's TOF value, shows
 * it, and enables pass once it is above 0; otherwise it checks again after 500 ms.
 */
class TofHandler extends Handler {
    private static final int MSG_CHECK_TOF = 1001;
    private final CitCameraTOFCheckActivity mActivity;
    private final int mKind;

    TofHandler(CitCameraTOFCheckActivity activity, Looper looper, int kind) {
        super(looper);
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_CHECK_TOF) {
            return;
        }
        final Integer tof = mActivity.getCameraTOF();
        // A null reading, zero and negative values all count as failing and keep the loop going.
        final boolean passed = tof != null && tof > 0;
        mActivity.runOnUiThread(() -> {
            if (mActivity.textView != null) {
                // A null reading shows a dash.
                mActivity.textView.setText("TOF: " + (tof == null ? "-" : tof));
            }
            if (passed && mActivity.passFailButtonView != null) {
                mActivity.passFailButtonView.setPassBtnEnable(true);
            }
        });
        if (!passed) {
            sendEmptyMessageDelayed(MSG_CHECK_TOF, 500);
        }
    }
}
