/*
 * Writes each new fix's latitude, longitude and time into the activity's builders and asks it to
 * redraw; the other provider callbacks are left empty.
 */
package com.miui.cit.sensor;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Location listener of CitGpsCheckActivity: shows the fix's position and time. */
class GpsLocationListener implements LocationListener {
    private final CitGpsCheckActivity mActivity;

    GpsLocationListener(CitGpsCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        mActivity.mLoc.setLength(0);
        mActivity.mLoc.append(location.getLatitude()).append(", ").append(location.getLongitude());
        mActivity.mTime.setLength(0);
        // The fix time is in epoch milliseconds and is formatted in the device's default time
        // zone; Locale.US keeps the digits and separators fixed whatever the user's language.
        mActivity.mTime.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
        mActivity.showGpsView("onLocationChanged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
