/*
 * Forwards every message, whatever its what code, to the activity's CurrentDsiSet, but only while
 * mIsActivityOn is true.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Message;

/** SAR certification screen, UI thread: each tick shows the current DSI and asks for the SAR status. */
class DsiHandlerCallback implements Handler.Callback {
    private final CitSarAuthenticaTestActivity mActivity;

    DsiHandlerCallback(CitSarAuthenticaTestActivity activity, int which) {
        mActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mActivity.mIsActivityOn) {
            mActivity.CurrentDsiSet();
        }
        // Returning true marks each message as handled, so the Handler's own handleMessage never
        // runs.
        return true;
    }
}
