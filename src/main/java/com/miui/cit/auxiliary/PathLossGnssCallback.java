/*
 * Each status is submitted as a task to the activity's singleThreadPool, so handleGnssStatus runs
 * on that executor instead of on the thread that delivers the callback.
 */
package com.miui.cit.auxiliary;

import android.location.GnssStatus;

/** GNSS status callback of the path-loss screen: each status is worked out on its single worker. */
class PathLossGnssCallback extends GnssStatus.Callback {
    private final CitGnssPathLossToolTest mActivity;

    PathLossGnssCallback(CitGnssPathLossToolTest activity) {
        mActivity = activity;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        mActivity.singleThreadPool.execute(() -> mActivity.handleGnssStatus(status));
    }
}
