/*
 * Runs a factory check that a plugged-in USB device reports USB 3 support. USB attach and detach
 * broadcasts, and input-device added and removed callbacks, all feed updateUSB3Status. That method
 * reads one or more status nodes through getUsbDevicePluginStatus and keeps the outcome in the
 * mHasSupportUSB3, mHasReadVal, mHasPlugIn and mPlugInPass flags, so a later removal can report
 * what an earlier attach found. This class enables the pass button only after a node has reported
 * support. The receiver and the input listener are registered in onResume and removed in onPause,
 * so events arrive only while the screen is in the foreground.
 */
package com.miui.cit.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.LogUtils;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

import java.util.HashMap;
import java.util.Iterator;

@Configuration("home_usb3_test")
public class CitUSB3CheckActivity extends CitBaseActivity implements InputManager.InputDeviceListener {
    final static String TAG = CitUSB3CheckActivity.class.getSimpleName();
    /**
     * mHasSupportUSB3 and mHasReadVal hold the last node reading: whether it showed support, and
     * whether any node gave a recognised value at all.
     */
    private boolean mHasSupportUSB3 = false;
    private boolean mHasReadVal = false;
    /**
     * Set only by the attach broadcast and never cleared; once true, a later removal reports the
     * result instead of asking for a plug-in again.
     */
    boolean mHasPlugIn = false;
    /**
     * Set only when a node reports support and never reset, so every later attach shows the
     * success text without rereading the nodes.
     */
    private boolean mPlugInPass = false;
    /**
     * Results of getUsbDevicePluginStatus: -1 when no node gave a recognised value, 0 when a node
     * read "false", 1 on a match.
     */
    private final int USB3_Plug_Err = -1;
    private final int USB3_Plug_Fail = 0;
    private final int USB3_Plug_Pass = 1;
    private IntentFilter mIntentFilter;
    private UsbManager mUsbManager;
    /**
     * Read once when the activity object is constructed, before onCreate, from the current menu
     * item; it is the format argument for most of the status strings.
     */
    private final String usbVersion = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();


    private InputManager inputManager;
    /**
     * May hold several comma-separated node paths, which getUsbDevicePluginStatus checks in order;
     * the annotation gives the config key and a single default path.
     */
    @Value(key = "file_path_for_usb3_config", def = "/sys/devices/platform/soc/a600000.ssusb/super_speed")
    private String FILE_PATH_FOR_USB3;

    /**
     * Returns pass at the first node whose text is "true" or contains "super" or "5000". A "false"
     * reading only records fail and the scan goes on, so a later node can still pass. For paths
     * "a,b" where a reads "false" and b reads "high", the result is 0; if b read "5000" it would
     * be 1; if neither held a recognised value, -1.
     */
    private int getUsbDevicePluginStatus() {
        String[] paths = FILE_PATH_FOR_USB3.split(",");
        int status = -1;

        for (String path : paths) {
            String USB3PlugStatus = CitUtils.readFileNode(path);
            CitLog.i(TAG, "getUsbDevicePluginStatus: path = " + path + ", USB3PlugStatus = " + USB3PlugStatus);

            if ("true".equals(USB3PlugStatus) || USB3PlugStatus.contains("super") || USB3PlugStatus.contains("5000")) {
                return USB3_Plug_Pass;
            } else if ("false".equals(USB3PlugStatus)) {
                status = USB3_Plug_Fail;
            }
        }
        return status;
    }

