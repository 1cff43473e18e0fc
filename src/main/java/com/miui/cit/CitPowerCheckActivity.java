/*
 * Shows the battery charge as a percentage, updated from battery-changed broadcasts. The filter is
 * built in initResources, and the receiver is registered in onResume and unregistered in onPause,
 * so the panel updates only while the activity is in front.
 */
package com.miui.cit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CitPowerCheckActivity extends CitBaseActivity {
    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras default to level 0 and scale 100. The percentage uses integer
                // division, so level 57 of scale 200 gives 5700 / 200 = 28%.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                mTestPanelTextView.setText(String.valueOf(level * 100 / scale) + "%");
            }
        }
    };
    private IntentFilter mIntentFilter;

    @Override
    public String getClassName() {
        return CitPowerCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_power_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_power_check_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();
        mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery broadcast is sticky, so registering delivers the latest status at once and
        // the panel fills in without waiting for a change.
        registerReceiver(mBatteryChangedReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBatteryChangedReceiver);
    }
}
