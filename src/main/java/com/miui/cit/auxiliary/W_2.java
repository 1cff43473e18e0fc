package com.miui.cit.auxiliary;

import android.view.View;

/** Buttons of the USB Type-C authorization test: 0 USB 2, 1 USB 3, 2 exit. */
class W_2 implements View.OnClickListener {
    private final SecondUSBTypeCTestActivity mActivity;
    private final int mCase;

    W_2(SecondUSBTypeCTestActivity activity, int which) {
        mActivity = activity;
        mCase = which;
    }

    @Override
    public void onClick(View view) {
        if (mCase == 0) {
            SecondUSBTypeCTestActivity.c(mActivity, view);
        } else if (mCase == 1) {
            SecondUSBTypeCTestActivity.b(mActivity, view);
        } else {
            SecondUSBTypeCTestActivity.a(mActivity, view);
        }
    }
}
