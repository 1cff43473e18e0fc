/*
 * Worker-thread job that writes "1" through CitUtils.handleNode to the USB 2 node path and then
 * the USB 3 node path held by the activity.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.utils.CitUtils;

/** USB Type-C authorization test, worker thread (6): authorizes both ports again ("1"). */
class UsbAuthorizeRestoreRunnable implements Runnable {
    private final SecondUSBTypeCTestActivity mActivity;

    UsbAuthorizeRestoreRunnable(int which, SecondUSBTypeCTestActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        CitUtils.handleNode(mActivity.mSecondUsbTestPathUsb2_0, "1");
        CitUtils.handleNode(mActivity.mSecondUsbTestPathUsb3_0, "1");
    }
}
