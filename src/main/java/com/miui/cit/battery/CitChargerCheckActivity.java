/*
 * Base screen for charger tests: onCreate registers a receiver, uses the battery intent returned
 * by that registration to set the initial charging state and the pass button, and posts initUI a
 * second later on the main looper. From then on the receiver turns plug type changes into
 * onChargerConnect and onChargerDisconnect calls that subclasses implement, and readBatteryTemp
 * gives them the battery temperature from a fixed node.
 */
package com.miui.cit.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;

import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class CitChargerCheckActivity extends CitBaseActivity {
    protected static final String TAG = CitChargerCheckActivity.class.getSimpleName();

    protected String CHARGER_TYPE = "/sys/class/power_supply/usb/type";
    protected static final String CHARGER_ONLINE = "/sys/class/power_supply/ac/online";
    protected static final String USB_ONLINE = "/sys/class/power_supply/usb/online";
    protected static final String BATTERY_TEMPERATURE = "/sys/class/power_supply/max170xx_battery/temp";
    protected static final int BATTERY_TEMP_UNAVAILABLE = 4095;
    protected static final int DEF_BATTERY_PLUGGED_TYPE = 0;

    /**
     * Last EXTRA_PLUGGED value seen; 0 means unplugged, and a change from the stored value is what
     * triggers the callbacks.
     */
    int mChargerType = DEF_BATTERY_PLUGGED_TYPE;

    protected Intent mChargeIntent;
    protected boolean mTestResult = false;
    protected boolean mStatus;
    Handler mHandler = new Handler();

    /**
     * Charger events: a BATTERY_CHANGED whose plug type differs from the last one reports a
     * connect (plugged > 0) or a disconnect (plugged 0); POWER_DISCONNECTED reports a disconnect
     * at once. mChargerType and mStatus follow the events.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                mChargeIntent = intent;
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, DEF_BATTERY_PLUGGED_TYPE);
                // Only a change fires a callback, so repeated broadcasts with the same plug type
                // are ignored, while a switch from one nonzero type to another, for example 1 to
                // 2, calls onChargerConnect again. The first broadcast after registration can fire
                // it before initUI has run.
                if (plugged != mChargerType) {
                    mChargerType = plugged;
                    mStatus = plugged != DEF_BATTERY_PLUGGED_TYPE;
                    if (mStatus) {
                        onChargerConnect(intent);
                    } else {
                        onChargerDisconnect(intent);
                    }
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action) && mChargerType != DEF_BATTERY_PLUGGED_TYPE) {
                mChargerType = DEF_BATTERY_PLUGGED_TYPE;
                mStatus = false;
                onChargerDisconnect(intent);
            }
        }
    };


    private static final int DELAY_TIME = 1000;
    private static final int INIT_DELAY_TIME = 1000;

    protected abstract void initUI();
    protected abstract void onChargerConnect(Intent intent);
    protected abstract void onChargerDisconnect(Intent intent);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration must come first: it returns the sticky BATTERY_CHANGED intent that
        // isUsbChargerAvailable reads on the next line.
        registerChargeReceiver();
        mStatus = isUsbChargerAvailable();
        setPassButtonEnable(mStatus);

        // mHandler was created on the main thread, so initUI runs there one second after creation.
        mHandler.postDelayed(this::initUI, INIT_DELAY_TIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterChargeReceiver();
    }

    private void unregisterChargeReceiver() {
        unregisterReceiver(mReceiver);
    }

    public void registerChargeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mChargeIntent = registerReceiver(mReceiver, intentFilter);
    }

    public boolean isUsbChargerAvailable() {
        boolean isConnected = false;
        if (mChargeIntent != null) {
            // plugType holds EXTRA_STATUS; only charging or full count as connected, so any other
            // status gives false, as does a null intent.
            int plugType = mChargeIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isConnected = ((plugType == BatteryManager.BATTERY_STATUS_CHARGING) || (plugType == BatteryManager.BATTERY_STATUS_FULL));
        }
        l0.c_2.logInfo(TAG, "is charger available:" + isConnected);
        return isConnected;
    }

    public int getBatteryPluggedType() {
        // Reflects the receiver's last update, so it reads 0 until a BATTERY_CHANGED with a
        // nonzero plug type is received.
        return mChargerType;
    }

    /** Battery temperature in tenths of a degree, or BATTERY_TEMP_UNAVAILABLE when unreadable. */
    protected int readBatteryTemp() {
        try {
            // Only the first line is parsed, and parseInt accepts no surrounding spaces, so " 250"
            // yields BATTERY_TEMP_UNAVAILABLE; a missing file or an empty line gives the same.
            BufferedReader buf = new BufferedReader(new FileReader(BATTERY_TEMPERATURE));
            String temp = buf.readLine();
            buf.close();
            Log.i(getClassName(), "read current string: " + temp);
            if (temp != null && temp.length() > 0) {
                return Integer.parseInt(temp);
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(getClassName(), e.toString());
        }
        return BATTERY_TEMP_UNAVAILABLE;
    }
}
