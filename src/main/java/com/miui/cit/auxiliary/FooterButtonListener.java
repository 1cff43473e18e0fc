/*
 * Holds the footer and case number given at construction and passes both to the RSE activity's
 * toggleActionButton on each click, whichever view fired.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/** Start button of the Bluetooth RSE tool's footer (6): runs the RSE test. */
class FooterButtonListener implements View.OnClickListener {
    private final CitBluetoothToolRseActivity mActivity;
    private final View mFooter;
    private final int mCase;

    FooterButtonListener(CitBluetoothToolRseActivity activity, View footer, int which) {
        mActivity = activity;
        mFooter = footer;
        mCase = which;
    }

    @Override
    public void onClick(View v) {
        mActivity.toggleActionButton(mFooter, mCase);
    }
}
