/*
 * Runs the wireless charger check, which passes only when a wireless connect callback is followed
 * by a disconnect callback. initUI records whether wireless charging was already active at start.
 * The connect and disconnect overrides update the same flags, and setPass reads them to decide
 * when to enable the pass button. In auto-test mode the pass and fail buttons are hidden, and a
 * 15-second timer reports the result on its own instead.
 */
package com.miui.cit.battery;

import com.miui.cit.R;
import R.b_2;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.miui.cit.CitApplication;

public class CitChargerWirelessCheckActivity extends CitChargerCheckActivity {
    private boolean mAutoTestMode = false;
    private boolean mChargerConnect = false;
    private boolean mChargerDisconnect = false;
    private boolean mInitChargerConnect = false;
    private Handler mHandler;

    /**
     * Returns result code 1 if wireless charging was seen either at initUI or in a later connect
     * callback, and -1 otherwise, then finishes. It is only reached through the delayed post in
     * onCreate.
     */
    final void checkAutoResult() {
        Intent intent = b_2.a("itemName", "TEST_WIRELESS_CHARGER");
        if (mInitChargerConnect || mChargerConnect) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    private void setPass() {
        // Both flags are needed, and mChargerDisconnect is only set after mChargerConnect, so the
        // order must be connect, then disconnect. A connection that was already present at start,
        // followed by an unplug, never enables pass.
        if (mChargerConnect && mChargerDisconnect) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public String getClassName() {
        return CitChargerWirelessCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_cit_charger_wireless);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_cit_charger_wireless);
    }

    @Override
    public String getSummary(Context context) {
        return getTestMode() ? context.getString(R.string.item_cit_battery_summary)
                : context.getString(R.string.item_cit_charger_wireless_summary);
    }

    @Override
    public void initUI() {
        int chargeType = getBatteryPluggedType();
        // USB or AC charging counts as unconnected here, and so does a false mStatus even when the
        // plug type is wireless.
        if (mStatus && chargeType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            mTestPanelTextView.setText(R.string.cit_charger_wireless_connect);
            mInitChargerConnect = true;
        } else {
            mTestPanelTextView.setText(R.string.cit_charger_wireless_unconnect);
            mInitChargerConnect = false;
        }
    }

    @Override
    public void onChargerConnect(@NonNull Intent intent) {
        int chargeType = getBatteryPluggedType();
        l0.c_2.logInfo(TAG,"onChargerConnect: chargeType="+chargeType);
        // A non-wireless plug type leaves mChargerConnect unchanged, but setPass still runs, in
        // case an earlier wireless connect and disconnect already qualify.
        if (chargeType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            l0.c_2.logInfo(TAG, "battery plugged wireless connect");
            mTestPanelTextView.setText(R.string.cit_charger_wireless_connect);
            mChargerConnect = true;
        }
        setPass();
    }

    @Override
    public void onChargerDisconnect(@NonNull Intent intent) {
        l0.c_2.logInfo(TAG,"onChargerDisconnect: mChargerConnect="+mChargerConnect+",mInitChargerConnect="+mInitChargerConnect);
        // The text resets whenever either flag is set, but only a connect seen during the test
        // counts toward the disconnect half of the pass.
        if (mChargerConnect || mInitChargerConnect) {
            l0.c_2.logInfo(TAG, "battery plugged wireless disconnect");
            mTestPanelTextView.setText(R.string.cit_charger_wireless_unconnect);
            if (mChargerConnect) {
                mChargerDisconnect = true;
            }
        }
        setPass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mAutoTestMode = getTestMode();
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.cit_charger_wireless_unconnect);
        if (mAutoTestMode) {
            setPassFailBtnVisiblity(false);
            // The 15-second timer is cancelled in onDestroy, so a destroyed activity never sets a
            // result or finishes again.
            mHandler.postDelayed(()->{
                checkAutoResult();
            },15*1000L);
        }
    }
    @Override
	public void onDestroy() {
		super.onDestroy();
		 if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
	}    
}
