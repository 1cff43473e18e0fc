/*
 * Shows the local Bluetooth adapter's name and address, turning Bluetooth on first if needed. When
 * an adapter exists, initResources registers a receiver for state changes; onDestroy unregisters
 * it under the same flag. onResume shows the address at once if the adapter is on. Otherwise it
 * calls enable and leaves the STATE_ON broadcast to fill in the address later.
 */
package com.miui.cit;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CitBluetoothAddressCheckActivity extends CitBaseActivity {

    private BluetoothAdapter mAdapter;
    private boolean mIsSupportBluetooth;

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_blue_tooth_address_check_summary);
    }

    @Override
    public void initResources() {
        super.initResources();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; the flag then turns off
        // the receiver and every adapter call.
        if (mAdapter == null) {
            mIsSupportBluetooth = false;
        } else {
            mIsSupportBluetooth = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsSupportBluetooth) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsSupportBluetooth) {
            if (!mAdapter.isEnabled()) {
                // This progress text stays until the STATE_ON broadcast replaces it with the
                // address.
                mTestPanelTextView.setText(R.string.cit_bluetooth_scanning_opening_bluetooth);
                if (!mAdapter.enable()) {
                    // A false return from enable means the switch-on could not be started, so no
                    // STATE_ON broadcast is expected.
                    mTestPanelTextView.setText(R.string.cit_bluetooth_address_open_error);
                }
            } else {
                showBluetoothAddress();
            }
        } else {
            mTestPanelTextView.setText(R.string.cit_bluetooth_not_support);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default is ERROR, so an intent with no state extra is shown as an open
                // error.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothAddress();
                } else if (state == BluetoothAdapter.ERROR) {
                    mTestPanelTextView.setText(R.string.cit_bluetooth_address_open_error);
                }
            }
        }
    };

    private void showBluetoothAddress() {
        StringBuilder devices = new StringBuilder();
        devices.append("Name:").append(mAdapter.getName()).append("\n")
                .append("Address:").append(mAdapter.getAddress());
        // mTestPanelTextView is null unless the default panel was inflated, so the text is only
        // set when that view exists.
        if (mTestPanelTextView != null) {
            mTestPanelTextView.setText(devices.toString());
        }
    }

    @Override
    public String getClassName() {
        return CitBluetoothAddressCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_blue_tooth_address_check_title);
    }

}
