/*
 * Copies GNSS callback data into the activity's fields and asks it to refresh its view after each
 * satellite update.
 */
package com.miui.cit.sensor;

import android.location.GnssStatus;

/** GNSS status callback of CitGpsCheckActivity: counts the satellites and lists PRN and SNR. */
class GnssStatusCallbackImpl extends GnssStatus.Callback {
    private final CitGpsCheckActivity mActivity;

    GnssStatusCallbackImpl(CitGpsCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFirstFix(int ttffMillis) {
        // Time to first fix in milliseconds, as handed in by the callback.
        mActivity.mTtff = ttffMillis;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        int count = status.getSatelliteCount();
        mActivity.mCount = count;
        mActivity.mSatelliteCount = count;
        // Both builders are cleared first, so they hold only the latest update, as comma-joined
        // lists with PRN from getSvid and SNR from getCn0DbHz in the same satellite order.
        mActivity.mPrn.setLength(0);
        mActivity.mSnr.setLength(0);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                mActivity.mPrn.append(", ");
                mActivity.mSnr.append(", ");
            }
            mActivity.mPrn.append(status.getSvid(i));
            mActivity.mSnr.append(status.getCn0DbHz(i));
        }
        mActivity.showGpsView("onSatelliteStatusChanged");
    }
}
