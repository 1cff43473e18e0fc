/*
 * Delivers the permission check's result bundle to the SAR certification screen on the main
 * thread.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** SAR certification screen: the permission check's answer (class in the message data) arrives here. */
class SarButtonHandler extends Handler {
    private final CitSarAuthenticaTestActivity mActivity;

    SarButtonHandler(int which, CitSarAuthenticaTestActivity activity) {
        // Binding to the main looper makes onInitMainViewWithPermission run on the UI thread,
        // whichever thread sent the message.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        mActivity.onInitMainViewWithPermission(msg.getData());
    }
}
