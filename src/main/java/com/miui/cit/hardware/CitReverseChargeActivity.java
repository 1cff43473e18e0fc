/*
 * Reverse-charge check: when the simple-mode update sees a USB device attached, it waits two
 * seconds, reads the battery current node once and enables pass if the reading is at least
 * CURRENT_DIFF. It keeps its own UsbManager and its own copies of the progress flags, separate
 * from the parent's private fields of the same names.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class CitReverseChargeActivity extends CitOTGPluginCheckActivity{


    private static final String TAG = CitReverseChargeActivity.class.getSimpleName();
    private boolean mPlugInTest;
    private boolean mPlugOutTest;
    private boolean mFirstUpdate = true;
    private UsbManager mUsbManager;
    private final String CURRENT_NOW = "sys/class/power_supply/battery/current_now";
    private int inCurrent = 0;
    private int outCurrent = 0;
    /**
     * Threshold in the node's units; for example, a reading of 1600000 enables pass, while 1200000
     * only shows the value.
     */
    private int CURRENT_DIFF = 1500000;//unit:ua
    private Handler handler = new Handler();
    /**
     * Shared by updateOTGStatus and the runnable, both of which run on the main thread; each
     * clears it before or after use.
     */
    StringBuilder sb = new StringBuilder();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // If the read fails, getsString returns "waiting" or null, and the sample is skipped.
            try {
                outCurrent = Integer.parseInt(getsString(CURRENT_NOW));
            } catch (NumberFormatException e) {
                CitLog.i(TAG, "current_now unreadable: " + e);
                return;
            }
            sb.append("Current = " + outCurrent + "\n");
            mTestPanelTextView.setText(sb.toString());
            sb.delete(0,sb.length());
            // Pass is only enabled and never disabled, so a later low reading leaves it on.
            if(outCurrent >= CURRENT_DIFF) {
                setPassButtonEnable(true);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**USB对象
         * USBManager
         */
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // mUsbManager is set before this call because the parent's onCreate calls GetUSBDevices,
        // which resolves to the override below and reads this class's field; in the reverse order,
        // that field would still be null there.
        super.onCreate(savedInstanceState);

        // Replaces the start text that the parent chose.
        mTestPanelTextView.setText(getString(R.string.cit_OTG_waiting_in_charge));

        // Routes attach and detach broadcasts to the update override below.
        setOperType(OPER_TYPE_REVERSE_CHARGE);

    }

    @Override
    public void onPassClickListener() {
        super.onPassClickListener();
    }

    @Override
    public void onFailClickListener() {
        super.onFailClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getClassName() {
        return CitReverseChargeActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_Reserse_charge_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_Reserse_charge_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_reverse_charge_check_summary);
    }

    /**
     * Same listing as the parent's, but it uses this class's UsbManager and logs through CitLog.
     */
    @Override
    protected String GetUSBDevices() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        CitLog.i(TAG, "USB Devices(" + String.valueOf(deviceList.size()) + ") = " + deviceList.toString());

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
     * Returns the file's first line, "waiting" if the file cannot be opened or read, or null for
     * an empty file.
     */
    private static String getsString(String str) {
        BufferedReader buf = null;
        String s = "waiting";
        try {
            buf = new BufferedReader(new FileReader(str));
            s = buf.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Each attach posts one delayed reading; a detach does not cancel a pending one, and a second
     * attach posts another.
     */
    @Override
    protected void updateOTGStatus() {
        String Status = GetUSBDevices();
        sb.delete(0, sb.length());
        if (Status.length() > 0) {
            sb.append(getString(R.string.cit_usb_OTG_in_charge));
            sb.append("\n");
            sb.append(Status);
            mPlugInTest = true;
            CitLog.i(TAG,"usb otg in");
            mTestPanelTextView.setText(sb.toString());
            handler.postDelayed(runnable, 2000);
        } else {
            sb.append(getString(R.string.cit_OTG_waiting_in_charge));
            mPlugOutTest = true;
            mPlugInTest = false;
            CitLog.i(TAG,"waiting usb otg in");
            mTestPanelTextView.setText(sb.toString());
        }

    }
}
