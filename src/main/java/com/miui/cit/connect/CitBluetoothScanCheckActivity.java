/*
 * Checks that Bluetooth discovery finds at least one nearby device. onResume calls scanBluetooth,
 * which clears the list and starts discovery, or turns the adapter on so that the STATE_ON
 * broadcast starts it. The receiver adds found devices to mDevices and the list view, and starts a
 * timeout poll when discovery begins. On DISCOVERY_FINISHED it either passes the test or leaves
 * only the retry button. mScanTimeOutCheck, mStartTime and mDevices are shared by these callbacks.
 * onPause cancels discovery and restores the adapter to its state at launch.
 */
package com.miui.cit.connect;

import com.miui.cit.R;
import R.b_2;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;

public class CitBluetoothScanCheckActivity extends CitBaseActivity implements View.OnClickListener {
    public static final String TAG = CitBluetoothScanCheckActivity.class.getSimpleName();
    public BluetoothListView mBtListView;
    public Button mRetryScan;
    public TextView mScanResult;
    public ArrayList mDevices;
    private BluetoothAdapter mAdapter;
    private boolean mIsSupportBluetooth;
    /**
     * Set when auto mode unregisters mReceiver itself, so onDestroy does not unregister it a
     * second time, which would throw.
     */
    public boolean mIsUnregisterReceiver = false;
    public boolean mTestResult = false;
    private boolean mInitState = false;
    public boolean mAutoTestMode = false;
    /**
     * Discovery start time in milliseconds. It is set both when startDiscovery succeeds and when
     * DISCOVERY_STARTED arrives, and the timeout check measures from it.
     */
    public long mStartTime;
    protected Runnable mScanTimeOutCheck = new Runnable() {
        @Override
        public void run() {
            // Over 4 s since discovery started, discovery is cancelled (DISCOVERY_FINISHED follows).
            if (System.currentTimeMillis() - mStartTime > 4000) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            } else {
                // Otherwise the check re-posts itself every second, so discovery is cancelled at
                // the first check past 4000 ms, roughly 4 to 5 s after it started.
                mHandler.postDelayed(mScanTimeOutCheck, 1000);
            }
        }
    };

    // auto Test
    public final void callBaseFinish() {
        // Used in auto mode after a passing scan; it posts message 1003 to the base handler 1.5 s
        // later.
        mHandler.sendEmptyMessageDelayed(1003, 1500);
    }

    /**
     * Logs each requested permission that is currently granted. It runs only on auto-test timeout,
     * and any lookup failure is logged rather than thrown.
     */
    private void printAllGrantedPermissions(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            l0.c_2.logDebug(TAG, "printAllGrantedPermissions----------");
            String[] permissions = pi.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        l0.c_2.logDebug(TAG, "granted permission: " + permission);
                    }
                }
            }
        } catch (Exception e) {
            l0.c_2.logError(TAG, "printAllGrantedPermissions error:" + e);
        }
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logInfo(TAG, "** autoTestTimeOut **");
        printAllGrantedPermissions(this);
        Intent result = new Intent();
        String itemName = "TEST_BT";
        result.putExtra("itemName", itemName);
        // A timeout always reports -1 for the TEST_BT item, whatever the scan has found so far.
        setResult(-1, result);
        finish();
    }

    public final void testFinish() {
        Intent result = new Intent();
        // Manual result code: 1 after a scan that found a device, 0 otherwise.
        if (mTestResult) {
            setResult(1, result);
        } else {
            setResult(0, result);
        }
        finish();
    }

    // for auto test
    @Override
    public void autoTestFinish() {
        Intent result = b_2.b(new StringBuilder("******* in autoTestFinish , testResult:"), testResult, TAG,
                "itemName", "TEST_BT");
        // Auto mode reports 1 on pass and -1 on fail for the TEST_BT item.
        if (mTestResult) {
            setResult(1, result);
        } else {
            setResult(-1, result);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // for auto test
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // auto_test_flag defaults to false, so a launch without extras or without the flag
            // runs in manual mode.
            mAutoTestMode = bundle.getBoolean("auto_test_flag", false);
            b_2.p(new StringBuilder(" ** get mAutoTestMode : "), mAutoTestMode, TAG);
        } else {
            l0.c_2.logDebug(TAG, " in normal test mode *");
        }
    }

    @Override
    public void initResources() {
        super.initResources();
        mScanResult = (TextView) findViewById(com.miui.cit.R.id.cit_scan_result);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            mIsSupportBluetooth = false;
        } else {
            // The list, the retry button and the receiver are set up only when an adapter exists.
            // The lifecycle methods check mIsSupportBluetooth before using them.
            mBtListView = (BluetoothListView) findViewById(com.miui.cit.R.id.bt_list_view);
            mRetryScan = (Button) findViewById(com.miui.cit.R.id.cit_retry_scan);
            mRetryScan.setEnabled(false);
            mRetryScan.setOnClickListener(this);

            mIsSupportBluetooth = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            registerReceiver(mReceiver, filter);
            l0.c_2.logDebug(TAG, "registerReceiver---------------");

            mDevices = new ArrayList();
            if (mAdapter.isEnabled()) {
                mInitState = true;
            } else {
                mInitState = false;
            }
        }
    }

    @Override
    public int getSubContentView() {
        return com.miui.cit.R.layout.item_bluetooth_scan_result_check;
    }

    private void scanBluetooth() {
        // Retry and pass stay disabled until DISCOVERY_FINISHED, and the old results are cleared
        // so that a retry starts from an empty list.
        mRetryScan.setEnabled(false);
        setPassButtonEnable(false);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mDevices.clear();
        mBtListView.setDataList(mDevices);
        mScanResult.setVisibility(View.VISIBLE);
        // startDiscovery returns false when the adapter is off. Enabling the adapter then leads to
        // a STATE_ON broadcast, and the receiver calls scanBluetooth again. If enable also fails,
        // the scan-failed text is shown and nothing further runs.
        if (!adapter.startDiscovery()) {
            mScanResult.setText(com.miui.cit.R.string.cit_bt_enabled_info);
            if (!adapter.enable()) {
                mScanResult.setText(com.miui.cit.R.string.cit_bt_check_scan_failed);
            } else {
                l0.c_2.logDebug(TAG, "bluetooth adapter enable is open---------------");
            }
        } else {
            l0.c_2.logDebug(TAG, "startDiscovery sucess---------------");
            mScanResult.setText(com.miui.cit.R.string.cit_bt_check_scaning);
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adapter on: start discovery. Found devices are listed as they come; when discovery ends
     * with at least one device the test passes (auto mode finishes it), with none retry is
     * offered.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // EXTRA_DEVICE is read for every action, but only the found and name-changed branches
            // use it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    scanBluetooth();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mScanResult.setText(com.miui.cit.R.string.cit_bt_check_scaning);
                mStartTime = System.currentTimeMillis();
                // The first timeout check runs one second after discovery starts.
                mHandler.postDelayed(mScanTimeOutCheck, 1000);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                if (device != null) {
                    // Removing an equal device before adding keeps one entry per device, so a
                    // repeated report or a name change moves the device to the end instead of
                    // duplicating it.
                    mDevices.remove(device);
                    mDevices.add(device);
                    mBtListView.setDataList(mDevices);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Stops the timeout poll whether discovery ended by itself or was cancelled by
                // that poll.
                mHandler.removeCallbacks(mScanTimeOutCheck);
                mRetryScan.setEnabled(true);
                // With no devices found, only the retry button is offered and pass stays disabled.
                if (mDevices.isEmpty()) {
                    mScanResult.setText(com.miui.cit.R.string.cit_bt_check_scan_failed);
                    return;
                }
                mScanResult.setVisibility(View.GONE);
                mTestResult = true;
                setPassButtonEnable(true);
                if (mAutoTestMode) {
                    // In auto mode the receiver unregisters itself, so no further broadcast can
                    // restart a scan before finishing. The flag tells onDestroy that this is
                    // already done.
                    unregisterReceiver(this);
                    mIsUnregisterReceiver = true;
                    callBaseFinish();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mIsSupportBluetooth) {
            l0.c_2.logDebug(TAG, "scanBluetooth---------------");
            // A scan starts on every resume, including a return from another screen.
            scanBluetooth();
        } else {
            mScanResult.setText(com.miui.cit.R.string.cit_bt_no_device);
        }
        if (mAutoTestMode) {
            setPassFailBtnVisiblity(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.miui.cit.R.id.cit_retry_scan) {
            scanBluetooth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsSupportBluetooth) {
            // Discovery is cancelled before the adapter state is restored. For example, Bluetooth
            // that was off at launch and was turned on by scanBluetooth is switched off again.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            if (mAdapter.isEnabled() && !mInitState) {
                mAdapter.disable();
            } else if (mInitState) {
                mAdapter.enable();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsSupportBluetooth && !mIsUnregisterReceiver) {
            unregisterReceiver(mReceiver);
            l0.c_2.logDebug(TAG, "unregisterReceiver---------------");
        }
    }

    @Override
    public String getClassName() {
        return CitBluetoothScanCheckActivity.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_bluetooth_scan);
    }

    @Override
    public String getSummary(Context context) {
        String Summary = context.getString(com.miui.cit.R.string.item_bluetooth_scan_summary);
        return Summary;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(com.miui.cit.R.string.item_bluetooth_scan);
    }
}
