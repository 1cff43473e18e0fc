/*
 * Handles only what code 6 when it carries an AsyncResult. Other messages return false so the
 * Handler's own handling can run. Each reply line that starts with the activity's query tail is
 * passed to showAntsDsiValues.
 */
package com.miui.cit.auxiliary;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;

/** Modem answers (6) of the MTK SAR certification screen: the DSI query reply line is shown. */
class MtkDsiQueryCallback implements Handler.Callback {
    private final CitSarMtkAuthenticaTestActivity mActivity;

    MtkDsiQueryCallback(CitSarMtkAuthenticaTestActivity activity, int which) {
        mActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 6 || !(msg.obj instanceof AsyncResult)) {
            return false;
        }
        AsyncResult ar = (AsyncResult) msg.obj;
        // An error or a result that is not an array is still consumed: true is returned and
        // nothing is shown.
        if (ar.exception != null || !(ar.result instanceof String[])) {
            return true;
        }
        for (String line : (String[]) ar.result) {
            if (line != null && line.startsWith(mActivity.mSarQueryCmdTail)) {
                try {
                    // A runtime failure on one line is printed, and the loop goes on to the later
                    // lines.
                    mActivity.showAntsDsiValues(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
