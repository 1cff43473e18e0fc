/*
 * Bridges a pass report into the activity by enabling its pass button.
 */
package com.miui.cit.interactive;

import com.miui.cit.view.CitBaseActivity;

/** Turns the presentation's pass report into an enabled pass button on the activity. */
class PassCallbackAdapter implements PassCallback {
    private final int mKind;
    private final CitBaseActivity mActivity;

    PassCallbackAdapter(int kind, CitBaseActivity activity) {
        mKind = kind;
        mActivity = activity;
    }

    @Override
    public void onPass() {
        // The report can come from a handler timer, so the button change is posted to the
        // activity's UI thread.
        mActivity.runOnUiThread(() -> mActivity.setPassButtonEnable(true));
    }
}
