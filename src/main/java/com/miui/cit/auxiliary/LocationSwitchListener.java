/*
 * Checking asks the activity for GPS updates and registers its GNSS status callback. Unchecking
 * removes the activity's location listener and unregisters that callback, so status updates stop.
 */
package com.miui.cit.auxiliary;

import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

/** Location switch of the path-loss screen: on starts GPS and the GNSS status callback, off stops both. */
class LocationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final CitGnssPathLossToolTest mActivity;

    LocationSwitchListener(CitGnssPathLossToolTest activity, int which) {
        mActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a location manager the switch changes nothing.
        if (mActivity.locationManager == null) {
            return;
        }
        try {
            if (isChecked) {
                mActivity.requestGpsLocation();
                // The main-looper handler makes status callbacks arrive on the UI thread.
                mActivity.locationManager.registerGnssStatusCallback(mActivity.callback,
                        new Handler(Looper.getMainLooper()));
            } else {
                mActivity.locationManager.removeUpdates(mActivity.customListener);
                mActivity.locationManager.unregisterGnssStatusCallback(mActivity.callback);
            }
        } catch (SecurityException e) {
            // A missing location permission is only printed, and the switch stays in its new
            // position.
            e.printStackTrace();
        }
    }
}