    /**
     * isAttached tells plug-in from removal; action tells the source, 1 for the USB broadcast and
     * 2 for the input-device callbacks.
     */
    final void updateUSB3Status(boolean isAttached, int action) {
        CitLog.i(TAG, "updateUSB3Status() : isAttached=" + isAttached);
        CitLog.i(TAG, "updateUSB3Status() : mPlugInPass=" + mPlugInPass + ",mHasSupportUSB3" + mHasSupportUSB3 + ",mHasReadVal=" + mHasReadVal + " ,mHasPlugIn = " + mHasPlugIn);

        if (isAttached && mPlugInPass) {
            mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_plug_for_usb3_support_test), usbVersion));
            setPassButtonEnable(true);
        } else if (isAttached) {
            // Only broadcast events check UsbManager's host device list; when it is empty the run
            // stops here with pass disabled and fail enabled. Input-device events skip this check.
            if (action == 1) {
                String dev = GetUSBDevices();
                if (dev.equals("")) {
                    mTestPanelTextView.setText(getString(R.string.cit_plug_for_usb3_device_not_detected));
                    setPassButtonEnable(false);
                    setFailButtonEnable(true);
                    return;
                }
            }

            if (mHasSupportUSB3 && mPlugInPass) {
                mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_plug_for_usb3_support_test), usbVersion));
            } else {
                // A 0 records a reading without support, a 1 records support and enables pass, and
                // -1 clears both flags so that a later removal shows the cannot-read text.
                int result = getUsbDevicePluginStatus();
                if (result != USB3_Plug_Err) {
                    if (result == USB3_Plug_Fail) {
                        mHasSupportUSB3 = false;
                        mHasReadVal = true;
                        mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_plug_for_usb3_supported), usbVersion));
                    } else if (result == USB3_Plug_Pass) {
                        mHasSupportUSB3 = true;
                        mHasReadVal = true;
                        mPlugInPass = true;
                        setPassButtonEnable(true);
                        mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_plug_for_usb3_support), usbVersion));
                    }
                } else {
                    mHasSupportUSB3 = false;
                    mHasReadVal = false;
                    mTestPanelTextView.setText(getString(R.string.cit_cannot_read_usb_data));
                }
            }
        } else if (mHasPlugIn) {
            if (mHasSupportUSB3 && mHasReadVal) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_supported_test_pass));
                setPassButtonEnable(true);
            } else if (!mHasReadVal) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_cant_read_data_test));
            } else {
                mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_usb_not_supported_test_not_finish), usbVersion));
            }
        } else {
            // Removal before any attach broadcast has been seen asks the operator to plug in
            // again.
            mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_pleas_plug_test), usbVersion));
        }
    }

    /**
     * Lists each attached host-mode device as vendor and product ids, one per line. Returns ""
     * when UsbManager reports none, which updateUSB3Status treats as no device. Relies on
     * mUsbManager, which onCreate sets.
     */
    public String GetUSBDevices() {
        StringBuilder usbDevices = new StringBuilder();
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        CitLog.i(TAG, "USB Devices(" + deviceList.size() + ") = " + deviceList);
        if (deviceList.isEmpty()) {
            return "";
        }
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            usbDevices.append("idVendor = " + device.getVendorId());
            usbDevices.append(" idProduct = " + device.getProductId());
            usbDevices.append("\n");
        }
        return usbDevices.toString();
    }

    @Override
    public String getClassName() {
        return CitUSB3CheckActivity.class.getName();
    }

    /**
     * Falls back to the built-in USB3 menu string when the current menu item has no title;
     * getItemTitle below does the same.
     */
    @Override
    public String getDescription() {
        String title = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        if (title == null || title.isEmpty()) {
            title = CitApplication.getApp().getString(R.string.main_menu_usb3);
        }
        return title;
    }

    public String getItemTitle() {
        String title = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        if (title == null || title.isEmpty()) {
            title = CitApplication.getApp().getString(R.string.main_menu_usb3);
        }
        return title;
    }

    @Override
    public String getSummary(Context context) {
        // Falls back to the resource summary when the menu item's summary is null or empty.
        String summary = HomeMenuConfigManager.getInstance().getCurMenuItem().getItesummary();
        if (summary == null || summary.isEmpty()) {
            summary = context.getString(R.string.summary_usb3);
        }
        return summary;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CitLog.i(TAG, "onCreate");
        CitLog.i(TAG, "usbVersion:" + usbVersion);
        super.onCreate(savedInstanceState);
        // Pass stays disabled until a node reports support.
        setPassButtonEnable(false);
        inputManager = getApplicationContext().getSystemService(InputManager.class);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mIntentFilter.addAction("android.hardware.usb.action.USB_STATE");
        // Must be set before any attach broadcast arrives; registration happens in onResume, which
        // runs after onCreate.
        mUsbManager = ((UsbManager) getSystemService(Context.USB_SERVICE));
        mTestPanelTextView.setText(String.format(getResources().getString(R.string.cit_pleas_plug_test), usbVersion));
    }

    /** USB device attached: plugged in, check the link; detached: show the result so far. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
                mHasPlugIn = true;
                updateUSB3Status(true, 1);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
                updateUSB3Status(false, 1);
            }
        }
    };

    @Override
    public void onInputDeviceAdded(int deviceId) {
        CitLog.d(TAG, "onInputDeviceAdded " + deviceId);
        CitLog.i(TAG, "ACTION_USB_DEVICE_ATTACHED");
        updateUSB3Status(true, 2);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        LogUtils.logWithId("onInputDeviceChanged,deviceId = ", deviceId, TAG);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        LogUtils.logWithId("onInputDeviceRemoved,ACTION_USB_DEVICE_DETACHED,id is: ", deviceId, TAG);
        updateUSB3Status(false, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mReceiver);
        inputManager.unregisterInputDeviceListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mIntentFilter, RECEIVER_EXPORTED);
        // A null handler delivers the input callbacks on the calling thread's looper.
        inputManager.registerInputDeviceListener(this, null);
    }

}
