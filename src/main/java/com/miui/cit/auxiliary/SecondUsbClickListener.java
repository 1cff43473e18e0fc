/*
 * Routes a click on a USB Type-C authorization test button to the matching static handler of the
 * activity; the case is fixed at construction.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/** Buttons of the USB Type-C authorization test: 0 USB 2, 1 USB 3, 2 exit. */
class SecondUsbClickListener implements View.OnClickListener {
    private final SecondUSBTypeCTestActivity mActivity;
    private final int mCase;

    SecondUsbClickListener(SecondUSBTypeCTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onClick(View view) {
        if (mCase == 0) {
            SecondUSBTypeCTestActivity.clickUsb2(mActivity, view);
        } else if (mCase == 1) {
            SecondUSBTypeCTestActivity.clickUsb3(mActivity, view);
        } else {
            // Any case other than 0 or 1 acts as exit.
            SecondUSBTypeCTestActivity.clickExit(mActivity, view);
        }
    }
}
