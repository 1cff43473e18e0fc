/*
 * Tries the AIDL service first and uses the other service only when it is null. The result goes
 * into bt_on, and the toast is posted to the UI thread.
 */
package com.miui.cit.auxiliary;

import android.widget.Toast;

/** Bluetooth tool menu, worker thread: puts the Bluetooth chip into test mode; success sets bt_on. */
class CitBtToolTask implements Runnable {
    private final int mPosition;
    private final CitBTToolTest mActivity;

    CitBtToolTask(int position, int which, CitBTToolTest activity) {
        mPosition = position;
        mActivity = activity;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            if (mActivity.citAidlBtService != null) {
                ok = mActivity.citAidlBtService.enterTestMode();
            } else if (mActivity.citBtService != null) {
                ok = mActivity.citBtService.enterTestMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mActivity.bt_on = ok;
        final boolean result = ok;
        // On success the toast shows the entry at mPosition, so mPosition must be a valid index
        // into s_citToolsArray.
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, result
                ? CitBTToolTest.s_citToolsArray[mPosition]
                : com.miui.cit.R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show());
    }
}
