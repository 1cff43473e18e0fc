/*
 * Checks that the Bluetooth adapter reports a usable MAC address. initResources registers a state
 * receiver and remembers whether Bluetooth was on. onResume either turns the adapter on, leaving
 * the receiver to call showBluetoothAddress once it reaches STATE_ON, or checks the address at
 * once. A valid address enables pass; in manual mode the test then finishes with result 1, while
 * in auto mode autoTestFinish reports the address under the TEST_BTMAC item. onPause puts the
 * adapter back into the on or off state it had when the test opened.
 */
package com.miui.cit.connect;

import com.miui.cit.R;
import R.b_2;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;


import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

public class CitBluetoothAddressCheckActivity extends CitBaseActivity {
    public static final String TAG = CitBluetoothAddressCheckActivity.class.getSimpleName();
    private BluetoothAdapter mAdapter;
    private boolean mIsSupportBluetooth;
    private String btMac = null;
    private boolean mTestResult = false;
    /**
     * Whether Bluetooth was already on when the test opened; onPause uses it to restore that
     * state.
     */
    private boolean mInitState = false;
    private boolean mAutoTestMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pass stays disabled until showBluetoothAddress has seen a valid address.
        setPassButtonEnable(false);
        mAutoTestMode = getTestMode();
    }

    @Override
    public void initResources() {
        super.initResources();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            mIsSupportBluetooth = false;
        } else {
            mIsSupportBluetooth = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver is registered only when an adapter exists, and onDestroy unregisters it
            // under the same condition.
            registerReceiver(mReceiver, filter);
            if (mAdapter.isEnabled()) {
                mInitState = true;
            } else {
                mInitState = false;
            }
        }
    }

    private void testFinish() {
        Intent result = new Intent();
        // Only the valid-address branch of showBluetoothAddress calls this, so mTestResult is true
        // here and the result code is 1.
        if (mTestResult) {
            setTestResult(1, result);
        } else {
            setTestResult(0, result);
        }
        finish();
    }

    // for auto test
    @Override
    public void autoTestFinish() {
        Intent result = b_2.b(new StringBuilder("******* in autoTestFinish , mTestResult:"), mTestResult, TAG,
                "itemName", "TEST_BTMAC");
        result.putExtra("itemData", btMac);
        // Auto mode reports 1 for a valid address and -1 otherwise, with btMac attached as
        // itemData; btMac is null if no address was ever read.
        if (mTestResult) {
            setResult(1, result);
        } else {
            setResult(-1, result);
        }
        finish();
    }

    public final void showBluetoothAddress() {
        StringBuilder sb = new StringBuilder();
        sb.append("Name:").append(mAdapter.getName()).append("\n");
        // btMac is kept for autoTestFinish even when it fails the check below.
        btMac = mAdapter.getAddress();
        sb.append("Address:").append(btMac);
        if (mTestPanelTextView != null) {
            mTestPanelTextView.setText(sb.toString());
        }
        // placeholder and default addresses count as invalid
        if (btMac != null) {
            // For example, 22:22:AA:BB:CC:DD fails on its prefix, while any other non-empty
            // address that is not in the list passes and enables the pass button.
            if (btMac.startsWith("22:22")
                    || btMac.equals("00:BD:00:00:BD:00")
                    || btMac.equals("00:00:00:00:00:00")
                    || btMac.equals("11:22:33:44:55:66")
                    || btMac.equals("")) {
                mTestResult = false;
                setPassButtonEnable(false);
                l0.c_2.logInfo(TAG, "bluetooth mac is invalid!");
            } else {
                mTestResult = true;
                setPassButtonEnable(true);
                l0.c_2.logInfo(TAG, "bluetooth mac is valid!");
                if (!mAutoTestMode) {
                    testFinish();
                } else if (mAutoTestMode) {
                    // Auto mode posts message 1003 to the base handler after 1.5 s instead of
                    // finishing here.
                    mHandler.sendEmptyMessageDelayed(1003, 1500);
                }
            }
        } else {
            // A null address only clears the result; the pass button keeps its current state.
            mTestResult = false;
        }
    }

    /** Once the adapter reports STATE_ON the address is read and checked. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                showBluetoothAddress();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (mIsSupportBluetooth) {
            // Example: if Bluetooth was off at launch and onResume turned it on, it is disabled
            // again. If it was on at launch, it is re-enabled in case it was switched off
            // meanwhile.
            if (mAdapter.isEnabled() && !mInitState) {
                mAdapter.disable();
            } else if (mInitState) {
                mAdapter.enable();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsSupportBluetooth) {
            // When Bluetooth is off, the address is not read here. Enabling it triggers
            // ACTION_STATE_CHANGED, and the receiver checks the address on STATE_ON. If enable()
            // returns false, the failure text is shown instead.
            if (!mAdapter.isEnabled()) {
                mTestPanelTextView.setText(com.miui.cit.R.string.cit_bt_enabled_info);
                if (!mAdapter.enable()) {
                    mTestPanelTextView.setText(com.miui.cit.R.string.cit_bt_check_enabled_failed);
                }
            } else {
                showBluetoothAddress();
            }
        } else {
            mTestPanelTextView.setText(com.miui.cit.R.string.cit_bt_no_device);
        }
        if (mAutoTestMode) {
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsSupportBluetooth) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public String getClassName() {
        return CitBluetoothAddressCheckActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_bluetooth_address);
    }

    @Override
    public String getSummary(Context context) {
        String Summary = context.getString(com.miui.cit.R.string.item_bluetooth_address_summary);
        return Summary;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_bluetooth_address);
    }
}
