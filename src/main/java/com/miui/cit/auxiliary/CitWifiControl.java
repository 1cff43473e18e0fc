/*
 * Each public method names one method of the SlaveWifiService system service and one argument. The
 * shared call helper looks that method up by reflection and invokes it. The only state is the
 * context field, which must be set before any call.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.util.Log;

/**
 * Wi-Fi power test: turns the maker's secondary ("slave") Wi-Fi on or off and connects it, through
 * the maker's SlaveWifiService, reached by reflection. A device without that service answers false.
 */
class CitWifiControl {
    private static final String TAG = "CitWifiControl";
    Context context;

    private boolean call(String method, Class<?> type, Object arg) {
        try {
            // A null context throws here, and the catch below turns that into false.
            Object service = context.getSystemService("SlaveWifiService");
            if (service == null) {
                Log.w(TAG, "no SlaveWifiService");
                return false;
            }
            Object res = service.getClass().getMethod(method, type).invoke(service, arg);
            // A void method yields null, and null or any non-Boolean result counts as success.
            // Only a Boolean false answer, a missing service or a thrown exception gives false.
            return !(res instanceof Boolean) || (Boolean) res;
        } catch (Exception e) {
            Log.e(TAG, method + " failed", e);
            return false;
        }
    }

    boolean setSlaveWifiEnabled(boolean enabled) {
        return call("setWifiSlaveEnabled", boolean.class, enabled);
    }

    boolean connectSlaveWifi(String ssid) {
        return call("connectSlaveWifi", String.class, ssid);
    }
}
