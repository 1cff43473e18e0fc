/*
 * Runs a factory test of USB OTG in which a USB device must be plugged into the Type-C port in
 * both orientations and then removed. Two event sources feed the same state: a broadcast receiver
 * for USB attach and detach intents, which lists devices through UsbManager, and an InputManager
 * listener, which looks up one input device by id. Both are registered in onResume and removed in
 * onPause. In plug in/out mode (mOperType 1), each attach reads the cc orientation node to set a
 * forward or reverse flag, and a later detach with both flags set enables pass. In reverse-charge
 * mode (2), one plug-in and one plug-out event after the first update enable pass.
 */
package com.miui.cit.battery;

import R.b_2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.HashMap;
import java.util.Iterator;

public class CitOTGPlugCheckActivity extends CitBaseActivity implements InputManager.InputDeviceListener {
    /**
     * Values of mOperType; the receiver and the input listener use them to choose an update path,
     * and onCreate always starts in plug in/out mode.
     */
    public static final int OPER_TYPE_OTG_PLUG_IN_OUT = 1;
    public static final int OPER_TYPE_REVERSE_CHARGE = 2;
    private static final int READ_SYS_NODE_ERROR = -1;
    public static final String SPECIAL_PRODUCT_ID = "3ffc";
    public static final String SPECIAL_VENDOR_ID = "3206";
    static final String TAG = CitOTGPlugCheckActivity.class.getSimpleName();
    /**
     * Results of getUsbDevicePluginStatus for the orientation node; checkOTGDevice compares
     * against the literals 1 and 2 rather than these names.
     */
    private static final int USB_DEVICE_FORWARD_PLUGIN = 1;
    private static final int USB_DEVICE_NOT_PLUGIN = 0;
    private static final int USB_DEVICE_REVERSE_PLUGIN = 2;
    private InputDevice inputDevice;
    private InputManager inputManager;
    /**
     * Comes from the "tow_typec" entry of the OTG menu config; when true, attach handling also
     * reads CHARGE_DIRECTION to tell which of two ports is in use.
     */
    private boolean isTwoTypec;
    /**
     * Set once both orientations have passed on the port whose typec_port_num reads "0";
     * shortResult is its counterpart for "1". Together they decide whether the orientation flags
     * are cleared for the other port or kept for the final detach.
     */
    private boolean longResult;
    private IntentFilter mIntentFilter;
    int mOperType;
    /**
     * Reverse-charge mode counters: one plug-in and one plug-out must each be seen after the first
     * update; both are reset by the pass and fail buttons.
     */
    private boolean mPlugInTest;
    private boolean mPlugOutTest;
    private UsbManager mUsbManager;
    private boolean shortResult;
    /**
     * The first update after entry, or after a pass or fail click, only shows the current state;
     * it does not count as a plug event, so a device already attached when the screen opens is not
     * counted as plugged in.
     */
    private boolean mFirstUpdate = true;
    /**
     * True when a device was already attached in onCreate; the first detach then only clears this
     * flag and shows a prompt instead of judging the orientations.
     */
    private boolean mFirstEntryHasUsbDevice = false;
    /**
     * Orientation flags that checkOTGDevice sets from node values 1 and 2; both must be true
     * before a detach can enable pass.
     */
    private boolean mHasForwardPlugin = false;
    private boolean mHasReversePlugin = false;
    /**
     * Default orientation node; onCreate replaces it when the config has a non-empty
     * "cc_orientation_path_config".
     */
    private String FILE_PATH_FOR_TYPE_C_PLUGIN_STATUS = "/sys/class/qcom-battery/cc_orientation";
    private String CHARGE_DIRECTION = "/sys/class/power_supply/usb/typec_port_num";
    /**
     * Only attach and detach actions are handled. Mode 1 passes the attach flag on, while mode 2
     * rescans the whole device list and does not look at which action arrived.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isAttached = "android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action);
            if (!isAttached && !"android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                return;
            }
            if (CitOTGPlugCheckActivity.this.mOperType == OPER_TYPE_OTG_PLUG_IN_OUT) {
                CitOTGPlugCheckActivity.this.updateOTGStatus(isAttached);
            } else if (CitOTGPlugCheckActivity.this.mOperType == OPER_TYPE_REVERSE_CHARGE) {
                CitOTGPlugCheckActivity.this.updateOTGStatus();
            }
        }
    };

    /**
     * An empty device list shows the error text and leaves only the fail button enabled.
     * Otherwise, while either orientation is still missing, the orientation node is read and the
     * matching flag is set. The panel then shows the device list plus one message when both flags
     * are now set, or another message when only one is. A node value of 0 or -1 changes neither
     * the flags nor the text. Once both flags are already set, only a fixed message is shown.
     */
    private void checkOTGDevice() {
        String strGetUSBDevices = GetUSBDevices();
        if (strGetUSBDevices.equals("")) {
            this.mTestPanelTextView.setText(getString(2131690319));
            setPassButtonEnable(false);
            setFailButtonEnable(true);
            return;
        }
        if (!this.mHasReversePlugin || !this.mHasForwardPlugin) {
            // Example: the node reads "1", so mHasForwardPlugin becomes true; if reverse was seen
            // on an earlier attach, the panel gets the both-orientations text.
            if (1 == getUsbDevicePluginStatus()) {
                this.mHasForwardPlugin = true;
                if (this.mHasReversePlugin) {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689629)).toString());
                    return;
                } else {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689628)).toString());
                    return;
                }
            }
            // The node is read a second time here, so this check sees a fresh value rather than
            // the one tested above.
            if (2 == getUsbDevicePluginStatus()) {
                this.mHasReversePlugin = true;
                if (this.mHasForwardPlugin) {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689629)).toString());
                    return;
                } else {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689628)).toString());
                    return;
                }
            }
            return;
        }
        this.mTestPanelTextView.setText(getString(2131690326));
    }

    /**
     * Builds one line per device from the UsbManager list, with ids printed in decimal. It returns
     * "" when there are no devices, and callers treat "" as nothing attached.
     */
    public String GetUSBDevices() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, UsbDevice> deviceList = this.mUsbManager.getDeviceList();
        Iterator<UsbDevice> it = deviceList.values().iterator();
        l0.c_2.logInfo(TAG, "USB Devices(" + String.valueOf(deviceList.size()) + ") = " + deviceList.toString());
        if (deviceList.isEmpty()) {
            return "";
        }
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            UsbDevice next = it.next();
            // The special-id filter applies only when the list holds exactly one device; with two
            // or more devices the special pair is listed like any other. The constants are parsed
            // as hex, so they match vendor id 12806 (0x3206) and product id 16380 (0x3ffc).
            if (deviceList.size() == 1) {
                int vendorId = next.getVendorId();
                int productId = next.getProductId();
                String str = TAG;
                l0.c_2.logInfo(str, "** get vedorID: " + vendorId + ",productID: " + productId);
                // A lone device with the special vendor/product id is not counted as an OTG device
                if (vendorId == Integer.parseInt("3206", 16) && productId == Integer.parseInt("3ffc", 16)) {
                    l0.c_2.logInfo(str, "** detect special SPECIAL_VENDOR_ID and SPECIAL_PRODUCT_ID **");
                    return "";
                }
            }
            sb.append("idVendor = " + String.valueOf(next.getVendorId()));
            sb.append(" idProduct = " + String.valueOf(next.getProductId()));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Handles USB broadcast attach and detach in plug in/out mode. On a single-port device an
     * attach only runs checkOTGDevice. On a two-port device, when the first port finishes both
     * orientations, the flags are cleared and a toast is shown so the other port starts from
     * nothing. When the second port finishes, the flags stay set for the detach. Example: port "0"
     * completes, so longResult is true while shortResult is false, and the flags are cleared. Port
     * "1" then completes with longResult already true, so the flags stay set and the next detach
     * enables pass.
     */
    public void updateOTGStatus(boolean z) {
        l0.c_2.logInfo(TAG, "updateOTGStatus(boolean isAttached)");
        l0.c_2.logInfo(TAG, "updateOTGStatus: isAttached=" + z);
        l0.c_2.logInfo(TAG, "updateOTGStatus: mHasReversePlugin=" + this.mHasReversePlugin + ",mHasForwardPlugin" + this.mHasForwardPlugin + ",mFirstEntryHasUsbDevice" + this.mFirstEntryHasUsbDevice);
        if (z) {
            if (this.isTwoTypec) {
                String strReadFileNode = CitUtils.readFileNode(this.CHARGE_DIRECTION);
                if ("0".equals(strReadFileNode)) {
                    checkOTGDevice();
                    // checkOTGDevice may have just set the second flag, so this test runs after it
                    // rather than before.
                    if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                        this.longResult = true;
                        if (!this.shortResult) {
                            this.mHasReversePlugin = false;
                            this.mHasForwardPlugin = false;
                            Toast.makeText(getApplicationContext(), 2131689978, 1).show();
                        }
                    }
                } else if ("1".equals(strReadFileNode)) {
                    checkOTGDevice();
                    if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                        this.shortResult = true;
                        if (!this.longResult) {
                            this.mHasReversePlugin = false;
                            this.mHasForwardPlugin = false;
                            Toast.makeText(getApplicationContext(), 2131689932, 1).show();
                        }
                    }
                } else {
                    // Any other node value, including "-1" from a failed read, is shown in the toast
                    // and no orientation is recorded.
                    Toast.makeText(getApplicationContext(), getString(2131689888) + strReadFileNode, 1).show();
                }
            } else {
                checkOTGDevice();
            }
        } else if (!this.mFirstEntryHasUsbDevice) {
            if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                this.mTestPanelTextView.setText(getString(2131690325));
                setPassButtonEnable(true);
            } else {
                this.mTestPanelTextView.setText(getString(2131690323));
            }
        } else {
            // Clearing the flag makes later detaches judge normally; the first removal of the
            // device found at entry only returns the screen to its waiting text.
            this.mFirstEntryHasUsbDevice = false;
            this.mTestPanelTextView.setText(getString(2131689626));
        }
    }

    /**
     * Reverse-charge mode scan of the USB device list: a non-empty list counts as plugged in and
     * an empty one as plugged out, but neither counts on the first update. Example: entry shows
     * the state only; an attach sets mPlugInTest, a detach sets mPlugOutTest, and pass is then
     * enabled. Either order works.
     */
    public void updateOTGStatus() {
        l0.c_2.logDebug(TAG, "updateOTGStatus()");
        StringBuilder sb = new StringBuilder();
        String strGetUSBDevices = GetUSBDevices();
        if (strGetUSBDevices.length() > 0) {
            sb.append(getString(2131690320));
            sb.append("\n");
            sb.append(strGetUSBDevices);
            if (!this.mFirstUpdate) {
                this.mPlugInTest = true;
            }
            l0.c_2.logInfo(TAG, "usb otg in");
        } else {
            sb.append(getString(2131689626));
            if (!this.mFirstUpdate) {
                this.mPlugOutTest = true;
            }
            l0.c_2.logInfo(TAG, "waiting usb otg in");
        }
        this.mFirstUpdate = false;
        if (this.mPlugInTest && this.mPlugOutTest) {
            setPassButtonEnable(true);
        }
        this.mTestPanelTextView.setText(sb.toString());
    }

    @Override
    public String getClassName() {
        return CitOTGPlugCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689625);
    }

    /**
     * Returns the same string resource as getDescription.
     */
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689625);
    }

    @Override
    public String getSummary(Context context) {
        String str = TAG;
        l0.c_2.logInfo(str, "getSummary:" + this.isTwoTypec);
        // isTwoTypec is only assigned in onCreate, so before that this returns the single-port
        // summary.
        if (!this.isTwoTypec) {
            return context.getString(2131689624);
        }
        return context.getString(2131690316);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String str = TAG;
        // Reads the OTG section of the home menu config; only the two-port flag and the
        // orientation node path are taken from it.
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_otg_test");
        if (homeMenuListConfig.containsKey("tow_typec")) {
            this.isTwoTypec = ((Boolean) homeMenuListConfig.getOrDefault("tow_typec", "false")).booleanValue();
        }
        super.onCreate(bundle);
        String str2 = (String) homeMenuListConfig.getOrDefault("cc_orientation_path_config", "");
        if (!TextUtils.isEmpty(str2)) {
            l0.c_2.logInfo(str, "** get OTG_CC_ORIENTATION from json: " + str2);
            this.FILE_PATH_FOR_TYPE_C_PLUGIN_STATUS = str2;
        } else {
            l0.c_2.logInfo(str, "** there is no OTG_CC_ORIENTATION val from json **");
        }
        // onResume registers the input listener on this manager, so it must be set here first.
        this.inputManager = getApplicationContext().getSystemService(InputManager.class);
        setPassButtonEnable(false);
        this.mIntentFilter = new IntentFilter();
        this.mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        this.mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // GetUSBDevices below dereferences mUsbManager, so it must be assigned before the entry
        // check.
        this.mUsbManager = (UsbManager) getSystemService("usb");
        StringBuilder sb = new StringBuilder();
        // Records whether a device is already attached at entry; see mFirstEntryHasUsbDevice for
        // how the first detach is then treated.
        if (GetUSBDevices().equals("")) {
            this.mFirstEntryHasUsbDevice = false;
            sb.append(getString(2131690324));
        } else {
            this.mFirstEntryHasUsbDevice = true;
            sb.append(getString(2131690322));
        }
        this.mTestPanelTextView.setText(sb.toString());
        setOperType(1);
    }

    @Override
    public void onFailClickListener() {
        // Resetting the counters and mFirstUpdate means a retry treats its next event as a fresh
        // first update.
        this.mPlugInTest = false;
        this.mPlugOutTest = false;
        this.mFirstUpdate = true;
        super.onFailClickListener();
    }

    /**
     * Mode 1 routes to the attach path by device id and mode 2 to the reverse-charge path; any
     * other mode is ignored.
     */
    @Override
    public void onInputDeviceAdded(int i) {
        l0.c_2.logDebug(TAG, "onInputDeviceAdded " + i);
        l0.c_2.logInfo(TAG, "ACTION_USB_DEVICE_ATTACHED");
        int i2 = this.mOperType;
        if (i2 != 1) {
            if (i2 == 2) {
                updateOTGStatus(i);
                return;
            }
            return;
        }
        updateOTGStatus(true, i);
    }

    @Override
    public void onInputDeviceChanged(int i) {
        b_2.k("onInputDeviceChanged,id is: ", i, TAG);
    }

    /**
     * In mode 2 the removed id usually no longer resolves, so GetUSBDevices(i) returns null and
     * the event counts as a plug-out.
     */
    @Override
    public void onInputDeviceRemoved(int i) {
        b_2.k("onInputDeviceRemoved,ACTION_USB_DEVICE_DETACHED,id is: ", i, TAG);
        int i2 = this.mOperType;
        if (i2 != 1) {
            if (i2 == 2) {
                updateOTGStatus(i);
                return;
            }
            return;
        }
        updateOTGStatus(false, i);
    }

    @Override
    public void onPassClickListener() {
        this.mPlugInTest = false;
        this.mPlugOutTest = false;
        this.mFirstUpdate = true;
        super.onPassClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters both sources registered in onResume so that no events reach a paused screen.
        unregisterReceiver(this.mReceiver);
        this.inputManager.unregisterInputDeviceListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(this.mReceiver, this.mIntentFilter);
        // With a null handler, the listener is called on the calling thread's looper, which here
        // is the main thread, so the text view can be updated directly.
        this.inputManager.registerInputDeviceListener(this, null);
    }

    public void setOperType(int i) {
        l0.c_2.logInfo(TAG, "setOperType: operType=" + i);
        this.mOperType = i;
    }

    /**
     * Same logic as the broadcast version, except that the device is identified by its input
     * device id. An id that no longer resolves makes checkOTGDevice(i) show the no-device error.
     */
    private void updateOTGStatus(boolean z, int i) {
        l0.c_2.logInfo(TAG, "updateOTGStatus(boolean isAttached,int deviceId)");
        l0.c_2.logInfo(TAG, "updateOTGStatus: isAttached=" + z);
        l0.c_2.logInfo(TAG, "updateOTGStatus: mHasReversePlugin=" + this.mHasReversePlugin + ",mHasForwardPlugin" + this.mHasForwardPlugin + ",mFirstEntryHasUsbDevice" + this.mFirstEntryHasUsbDevice);
        if (z) {
            if (this.isTwoTypec) {
                String strReadFileNode = CitUtils.readFileNode(this.CHARGE_DIRECTION);
                if ("0".equals(strReadFileNode)) {
                    checkOTGDevice(i);
                    if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                        this.longResult = true;
                        if (!this.shortResult) {
                            this.mHasReversePlugin = false;
                            this.mHasForwardPlugin = false;
                            Toast.makeText(getApplicationContext(), 2131689978, 1).show();
                        }
                    }
                } else if ("1".equals(strReadFileNode)) {
                    checkOTGDevice(i);
                    if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                        this.shortResult = true;
                        if (!this.longResult) {
                            this.mHasReversePlugin = false;
                            this.mHasForwardPlugin = false;
                            Toast.makeText(getApplicationContext(), 2131689932, 1).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(2131689888) + strReadFileNode, 1).show();
                }
            } else {
                checkOTGDevice(i);
            }
        } else if (!this.mFirstEntryHasUsbDevice) {
            if (this.mHasForwardPlugin && this.mHasReversePlugin) {
                this.mTestPanelTextView.setText(getString(2131690325));
                setPassButtonEnable(true);
            } else {
                this.mTestPanelTextView.setText(getString(2131690323));
            }
        } else {
            this.mFirstEntryHasUsbDevice = false;
            this.mTestPanelTextView.setText(getString(2131689626));
        }
    }

    /**
     * Looks up one input device by id and stores it in the inputDevice field. It returns null if
     * the id is unknown, or else two lines with the device's id and name.
     */
    public String GetUSBDevices(int i) {
        StringBuilder sb = new StringBuilder();
        InputDevice inputDevice = this.inputManager.getInputDevice(i);
        this.inputDevice = inputDevice;
        if (inputDevice == null) {
            l0.c_2.logError(TAG, "get USB devices is null");
            return null;
        }
        sb.append("device id = " + String.valueOf(this.inputDevice.getId()) + "\n");
        sb.append("device name = " + String.valueOf(this.inputDevice.getName()));
        sb.append("\n");
        return sb.toString();
    }

    /**
     * A null result from the lookup is treated the same as an empty list; the rest matches
     * checkOTGDevice().
     */
    private void checkOTGDevice(int i) {
        String strGetUSBDevices = GetUSBDevices(i);
        if (strGetUSBDevices == null || strGetUSBDevices.equals("")) {
            this.mTestPanelTextView.setText(getString(2131690319));
            setPassButtonEnable(false);
            setFailButtonEnable(true);
            return;
        }
        if (!this.mHasReversePlugin || !this.mHasForwardPlugin) {
            if (1 == getUsbDevicePluginStatus()) {
                this.mHasForwardPlugin = true;
                if (this.mHasReversePlugin) {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689629)).toString());
                    return;
                } else {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689628)).toString());
                    return;
                }
            }
            if (2 == getUsbDevicePluginStatus()) {
                this.mHasReversePlugin = true;
                if (this.mHasForwardPlugin) {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689629)).toString());
                    return;
                } else {
                    this.mTestPanelTextView.setText(new StringBuilder().append(strGetUSBDevices).append(getString(2131689628)).toString());
                    return;
                }
            }
            return;
        }
        this.mTestPanelTextView.setText(getString(2131690326));
    }

    /**
     * Reverse-charge update driven by input device id; a null lookup counts as plug-out, with the
     * same first-update rule as updateOTGStatus().
     */
    private void updateOTGStatus(int i) {
        l0.c_2.logDebug(TAG, "updateOTGStatus(int deviceId)");
        StringBuilder sb = new StringBuilder();
        String strGetUSBDevices = GetUSBDevices(i);
        if (strGetUSBDevices != null && strGetUSBDevices.length() > 0) {
            sb.append(getString(2131690320));
            sb.append("\n");
            sb.append(strGetUSBDevices);
            if (!this.mFirstUpdate) {
                this.mPlugInTest = true;
            }
            l0.c_2.logInfo(TAG, "usb otg in");
        } else {
            sb.append(getString(2131689626));
            if (!this.mFirstUpdate) {
                this.mPlugOutTest = true;
            }
            l0.c_2.logInfo(TAG, "waiting usb otg in");
        }
        this.mFirstUpdate = false;
        if (this.mPlugInTest && this.mPlugOutTest) {
            setPassButtonEnable(true);
        }
        this.mTestPanelTextView.setText(sb.toString());
    }

    /**
     * Maps the orientation node to 0, 1 or 2. An empty read, or any other number including "-1",
     * gives -1. Examples: "2" gives 2, "3" gives -1, and "" gives -1.
     */
    private int getUsbDevicePluginStatus() {
        String strReadFileNode = CitUtils.readFileNode(this.FILE_PATH_FOR_TYPE_C_PLUGIN_STATUS);
        l0.c_2.logInfo(TAG, "getUsbDevicePluginStatus: typecPlugStatus=" + strReadFileNode);
        if ("".equals(strReadFileNode)) {
            return -1;
        }
        int i = Integer.parseInt(strReadFileNode);
        if (i != 0) {
            if (i != 1) {
                return i != 2 ? -1 : 2;
            }
            return 1;
        }
        return 0;
    }
}
