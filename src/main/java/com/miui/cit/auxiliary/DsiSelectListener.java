/*
 * The position is written to the activity's index field before handleSarUsecaseSet runs, so the
 * field already holds the new choice during that call. Clearing the selection does nothing.
 */
package com.miui.cit.auxiliary;

import android.view.View;
import android.widget.AdapterView;

/** DSI choice of the SAR certification screen: the chosen index is broadcast as the modem SAR state. */
class DsiSelectListener implements AdapterView.OnItemSelectedListener {
    private final CitSarAuthenticaTestActivity mActivity;

    DsiSelectListener(CitSarAuthenticaTestActivity activity, int which) {
        mActivity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mActivity.mSarUsecaseStateIdx = position;
        mActivity.handleSarUsecaseSet();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
