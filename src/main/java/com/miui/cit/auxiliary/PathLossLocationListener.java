/*
 * Every callback is empty, so fixes, status changes and provider changes are all ignored. The
 * object only serves as the listener passed to location update requests.
 */
package com.miui.cit.auxiliary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** GPS listener of the path-loss screen: it only keeps the GPS engine running; fixes are unused. */
class PathLossLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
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
