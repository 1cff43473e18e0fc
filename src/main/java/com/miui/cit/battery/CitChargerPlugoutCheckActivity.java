/*
 * Implements the charger unplug test, where pass is enabled only after a charger has been seen
 * connected and then removed. mACPlugedIn records that a charger was present, set by initUI when
 * mStatus is true or by a USB or AC connect. onChargerDisconnect enables pass only when that flag
 * is set.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

public class CitChargerPlugoutCheckActivity extends CitChargerCheckActivity{
    /**
     * Never cleared once set, so after one connect every later unplug enables pass, even across
     * several plug cycles.
     */
    private boolean mACPlugedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTestPanelTextView.setText(R.string.cit_charger_waiting_in);
        setPassButtonEnable(false);
    }

    @Override
    protected void initUI() {
        if (mStatus) {
            mTestPanelTextView.setText(R.string.cit_charger_waiting_out);
            mACPlugedIn = true;
        } else {
            mTestPanelTextView.setText(R.string.cit_charger_waiting_in);
        }
    }

    @Override
    public String getClassName() {
        return CitChargerPlugoutCheckActivity.class.getName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_charger_plugout_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_charger_plugout_check_summary);
    }

    @Override
    protected void onChargerConnect(Intent intent) {
        int plugType = getBatteryPluggedType();
        // A USB or AC connect disables pass again, so pass must follow an unplug that comes after
        // the latest connect.
        if (plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            String text = getString(R.string.cit_charger_waiting_out);
            setPassButtonEnable(false);
            mTestPanelTextView.setText(text + "");
            mACPlugedIn = true;
        }
    }

    @Override
    protected void onChargerDisconnect(Intent intent) {
        // A disconnect with no charger seen before is ignored, so the panel keeps asking for a
        // charger to be plugged in.
        if (mACPlugedIn) {
            String text = getString(R.string.cit_usb_charger_out);
            setPassButtonEnable(true);
            mTestPanelTextView.setText(text + "");
        }
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_charger_plugout_check_title);
    }
}
