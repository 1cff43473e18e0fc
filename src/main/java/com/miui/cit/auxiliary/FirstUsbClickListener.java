/*
 * Sends a click to one of three static activity methods, chosen by the case number given at
 * construction, and passes on the activity and the clicked view.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/** Buttons of the USB Type-C power test: 0 USB 2, 1 USB 3, 2 resume. */
class FirstUsbClickListener implements View.OnClickListener {
    private final FirstUSBTypeCTestActivity mActivity;
    private final int mCase;

    FirstUsbClickListener(FirstUSBTypeCTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onClick(View view) {
        if (mCase == 0) {
            FirstUSBTypeCTestActivity.clickUsb2(mActivity, view);
        } else if (mCase == 1) {
            FirstUSBTypeCTestActivity.clickUsb3(mActivity, view);
        } else {
            FirstUSBTypeCTestActivity.clickResume(mActivity, view);
        }
    }
}
