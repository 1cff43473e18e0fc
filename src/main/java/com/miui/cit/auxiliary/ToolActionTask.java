/*
 * Runs one button action of either the Bluetooth enhanced tool or the Wi-Fi tool on a background
 * thread. The constructor used decides which: mOwner always holds the activity, and mActivity is
 * set only for the Bluetooth screen. doInBackground picks the path from mOwner's type and reads
 * any footer input through text. It calls the AIDL service when non-null and the other service
 * otherwise, and onPostExecute toasts the boolean result on the UI thread.
 */
package com.miui.cit.auxiliary;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miui.cit.R;

/**
 * One action of a tool screen, off the UI thread; the outcome is shown as a toast.
 * Bluetooth enhanced tool, with the values typed in the footer: 0 RX on/off, 1 TX, 2 test mode,
 * 3 antenna, 4 TX power and level, 5 address. Wi-Fi tool: Tx/Rx test of that kind (0-11) on the
 * chosen chain.
 */
class ToolActionTask extends AsyncTask<Void, Void, Boolean> {
    private final android.app.Activity mOwner;
    private CitBTToolEnhancedTest mActivity;
    private final View mFootView;
    private final int mCase;

    ToolActionTask(CitBTToolEnhancedTest activity, View footView, int which) {
        mOwner = activity;
        mActivity = activity;
        mFootView = footView;
        mCase = which;
    }

    ToolActionTask(CitWlanToolTest activity, View view, int which) {
        mOwner = activity;
        mFootView = view;
        mCase = which;
    }

    /**
     * The Wi-Fi test runs only if a service field holds the expected type, AIDL first. Otherwise,
     * or on an exception, the result is false.
     */
    private Boolean runWifiTest(CitWlanToolTest act) {
        try {
            if (act.citAidlWifiService instanceof X0.a_2) {
                return ((X0.a_2) act.citAidlWifiService).runTest(mCase, act.mChainId);
            }
            if (act.citWifiService instanceof Y0.a_2) {
                return ((Y0.a_2) act.citWifiService).runTest(mCase, act.mChainId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the trimmed text of a footer EditText, or def when the view is missing, is not an
     * EditText, or is empty; e.g. "  7 " gives "7" and "" gives def.
     */
    private String text(int id, String def) {
        View v = mFootView.findViewById(id);
        String s = v instanceof EditText ? ((EditText) v).getText().toString().trim() : "";
        return s.isEmpty() ? def : s;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (mOwner instanceof CitWlanToolTest) {
            return runWifiTest((CitWlanToolTest) mOwner);
        }
        V0.c_2 aidl = mActivity.citAidlBtService;
        W0.b_2 hal = mActivity.citBtService;
        // With neither Bluetooth service set, the action is skipped and reported as failure.
        if (aidl == null && hal == null) {
            return false;
        }
        try {
            switch (mCase) {
                case 0: {
                    int ch = Integer.parseInt(text(R.id.bt_rx_channel, "0"));
                    // Each press flips the stored RX state first and passes the new value, so
                    // successive presses alternate between start and stop.
                    mActivity.rx_btn_trigger = !mActivity.rx_btn_trigger;
                    return aidl != null ? aidl.startRx(ch, mActivity.rx_btn_trigger) : hal.startRx(ch, mActivity.rx_btn_trigger);
                }
                case 1: {
                    int ch = Integer.parseInt(text(R.id.bt_tx_channel, "0"));
                    return aidl != null ? aidl.startTx(ch, true) : hal.startTx(ch, true);
                }
                case 2:
                    return aidl != null ? aidl.enterTestMode() : hal.enterTestMode();
                case 3: {
                    int ant = Integer.parseInt(text(R.id.bt_ant_value, "0"));
                    return aidl != null ? aidl.setAntenna(ant) : hal.setAntenna(ant);
                }
                case 4: {
                    // Empty fields fall back to the last stored values, and the typed values are
                    // stored for the next press before they are parsed.
                    mActivity.tx_pwr_store = text(R.id.bt_power_value, mActivity.tx_pwr_store);
                    mActivity.tx_level_store = text(R.id.bt_level_value, mActivity.tx_level_store);
                    // A non-numeric value throws NumberFormatException, which is caught below and
                    // reported as failure.
                    int pwr = Integer.parseInt(mActivity.tx_pwr_store);
                    int level = Integer.parseInt(mActivity.tx_level_store);
                    return aidl != null ? aidl.setTxPower(pwr, level) : hal.setTxPower(pwr, level);
                }
                case 5: {
                    String addr = text(R.id.bt_addr_value, "");
                    return aidl != null ? aidl.setAddress(addr) : hal.setAddress(addr);
                }
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        Toast.makeText(mOwner, ok ? R.string.success : R.string.failure, Toast.LENGTH_SHORT).show();
    }
}
