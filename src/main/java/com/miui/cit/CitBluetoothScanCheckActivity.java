/*
 * Runs a Bluetooth discovery scan and lists the devices found, with pass and retry disabled until
 * the scan ends. scanBluetooth starts discovery, or turns the adapter on and lets the STATE_ON
 * broadcast start it. A one-second polling runnable cancels a scan started here once it runs past
 * 4000 ms. The receiver keeps mDevices current from found, disappeared and name-changed
 * broadcasts. On discovery finished, it prints the list, clears it and re-enables the buttons.
 */
package com.miui.cit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class CitBluetoothScanCheckActivity extends CitBaseActivity {

    private TextView mScanResult;
    private Button mButtonPass;
    private Button mRetryScan;
    /**
     * Only ever set to true here; a missing adapter is instead reported by scanBluetooth when it
     * finds the default adapter null.
     */
    private boolean mIsSupportBluetooth;
    /**
     * Devices seen in the current scan, with no duplicates; emptied after a non-empty result is
     * printed.
     */
    private ArrayList<BluetoothDevice> mDevices;
    private long mStartTime;
    private Handler mHandler;

    @Override
    protected void initResources() {
        super.initResources();
        mScanResult = (TextView) findViewById(R.id.tv_bluetooth_scan_result);
        mButtonPass = (Button) findViewById(R.id.cit_btn_pass);
        mRetryScan = (Button) findViewById(R.id.btn_retry_scan_bluetooth);
        mHandler = new Handler();

        mIsSupportBluetooth = true;
        mRetryScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBluetooth();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // This action has no constant here, so it is matched by the same literal string in the
        // receiver.
        filter.addAction("android.bluetooth.device.action.DISAPPEARED");
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        // Registered on every create without a condition; onDestroy unregisters it under
        // mIsSupportBluetooth, which is always true in this class.
        registerReceiver(mReceiver, filter);
        mDevices = new ArrayList<BluetoothDevice>();
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_bluetooth_scan_check;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsSupportBluetooth) {
            scanBluetooth();
        } else {
            mScanResult.setText(R.string.cit_bluetooth_not_support);
        }

    }

    private void scanBluetooth() {
        // Both buttons stay disabled until the discovery-finished broadcast; on the no-adapter
        // path nothing re-enables them.
        mRetryScan.setEnabled(false);
        mButtonPass.setEnabled(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            mScanResult.setText(R.string.cit_bluetooth_not_support);
            return;
        }
        // startDiscovery returns false when the adapter is off, for example; the code then calls
        // enable and waits for STATE_ON. The timeout runnable is not posted on this path.
        if (!adapter.startDiscovery()) {
            mScanResult.setText(R.string.cit_bluetooth_scanning_opening_bluetooth);
            if (!adapter.enable()) {
                mScanResult.setText(R.string.cit_bluetooth_scanning_bluetooth_error);
            }
        } else {
            mScanResult.setText(R.string.cit_bluetooth_scanning);
            mStartTime = System.currentTimeMillis();
            // The first timeout check runs one second after the scan starts.
            mHandler.postDelayed(mScanTimeOutCheck, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsSupportBluetooth && BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }

    }

    /**
     * Re-posts itself every second until more than 4000 ms have passed since mStartTime, so the
     * cancel lands at the first check after that, about 4 to 5 s in. Cancelling ends discovery,
     * and the finish broadcast then prints the results.
     */
    protected Runnable mScanTimeOutCheck = new Runnable() {
        @Override
        public void run() {
            // over 4s, force to cancel discovery
            if ((System.currentTimeMillis() - mStartTime) > 4000) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            } else {
                mHandler.postDelayed(mScanTimeOutCheck, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsSupportBluetooth) {
            unregisterReceiver(mReceiver);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Null for adapter-level actions; it is only read in the device branches.
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    BluetoothAdapter.getDefaultAdapter().startDiscovery();
                } else if (state == BluetoothAdapter.ERROR) {
                    mScanResult.setText(R.string.cit_bluetooth_scanning_bluetooth_error);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // BluetoothDevice equality compares addresses, so a device reported twice is
                // stored once.
                if (!mDevices.contains(device)) mDevices.add(device);
            } else if ("android.bluetooth.device.action.DISAPPEARED".equals(action)) {
                if (mDevices.contains(device)) mDevices.remove(device);
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                // Swaps the stored entry for the renamed device object, so the new name is
                // printed. The break right after the change stops the for-each from going on over
                // a modified list, which would throw ConcurrentModificationException.
                for (BluetoothDevice d : mDevices) {
                    if (d.getAddress().equals(device.getAddress())) {
                        mDevices.remove(d);
                        mDevices.add(device);
                        break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mScanResult.setText(R.string.cit_bluetooth_scanning);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // An empty scan shows the done message; a non-empty one prints each device and
                // clears the list for the next scan.
                if (mDevices.size() == 0) {
                    mScanResult.setText(R.string.cit_bluetooth_scanning_bluetooth_done);
                } else {
                    StringBuilder scanResult = new StringBuilder();
                    for (BluetoothDevice dev : mDevices) {
                        // getName can return null, which StringBuilder appends as the text "null".
                        scanResult.append("Name:").append(dev.getName()).append("\n")
                                .append("Address:").append(dev.getAddress()).append("\n\n");
                    }
                    mScanResult.setText(scanResult.toString());
                    mDevices.clear();
                }
                // Re-enabled in both cases, so the operator can retry or pass after every finished
                // scan.
                mRetryScan.setEnabled(true);
                mButtonPass.setEnabled(true);
            }
        }
    };

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_blue_tooth_scan_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_blue_tooth_scan_check_summary);
    }

    @Override
    public String getClassName() {
        return CitBluetoothScanCheckActivity.class.getSimpleName();
    }

}
