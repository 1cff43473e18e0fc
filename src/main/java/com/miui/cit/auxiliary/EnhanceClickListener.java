/*
 * Each click builds an explicit intent from the SAR screen and starts CitModemSarEnhancedActivity,
 * whichever view was clicked.
 */
package com.miui.cit.auxiliary;

import android.content.Intent;
import android.view.View;

/** Enhance button of the SAR certification screen: opens the modem SAR enhanced screen. */
class EnhanceClickListener implements View.OnClickListener {
    private final CitSarAuthenticaTestActivity mActivity;

    EnhanceClickListener(CitSarAuthenticaTestActivity activity, int which) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.startActivity(new Intent(mActivity, CitModemSarEnhancedActivity.class));
    }
}
