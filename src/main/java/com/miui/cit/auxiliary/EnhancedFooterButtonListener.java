/*
 * Keeps the footer view and case number fixed at construction and hands both to toggleActionButton
 * on each click. This lets one listener class serve every footer, whatever view fired.
 */
package com.miui.cit.auxiliary;

import android.view.View;

/**
 * Start button of a footer on the Bluetooth enhanced tool (0 RX, 1 TX, 2 test mode, 3 antenna,
 * 4 TX power, 5 address): runs that action.
 */
class EnhancedFooterButtonListener implements View.OnClickListener {
    private final CitBTToolEnhancedTest mActivity;
    private final View mFootView;
    private final int mCase;

    EnhancedFooterButtonListener(CitBTToolEnhancedTest activity, View footView, int which) {
        mActivity = activity;
        mFootView = footView;
        mCase = which;
    }

    @Override
    public void onClick(View v) {
        mActivity.toggleActionButton(mFootView, mCase);
    }
}
