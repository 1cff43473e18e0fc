/*
 * Runs a factory Bluetooth tool screen that lists nine test actions and sends each tapped action
 * to a vendor Bluetooth test service. onCreate first asks CitDebugUtils for the AIDL service and
 * falls back to W0.b_2.a() only when that returns null. Each action then uses the AIDL object when
 * it is present. While the screen is open, setupTestEnv switches the normal Bluetooth stack off if
 * it was on and records that in mIsBtEnabled, so closeTestEnv can switch it back on. All rows
 * except the first show a toast and do nothing until bt_on is true; the first row starts a
 * CitBtToolTask thread, and only while bt_on is false.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;

public class CitBTToolTest extends CitBaseActivity implements AdapterView.OnItemClickListener {
    public String TAG = "CitBTToolTest";
    /**
     * Fallback service handle, set only when the AIDL lookup returns null; it stays null when both
     * lookups fail, and then every service call in onItemClick is skipped.
     */
    public W0.b_2 citBtService = null;
    /**
     * Preferred service handle; when non-null, onItemClick calls it and never touches the
     * fallback.
     */
    public V0.c_2 citAidlBtService = null;
    /**
     * Gate for every row except the first: while it is false those rows show a toast and return.
     * Within this class it is only ever cleared, by the row that stops discovery, and the first
     * row runs only while it is false.
     */
    public boolean bt_on = false;
    /**
     * Row order of the list. onItemClick indexes this array by position and then switches on the
     * resource id, so reordering entries moves rows without changing which action a label
     * triggers. Each id also becomes the confirmation toast text after its action runs.
     */
    static final Integer[] s_citToolsArray = new Integer[]{new Integer(R.string.cit_communication_test_item_rse_bluetooth_test),
            new Integer(R.string.cit_packet_items_send),
            new Integer(R.string.cit_packet_items_stop_inquiry),
            new Integer(R.string.cit_communication_test_item_bluetooth_test_connect),
            new Integer(R.string.cit_communication_test_item_bluetooth_test_pair),
            new Integer(R.string.cit_communication_test_item_bluetooth_test_send),
            new Integer(R.string.cit_communication_test_item_dut_rssi_spur_test_enhanced),
            new Integer(R.string.cit_communication_test_item_dut_rssi_spur_test),
            new Integer(R.string.cit_communication_test_item_dut_pwr_level_test),
    };
    private ListView mList;
    private CitBtToolAdapter mAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True only when setupTestEnv found Bluetooth on and turned it off, so closeTestEnv restores
     * the state the user had.
     */
    private boolean mIsBtEnabled = false;
    private CommonToolbar mCommBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitDebugUtils.logInfo(TAG, "** onCreate **" );
        super.setPassFailBtnVisiblity(false);
        // AIDL is tried first; W0.b_2.a() is tried only when this returns null.
        citAidlBtService = CitDebugUtils.getAidlService();
        if (citAidlBtService == null) {
            CitDebugUtils.logInfo(TAG, "** use aidl jar fail, will use vendor.xiaomi.cit.bluetooth-V1.0-java.jar file " );
            try {
                citBtService = W0.b_2.a();
                if (citBtService == null) {
                    CitDebugUtils.logWarn(TAG, "cannot get bluetooth@1.0 Service, citBtService is null,will return " );
                    // Returning here skips setContentView, so no list, adapter or Bluetooth
                    // adapter is set up and setupTestEnv never runs.
                    return;
                }
            } catch (Exception e) {
                // An exception from the fallback lookup is only printed; setup continues with
                // citBtService still null, so the screen opens but service rows send nothing
                // beyond their toast.
                e.printStackTrace();
            }
        } else {
            CitDebugUtils.logInfo(TAG, "** aidl jar success, will use vendor.xiaomi.cit.bluetooth-V1-java.jar file " );
        }
        // supply main layout
        setContentView(R.layout.cit_all_list_layout);
        mAdapter = new CitBtToolAdapter(this, this, s_citToolsArray);
        mCommBar = (CommonToolbar) findViewById(R.id.commbar);
        mCommBar.setLeftText(getString(R.string.cit_communication_test_item_dut_bluetooth_test));
        mCommBar.setNavigationViewClickable(false);
        mCommBar.setOptionMenuVisible(false);

        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Must run after bluetoothAdapter is assigned; it turns Bluetooth off for the test and
        // records whether to restore it.
        setupTestEnv();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            CitDebugUtils.logWarn(TAG, "set vendor.cit.bluetooth.dbam false");
            // Clears the property that the spur-test row sets to true, so it is not left set after
            // this screen closes; a failure here is only logged.
            CitDebugUtils.setSystemProperty("vendor.cit.bluetooth.dbam","false");
        } catch (Exception e){
            CitDebugUtils.logWarn(TAG,  e.getMessage());
        }
        // AuxiliaryRunnable with code 0 runs on a new background thread, so onDestroy does not
        // wait for it.
        Thread thread = new Thread(new AuxiliaryRunnable(0, this));
        thread.start();
    }

    final void closeTestEnv() {
        // Re-enables Bluetooth only when this screen disabled it; clearing the flag makes a second
        // call do nothing.
        if (mIsBtEnabled) {
            bluetoothAdapter.enable();
            mIsBtEnabled = false;
        }
    }


    private void refreshList() {
        // mAdapter is null when onCreate returned early because no service was found, and onResume
        // still calls this method.
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setupTestEnv() {
        // Any state other than STATE_ON, including turning on or turning off, leaves Bluetooth
        // untouched and records nothing to restore.
        if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            bluetoothAdapter.disable();
            mIsBtEnabled = true;
        } else {
            mIsBtEnabled = false;
        }

    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            // The Integer is unboxed for the switch; cases match resource ids, not positions.
            switch (s_citToolsArray[position]) {
                case R.string.cit_communication_test_item_rse_bluetooth_test:
                    // The task thread starts only while bt_on is false, so tapping again once
                    // bt_on is true does nothing here.
                    if (!bt_on) {
                        Thread thread = new Thread(new CitBtToolTask(position, 1, this));
                        thread.start();
                    }
                    break;
                case R.string.cit_packet_items_send:
                    if (bt_on) {
                        // Starts discovery on the AIDL handle when present, otherwise on the
                        // fallback. If both are null nothing is sent, but the label toast still
                        // appears after the switch.
                        if (citAidlBtService != null) {
                            ((V0.c_2)citAidlBtService).startDiscovery();
                        } else if (citBtService != null) {
                            ((W0.b_2)citBtService).startDiscovery();
                        }

                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_dut_pwr_level_test:
                    if (bt_on) {
                        if (citAidlBtService != null) {
                            ((V0.c_2)citAidlBtService).stopDiscovery();
                        } else if (citBtService != null)  {
                            ((W0.b_2)citBtService).stopDiscovery();
                        }

                        // Stopping discovery also clears bt_on, so every gated row is refused
                        // until bt_on becomes true again.
                        bt_on = false;
                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_bluetooth_test_connect:
                    if (bt_on) {
                        if (citAidlBtService != null) {
                            ((V0.c_2)citAidlBtService).startConnect();
                        } else if (citBtService != null) {
                            ((W0.b_2)citBtService).startConnect();
                        }

                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_bluetooth_test_pair:
                    if (bt_on) {
                        if (citAidlBtService != null) {
                            ((V0.c_2)citAidlBtService).startPairing();
                        } else if (citBtService != null) {
                            ((W0.b_2)citBtService).startPairing();
                        }

                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_bluetooth_test_send:
                    if (bt_on) {
                        if (citAidlBtService != null) {
                            ((V0.c_2)citAidlBtService).startSend();
                        } else if (citBtService != null) {
                            ((W0.b_2)citBtService).startSend();
                        }

                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_packet_items_stop_inquiry:
                    if (bt_on) {
                        // This row opens CitBTToolEnhancedTest instead of sending a service
                        // command.
                        Intent intent = new Intent(this, com.miui.cit.auxiliary.CitBTToolEnhancedTest.class);
                        startActivity(intent);
                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_dut_rssi_spur_test_enhanced:
                    if (bt_on) {
                        // Opens CitBluetoothToolRseActivity, which does its own service lookup.
                        Intent intent = new Intent(this, com.miui.cit.auxiliary.CitBluetoothToolRseActivity.class);
                        startActivity(intent);
                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                case R.string.cit_communication_test_item_dut_rssi_spur_test:
                    if (bt_on) {
                        String start_bt_imply_cmd = "ftmdaemon -n -dd";
                        String stop_bt_imply_cmd = "wdsdaemon -su";
                        // Runs four root shell commands in this order, then sets
                        // vendor.cit.bluetooth.dbam to true; onDestroy sets it back to false.
                        CitUtils.getRootExecCmdResult(TAG, start_bt_imply_cmd, false);
                        CitUtils.getRootExecCmdResult(TAG, stop_bt_imply_cmd, false);
                        String start_bt_imply_cmd_reset = "btconfig reset";
                        String bt_full_scan = "btconfig rawcmd 0x3f 0xda 0x1F 0x01 0x00";
                        CitUtils.getRootExecCmdResult(TAG, start_bt_imply_cmd_reset, true);
                        CitUtils.getRootExecCmdResult(TAG, bt_full_scan, true);
                        // A failure to set the property is only logged; the commands above have
                        // already run.
                        try{
                            CitDebugUtils.logWarn(TAG, "set vendor.cit.bluetooth.dbam true");
                            CitDebugUtils.setSystemProperty("vendor.cit.bluetooth.dbam","true");
                        } catch (Exception e){
                            CitDebugUtils.logWarn(TAG,  e.getMessage());
                        }
                        break;
                    } else {
                        Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                        return;
                    }
                default:
                    // Every array entry has its own case, so only an id added to the array without
                    // a matching case lands here.
                    Toast.makeText(this, R.string.cit_communication_test_item_dut_bt_not_support, Toast.LENGTH_SHORT).show();
                    return;
            }
            // Reached only after a break, because every refused row has already returned. The
            // first row is excluded, and every other action echoes its label; the Integer unboxes
            // to the resource-id overload of makeText.
            if (!s_citToolsArray[position].equals(R.string.cit_communication_test_item_rse_bluetooth_test)) {
                Toast.makeText(this, s_citToolsArray[position], Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_communication_test_item_dut_bluetooth_test);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_communication_test_item_dut_bluetooth_test);
    }

    @Override
    public String getClassName() {
        return CitBTToolTest.class.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }
    @Override
    public void initResources(){
        super.initResources();
        setSummaryTvVisibility(false);
    }
}
