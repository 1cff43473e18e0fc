/*
 * An activity that accepts three broadcast actions, for enabling, disabling and connecting a
 * secondary Wi-Fi, only while it is resumed, and hands them to a SlaveWifiReceiver built around
 * this activity. onResume registers that receiver and onPause unregisters it. onCreate also sets
 * up a CitWifiControl holding the base context.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.miui.cit.view.BaseActivity;

public class CitWifiPowerTest extends BaseActivity {
    static String TAG = "WifiPowerTest";
    CitWifiControl mCitWifiControl;
    /**
     * Non-null exactly while the receiver is registered, so the field also serves as the
     * registration flag.
     */
    private SlaveWifiReceiver mSlaveWifiReceiver;

    private void registerSlaveWifiReceiver() {
        // Skips a second registration if the receiver is already in place.
        if (mSlaveWifiReceiver == null) {
            mSlaveWifiReceiver = new SlaveWifiReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.mi.wifipowertest.SLAVE_WIFI_ENABLE");
            intentFilter.addAction("action.mi.wifipowertest.SLAVE_WIFI_DISABLE");
            intentFilter.addAction("action.mi.wifipowertest.SLAVE_WIFI_CONNECT");
            // The factory tool sends these from adb's shell, which holds DUMP; other apps do not.
            registerReceiver(mSlaveWifiReceiver, intentFilter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        }
    }

    private void unregisterSlaveWifiReceiver() {
        if (mSlaveWifiReceiver != null) {
            unregisterReceiver(mSlaveWifiReceiver);
            // Clearing the field lets the next onResume register a fresh receiver.
            mSlaveWifiReceiver = null;
        }
    }

    @Override
    public String getClassName() {
        return CitWifiPowerTest.class.getName();
    }

    @Override
    public String getDescription() {
        // Returns the same fully qualified name as getClassName.
        return CitWifiPowerTest.class.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_power_test_result);
        CitHelper.v(TAG, "** onCreate **");

        Context context = getBaseContext();
        CitWifiControl wifiControl = new CitWifiControl();
        // Gets the base context rather than the activity itself.
        wifiControl.context = context;
        mCitWifiControl = wifiControl;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSlaveWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the receiver never outlives the foreground period.
        unregisterSlaveWifiReceiver();
    }
}
