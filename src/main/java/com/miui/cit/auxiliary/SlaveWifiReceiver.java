/*
 * Wi-Fi power test receiver that turns each command intent into one call on the activity's
 * CitWifiControl and logs the returned boolean under the activity's tag.
 */
package com.miui.cit.auxiliary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Wi-Fi power test commands: action.mi.wifipowertest.SLAVE_WIFI_ENABLE / _DISABLE turn the
 * secondary Wi-Fi on / off, SLAVE_WIFI_CONNECT connects it to the "ssid" extra.
 */
class SlaveWifiReceiver extends BroadcastReceiver {
    private final CitWifiPowerTest mActivity;

    SlaveWifiReceiver(CitWifiPowerTest activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CitWifiControl control = mActivity.mCitWifiControl;
        // Intents without an action, or ones that arrive while the control object is null, are
        // ignored.
        if (action == null || control == null) {
            return;
        }
        boolean res;
        if (action.endsWith("SLAVE_WIFI_ENABLE")) {
            res = control.setSlaveWifiEnabled(true);
        } else if (action.endsWith("SLAVE_WIFI_DISABLE")) {
            res = control.setSlaveWifiEnabled(false);
        } else {
            // Every action that does not end in ENABLE or DISABLE is treated as connect; the ssid
            // extra is null when the intent lacks it.
            res = control.connectSlaveWifi(intent.getStringExtra("ssid"));
        }
        Log.d(CitWifiPowerTest.TAG, action + " result: " + res);
    }
}
