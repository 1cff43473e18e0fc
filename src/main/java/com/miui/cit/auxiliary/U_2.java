package com.miui.cit.auxiliary;

import android.view.View;

/** Buttons of the USB Type-C power test: 0 USB 2, 1 USB 3, 2 resume. */
class U_2 implements View.OnClickListener {
    private final FirstUSBTypeCTestActivity mActivity;
    private final int mCase;

    U_2(FirstUSBTypeCTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onClick(View view) {
        if (mCase == 0) {
            FirstUSBTypeCTestActivity.c(mActivity, view);
        } else if (mCase == 1) {
            FirstUSBTypeCTestActivity.e(mActivity, view);
        } else {
            FirstUSBTypeCTestActivity.b(mActivity, view);
        }
    }
}
