/*
 * Forwards pass and fail clicks one to one to the activity's own onPassClickListener and
 * onFailClickListener, so an activity that sets up its own button view keeps its usual pass and
 * fail handling.
 */
package com.miui.cit.sensor;

import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.PassFailClickListener;

/** Pass/fail buttons of a sensor screen that sets up its own button view: hands clicks to it. */
class PassFailListener implements PassFailClickListener {
    private final CitBaseActivity mActivity;
    private final int mKind;

    PassFailListener(CitBaseActivity activity, int kind) {
        mActivity = activity;
        mKind = kind;
    }

    @Override
    public void onPassClickListener() {
        mActivity.onPassClickListener();
    }

    @Override
    public void onFailClickListener() {
        mActivity.onFailClickListener();
    }
}
