/*
 * Checks that the charger has been unplugged. The inherited one-second poll drives this
 * updateChargerState, which enables Pass only while the USB online flag reads false and runs no
 * temperature check.
 */
package com.miui.cit;

import android.content.Context;

public class CitChargerPlugoutCheckActivity extends CitChargerPluginCheckActivity {

    @Override
    public String getClassName() {
        return CitChargerPlugoutCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {

        return context.getString(R.string.cit_charger_plugout_check_title);
    }

    @Override
    protected   String getSummary(Context context) {
        return context.getString(R.string.cit_charger_plugout_check_summary);
    }

    @Override
    protected void updateChargerState() {
        StringBuilder builder = new StringBuilder();
            if (isUsbChargerAvailable()) {
                builder.append(getString(R.string.cit_charger_waiting_out));
                builder.append("\n");
                mButtonPass.setEnabled(false);
            } else {
                builder.append(getString(R.string.cit_usb_charger_out));
                builder.append("\n");
                mButtonPass.setEnabled(true);
            }

            mTestPanelTextView.setText(builder.toString());
            // Uses the same repost rule as the parent, so mStopUpdate set in onDestroy ends the
            // polling.
            if (!mStopUpdate) {
                mHandler.postDelayed(mChargerStateUpdater, 1000);
            }
    }
}
