/*
 * Click listener that passes the clicked view and the test kind fixed at construction to the Wi-Fi
 * tool's toggleActionButton.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/** A Tx/Rx button of the Wi-Fi tool: runs the test of its kind (0-11). */
class WlanActionListener implements View.OnClickListener {
    private final CitWlanToolTest mActivity;
    private final int mType;

    WlanActionListener(CitWlanToolTest activity, int type) {
        mActivity = activity;
        mType = type;
    }

    @Override
    public void onClick(View v) {
        mActivity.toggleActionButton(v, mType);
    }
}
