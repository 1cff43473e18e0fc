/*
 * Timer task that toggles one port's authorized node by counting its ticks in the activity: odd
 * counts write "0", even counts write "1".
 */
package com.miui.cit.auxiliary;

import com.miui.cit.utils.CitUtils;

import java.util.TimerTask;

/**
 * One tick of the USB Type-C authorization test (0 USB 2, 1 USB 3): each second the port's
 * authorized node flips between "0" and "1", starting with "0".
 */
class UsbAuthorizeTimerTask extends TimerTask {
    private final SecondUSBTypeCTestActivity mActivity;
    private final int mCase;

    UsbAuthorizeTimerTask(SecondUSBTypeCTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void run() {
        if (mCase == 0) {
            // Pre-increment: the first tick makes the count 1 and writes "0"; the second makes it
            // 2 and writes "1".
            int n = ++mActivity.mUsb2CurrentNUm;
            CitUtils.handleNode(mActivity.mSecondUsbTestPathUsb2_0, n % 2 == 1 ? "0" : "1");
        } else {
            int n = ++mActivity.mUsb3CurrentNUm;
            CitUtils.handleNode(mActivity.mSecondUsbTestPathUsb3_0, n % 2 == 1 ? "0" : "1");
        }
    }
}
