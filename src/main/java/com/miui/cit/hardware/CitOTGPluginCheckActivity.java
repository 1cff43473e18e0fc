/*
 * Runs an OTG plug test in which USB attach and detach broadcasts and input-device add and remove
 * callbacks are both routed by mOperType to one of four updateOTGStatus variants, which set the
 * on-screen text and the pass and fail buttons. In plug in/out mode, the test completes on the
 * first unplug after a device has been plugged in with the Type-C connector in each orientation;
 * the orientation is read from a sysfs node on every attach. In the other mode, the test completes
 * once a plug-out and a plug-in have both been seen after the first event. Listeners are active
 * only between onResume and onPause, and subclasses change the mode by calling setOperType after
 * this onCreate.
 */
package com.miui.cit.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class CitOTGPluginCheckActivity extends CitBaseActivity implements InputManager.InputDeviceListener{

    /**
     * Selects the dispatch in the receiver and input-device callbacks: 1 picks the
     * orientation-tracking updates and 2 the simple in/out updates, while any other value makes
     * events do nothing.
     */
    public static final int OPER_TYPE_OTG_PLUG_IN_OUT = 1;
    public static final int OPER_TYPE_REVERSE_CHARGE = 2;
    private UsbManager mUsbManager;

    /**
     * Read on each attach to learn which way the Type-C plug is inserted; getUsbDevicePluginStatus
     * maps its first line.
     */
    private static final String FILE_PATH_FOR_TYPE_C_PLUGIN_STATUS  = "/sys/class/power_supply/usb/typec_cc_orientation";
    private static final String TAG = "CitOTGPluginCheckActivity";
    /**
     * Returned for an empty read or for any value other than 0, 1 or 2; callers then set neither
     * orientation flag.
     */
    private static final int READ_SYS_NODE_ERROR = -1;
    private static final int USB_DEVICE_NOT_PLUGIN = 0;
    private static final int USB_DEVICE_FORWARD_PLUGIN = 1;
    private static final int USB_DEVICE_REVERSE_PLUGIN = 2;

    /*
     * Create input manager object
     */
    private InputManager inputManager;
    private InputDevice inputDevice;
    /**
     * Set by the simple-mode updates once an event after the first shows a device present or
     * absent; when both are true, pass is enabled.
     */
    private boolean mPlugInTest;
    private boolean mPlugOutTest;
    /**
     * Stays true until the first simple-mode update, so the first event after start or after
     * pass/fail never sets either flag above.
     */
    private boolean mFirstUpdate = true;
    private int mOperType;
    /**
     * True when UsbManager already listed a device at start; the next detach in plug in/out mode
     * only clears it, so removing that device does not count toward the test.
     */
    private boolean mFirstEntryHasUsbDevice = false;
    /**
     * Records which Type-C orientations have been seen on attach; once both are true, later
     * attaches only show a re-plug hint and the next detach completes the test. The pass/fail
     * handlers do not reset these flags.
     */
    private boolean mHasForwardPlugin = false;
    private boolean mHasReversePlugin = false;

    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputManager = getApplicationContext().getSystemService(InputManager.class);
        // Pass stays disabled until an update method decides the test is complete.
        setPassButtonEnable(false);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        StringBuilder sb = new StringBuilder();
        /*
         * Modification when entering the test, check whether there is a USB device to pass the scene
         * */
        if(GetUSBDevices().equals("")){
            mFirstEntryHasUsbDevice = false;
            sb.append(getString(R.string.cit_usb_OTG_plug_in_start_test));
        }else{
            mFirstEntryHasUsbDevice = true;
            sb.append(getString(R.string.cit_usb_OTG_in_need_plugout));
        }
        mTestPanelTextView.setText(sb.toString());
        // Plug in/out is the default mode; subclasses switch after calling this onCreate, so their
        // choice replaces this one.
        setOperType(OPER_TYPE_OTG_PLUG_IN_OUT);
    }

    @Override
    public void onPassClickListener() {
        // Clears the simple-mode progress so a rerun starts over; the orientation flags and
        // mFirstEntryHasUsbDevice are kept.
        mPlugInTest = false;
        mPlugOutTest = false;
        mFirstUpdate = true;
        super.onPassClickListener();
    }

    @Override
    public void onFailClickListener() {
        mPlugInTest = false;
        mPlugOutTest = false;
        mFirstUpdate = true;
        super.onFailClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //See onInputDeviceAdded、onInputDeviceChanged、onInputDeviceRemoved
        registerReceiver(mReceiver, mIntentFilter);
        // With a null handler, callbacks arrive on the calling thread's looper, which here is the
        // main thread.
        inputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume, so any plug change while the activity is
        // paused produces no update.
        unregisterReceiver(mReceiver);
        inputManager.unregisterInputDeviceListener(this);
    }

    @Override
    public String getClassName() {
        return CitOTGPluginCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_OTG_plug_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_OTG_plug_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_OTG_plug_check_summary);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Each update re-reads the device list itself, so the device carried in the intent is
            // not used.
            if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                Logger.t(TAG).i("ACTION_USB_DEVICE_ATTACHED");
                switch (mOperType) {
                    case OPER_TYPE_OTG_PLUG_IN_OUT:
                        updateOTGStatus(true);
                        break;
                    case OPER_TYPE_REVERSE_CHARGE:
                        updateOTGStatus();
                        break;
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                Logger.t(TAG).i("ACTION_USB_DEVICE_ATTACHED");
                switch (mOperType) {
                    case OPER_TYPE_OTG_PLUG_IN_OUT:
                        updateOTGStatus(false);
                        break;
                    case OPER_TYPE_REVERSE_CHARGE:
                        updateOTGStatus();
                        break;
                }
            }
        }
    };

    @Override
    public void onInputDeviceAdded(int deviceId) {
        Log.d(TAG, "onInputDeviceAdded " + deviceId);
        Log.i(TAG, "ACTION_USB_DEVICE_ATTACHED");
        // Input devices reach the same state as the broadcasts through this path, but they are
        // identified by id rather than by the UsbManager list.
        switch (mOperType) {
            case OPER_TYPE_OTG_PLUG_IN_OUT:
                updateOTGStatus(true,deviceId);
                break;
            case OPER_TYPE_REVERSE_CHARGE:
                updateOTGStatus(deviceId);
                break;
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        Log.d(TAG, "onInputDeviceChanged,id is: " + deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        Log.d(TAG, "onInputDeviceRemoved,ACTION_USB_DEVICE_DETACHED,id is: " + deviceId);
        // Removal is handled like a detach; in simple mode, the id lookup decides which branch
        // runs.
        switch (mOperType) {
            case OPER_TYPE_OTG_PLUG_IN_OUT:
                updateOTGStatus(false,deviceId);
                break;
            case OPER_TYPE_REVERSE_CHARGE:
                updateOTGStatus(deviceId);
                break;
            }
    }

    /*
     * return: "" if no USB device is connected;
     *         else vendor and product ids of each connected USB device
     * */
    protected String GetUSBDevices() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        // The device lines follow HashMap iteration order, so their order is unspecified.
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        Logger.t(TAG).i("USB Devices(" + String.valueOf(deviceList.size()) + ") = " + deviceList.toString());

        if (deviceList.isEmpty()) {
            return "";
        } else {
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                sb.append("idVendor = " + String.valueOf(device.getVendorId()));
                sb.append(" idProduct = " + String.valueOf(device.getProductId()));
                sb.append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * Also stores the looked-up device in the inputDevice field. Returns null when InputManager
     * has no device for the id; the attach path treats that as an error and the simple update
     * treats it as unplugged.
     */
    protected String GetUSBDevices(int deviceId) {
        StringBuilder sb = new StringBuilder();
        inputDevice = inputManager.getInputDevice(deviceId);
        if (inputDevice == null) {
            Log.e(TAG, "get USB devices is null");
            return null;
        } else {
            sb.append("device id = " + String.valueOf(inputDevice.getId()) + "\n");
            sb.append("device name = " + inputDevice.getName());
            sb.append("\n");
            return sb.toString();
        }
    }

    /**
     * Plug in/out step driven by the UsbManager broadcasts. Example starting with no device: a
     * forward plug-in sets mHasForwardPlugin, the unplug shows the plain out text, a reverse
     * plug-in sets mHasReversePlugin, and the next unplug shows completion and enables pass.
     */
    protected void updateOTGStatus(boolean isAttached) {
        Logger.t(TAG).i("updateOTGStatus: isAttached=" + isAttached);
        Logger.t(TAG).i("updateOTGStatus: mHasReversePlugin=" + mHasReversePlugin + ",mHasForwardPlugin" + mHasForwardPlugin + ",mFirstEntryHasUsbDevice" + mFirstEntryHasUsbDevice);
        StringBuilder sb = new StringBuilder();
        String Status = GetUSBDevices();
        if (isAttached) {
            // An attach broadcast with an empty list ends here: pass is blocked and fail is
            // offered.
            if (Status.equals("")) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_error_condition));
                setPassButtonEnable(false);
                setFailButtonEnable(true);
                return;
            } else {
                /*if two reverse plugin,don't change plugin mode status flag
                  if two forward plugin,don't change plugin mode status flag*/
                if (mHasReversePlugin && mHasForwardPlugin) {
                    mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_plug_re_plugin));
                } else {
                    // The sysfs node can be read twice here; a value of 0 or the error code leaves
                    // both flags unchanged, so that plug-in does not count.
                    if (USB_DEVICE_FORWARD_PLUGIN == getUsbDevicePluginStatus()) {
                        mHasForwardPlugin = true;
                    } else if (USB_DEVICE_REVERSE_PLUGIN == getUsbDevicePluginStatus()) {
                        mHasReversePlugin = true;
                    }
                    // A non-empty Status already ends with a newline, so the waiting text starts
                    // on its own line.
                    mTestPanelTextView.setText(Status + getString(R.string.cit_OTG_waiting_out));
                }
            }
        } else {
            //when first entry,no need this conditon flag to set pass button unenable
            if (mFirstEntryHasUsbDevice) {
                // Clearing the flag means only the first detach is skipped; later detaches go on
                // to the checks below.
                mFirstEntryHasUsbDevice = false;
                mTestPanelTextView.setText(getString(R.string.cit_OTG_waiting_in));
                return;
            } else if (mHasForwardPlugin && mHasReversePlugin) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_plug_out_test_complete));
                // When CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest is set, pass() is
                // called without waiting for the button; the button is enabled in either case.
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
                setPassButtonEnable(true);
                return;
            } else {
                // An unplug before both orientations are seen changes no state and only updates
                // the prompt.
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_out));
            }
        }
    }

    /**
     * Simple-mode step driven by the broadcasts. Example from a clean start: the first attach
     * records nothing, the detach sets mPlugOutTest, and the next attach sets mPlugInTest and
     * enables pass, so three events are needed.
     */
    protected void updateOTGStatus() {
        StringBuilder sb = new StringBuilder();
        String Status = GetUSBDevices();
        if (Status.length() > 0) {
            sb.append(getString(R.string.cit_usb_OTG_in));
            sb.append("\n");
            sb.append(Status);
            if (!mFirstUpdate) {
                mPlugInTest = true;
            }
            Logger.t(TAG).i("usb otg in");
        } else {
            sb.append(getString(R.string.cit_OTG_waiting_in));
            if (!mFirstUpdate) {
                mPlugOutTest = true;
            }
            Logger.t(TAG).i("waiting usb otg in");
        }
        // Cleared after the checks, so only the very first event is skipped.
        mFirstUpdate = false;
        // Pass is only ever enabled here and never disabled, so later events cannot undo it.
        if (mPlugInTest && mPlugOutTest) {
            setPassButtonEnable(true);
        }
        mTestPanelTextView.setText(sb.toString());
    }

    /**
     * Same flow as the broadcast version, but the attach check uses the input device looked up by
     * id; on removal the lookup result is unused and only the flags decide the text.
     */
    private void updateOTGStatus(boolean isAttached,int deviceId) {
        Logger.t(TAG).i("updateOTGStatus: isAttached=" + isAttached);
       Logger.t(TAG).i("updateOTGStatus: mHasReversePlugin=" + mHasReversePlugin + ",mHasForwardPlugin" + mHasForwardPlugin + ",mFirstEntryHasUsbDevice" + mFirstEntryHasUsbDevice);
        StringBuilder sb = new StringBuilder();
        String Status = GetUSBDevices(deviceId);
        if (isAttached) {
            // A failed lookup by id counts as the error case too.
            if (Status == null || Status.equals("")) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_error_condition));
                setPassButtonEnable(false);
                setFailButtonEnable(true);
                return;
            } else {
                /*if two reverse plugin,don't change plugin mode status flag
                  if two forward plugin,don't change plugin mode status flag*/
                    if (mHasReversePlugin && mHasForwardPlugin) {
                        mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_plug_re_plugin));
                    } else {
                        if (USB_DEVICE_FORWARD_PLUGIN == getUsbDevicePluginStatus()) {
                            mHasForwardPlugin = true;
                        } else if (USB_DEVICE_REVERSE_PLUGIN == getUsbDevicePluginStatus()) {
                            mHasReversePlugin = true;
                        }
                        mTestPanelTextView.setText(Status + getString(R.string.cit_OTG_waiting_out));
                    }
                }
        } else {
            //when first entry,no need this conditon flag to set pass button unenable
            if (mFirstEntryHasUsbDevice) {
                mFirstEntryHasUsbDevice = false;
                mTestPanelTextView.setText(getString(R.string.cit_OTG_waiting_in));
                return;
            } else if (mHasForwardPlugin && mHasReversePlugin) {
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_plug_out_test_complete));
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
                setPassButtonEnable(true);
                return;
            } else {
                mTestPanelTextView.setText(getString(R.string.cit_usb_OTG_out));
            }
        }
    }

    /**
     * Input-device counterpart of the no-argument simple update; a null lookup takes the waiting
     * branch and can set mPlugOutTest.
     */
    private void updateOTGStatus(int deviceId) {
        StringBuilder sb = new StringBuilder();
        String Status = GetUSBDevices(deviceId);
        if (Status != null && Status.length() > 0) {
            sb.append(getString(R.string.cit_usb_OTG_in));
            sb.append("\n");
            sb.append(Status);
            if (!mFirstUpdate) {
                mPlugInTest = true;
            }
            Logger.t(TAG).i("usb otg in");
        } else {
            sb.append(getString(R.string.cit_OTG_waiting_in));
            if (!mFirstUpdate) {
                mPlugOutTest = true;
            }
            Logger.t(TAG).i("waiting usb otg in");
        }
        mFirstUpdate = false;
        if (mPlugInTest && mPlugOutTest) {
            setPassButtonEnable(true);
        }
        mTestPanelTextView.setText(sb.toString());
    }

    /*
     * Reads typec_cc_orientation: 0 not plugged in, 1 forward plug in, 2 reverse plug in
     * */
    private int getUsbDevicePluginStatus() {
        String typecPlugStatus = readSysValue(FILE_PATH_FOR_TYPE_C_PLUGIN_STATUS);
        Logger.t(TAG).i("getUsbDevicePluginStatus: typecPlugStatus=" + typecPlugStatus);
        if ("".equals(typecPlugStatus)){
            return READ_SYS_NODE_ERROR;
        }else{
            int typecPlugStatusValue = Integer.parseInt(typecPlugStatus);
            switch (typecPlugStatusValue){
                case USB_DEVICE_NOT_PLUGIN:
                    return USB_DEVICE_NOT_PLUGIN;
                case USB_DEVICE_FORWARD_PLUGIN:
                    return USB_DEVICE_FORWARD_PLUGIN;
                case USB_DEVICE_REVERSE_PLUGIN:
                    return USB_DEVICE_REVERSE_PLUGIN;
                default:
                    return READ_SYS_NODE_ERROR;
            }
        }
    }

    /**
     * Returns the file's first line, or an empty string if opening or reading throws; both readers
     * are closed in finally whatever happens.
     */
    private String readSysValue(String sysPath) {
        Logger.t(TAG).i("readSysValue: sysPath=" + sysPath);
        String value = "";
        FileReader fr = null;
        BufferedReader buf = null;
        try {
            fr = new FileReader(sysPath);
            buf = new BufferedReader(fr);
            value = buf.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t(TAG).e("Read value throw exception, the file path is:" + sysPath
                    + "\nthe exception is:" + e.getMessage());
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    /**
     * Public so that subclasses can pick the dispatch after super.onCreate; it only stores the
     * value, and events that arrive later use it.
     */
    public void setOperType(int operType) {
        Logger.t(TAG).i("setOperType: operType=" + operType);
        mOperType = operType;
    }
}
