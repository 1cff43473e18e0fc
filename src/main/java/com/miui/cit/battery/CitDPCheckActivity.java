package com.miui.cit.battery;

import com.miui.cit.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

/**
 * Runs the DisplayPort check while the activity is in the foreground, listening for USB attach,
 * detach and connected-state broadcasts. Each broadcast posts a message that runs 500 ms later on
 * the main looper, and that message reads a status node: "1" means DP is supported, "0" means it
 * is not, and any other value is a read error. The flags shared by updateDPStatus and
 * updateUSBDPStatus record what has been seen so far, and both methods use them to pick the panel
 * text. Pass is enabled once the node reads "1", and stays reachable when the cable is unplugged
 * afterwards.
 */
@Configuration("home_dp_test")
public class CitDPCheckActivity extends CitBaseActivity {
    public final String TAG = CitDPCheckActivity.class.getSimpleName();

    /**
     * The filter is built in onCreate and used in onResume, so onCreate must run before any
     * registration.
     */
    private IntentFilter mIntentFilter;
    /**
     * The node path comes from the annotated key, with the shown sysfs file as its default.
     */
    @Value(key = "dp_check_config_path", def = "/sys/class/power_supply/usb/has_dp")
    private String File_Path_For_DP;
    /**
     * mHasSupportDP and mPlugInPass are only ever set together, on a node read of "1".
     */
    private boolean mHasSupportDP = false;
    /**
     * This flag is true after a read of "1" or "0", and false after a read error.
     */
    private boolean mHasReadVal = false;
    /**
     * This flag is set on attach or on a connected USB state, and is never cleared, so a later
     * detach is judged as a second plug event.
     */
    public boolean mHasPlugIn = false;
    private boolean mPlugInPass = false;
    public boolean mFirstIn = false;

    private final int DP_Plug_Err = -1;
    private final int DP_Plug_Fail = 0;
    private final int DP_Plug_Pass = 1;

    private int getDPDevicePluginStatus() {
        // The match is exact, so any value other than "1" or "0", including null, maps to
        // DP_Plug_Err.
        String DPPlugStatus = CitUtils.readFileNode(File_Path_For_DP);

        l0.c_2.logInfo(TAG, "getDPDevicePluginStatus : DPPlugStatus = " + DPPlugStatus);
        if ("1".equals(DPPlugStatus))
            return DP_Plug_Pass;
        else if ("0".equals(DPPlugStatus))
            return DP_Plug_Fail;
        else
            return DP_Plug_Err;
    }


    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_cit_dp);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_cit_dp);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.item_cit_dp_summary);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logInfo(TAG, "onCreate");
        setPassButtonEnable(false);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.hardware.usb.action.USB_STATE");
        mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");

        mTestPanelTextView.setText(getString(R.string.item_Cit_dp_unplugin));
    }

    /** Message 1: attach (arg1 1) or detach (arg1 0); message 2: USB state change. */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 1) {
                updateDPStatus(msg.arg1 == 1);
            } else if (msg.what == 2) {
                updateUSBDPStatus();
            }
        }
    };

    // dispatches USB attach/detach/state broadcasts back to this activity; the node is read
    // half a second later, once the port has settled
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A detach does not clear mHasPlugIn. A USB_STATE broadcast without connected=true is
            // ignored entirely, so a disconnect state never schedules an update.
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                mHasPlugIn = true;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 1, 0), 500);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 0, 0), 500);
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)
                    && intent.getBooleanExtra("connected", false)) {
                mHasPlugIn = true;
                mHandler.sendEmptyMessageDelayed(2, 500);
            }
        }
    };

    /**
     * For an attach, this method reuses a pass that was already recorded, or otherwise reads the
     * node. For a detach, it only reports from the recorded flags. For example, an attach that
     * reads "0" shows the not-supported text, and the following detach shows the not-supported
     * second text. An attach that reads "1" enables pass, and the following detach shows the
     * plug-out text and keeps pass enabled.
     */
    public final void updateDPStatus(boolean isAttached) {

        l0.c_2.logInfo(TAG, "updateDPStatus() : isAttached=" + isAttached);
        l0.c_2.logInfo(TAG, "updateDPStatus() : mPlugInPass=" + mPlugInPass + ",mHasSupportDP=" + mHasSupportDP + ",mHasReadVal=" + mHasReadVal + " ,mHasPlugIn = " + mHasPlugIn);

        if (isAttached) {
            if (mPlugInPass) {
                mTestPanelTextView.setText(getString(R.string.item_Cit_dp_plugin));
                setPassButtonEnable(true);
            } else if (mHasSupportDP && mPlugInPass) {
                mTestPanelTextView.setText(getString(R.string.item_Cit_dp_plugin));
            } else {
                int status = getDPDevicePluginStatus();

                switch (status) {
                    case DP_Plug_Pass:
                        mHasSupportDP = true;
                        mHasReadVal = true;
                        mPlugInPass = true;
                        setPassButtonEnable(true);
                        mTestPanelTextView.setText(getString(R.string.item_Cit_dp_support));
                        break;
                    case DP_Plug_Fail:
                        mHasReadVal = true;
                        mTestPanelTextView.setText(getString(R.string.item_Cit_dp_not_support));
                        break;
                    case DP_Plug_Err:
                        mHasReadVal = false;
                        mTestPanelTextView.setText(getString(R.string.item_Cit_dp_read_test_node_fail_first_plugin));
                        break;
                }
            }

        } else {
            // A detach with no earlier attach or connected state shows the unplugged prompt.
            if (!mHasPlugIn) {
                mTestPanelTextView.setText(getString(R.string.item_Cit_dp_unplugin));
            } else {
                if (mHasSupportDP) {
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_plugout_second));
                    setPassButtonEnable(true);
                } else if (mHasReadVal) {
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_not_support_second));
                } else {
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_read_test_node_fail_second_plugin));
                }
            }
        }
    }

    public final void updateUSBDPStatus() {

        l0.c_2.logInfo(TAG, "updateUSBDPStatus() : mPlugInPass=" + mPlugInPass + ",mHasSupportDP=" + mHasSupportDP + ",mHasReadVal=" + mHasReadVal + " ,mHasPlugIn = " + mHasPlugIn);

        // Once support has been seen, every later connected-state broadcast just shows the
        // plugged-in text and keeps pass enabled, without reading the node again.
        if (mHasSupportDP && mPlugInPass) {
            mTestPanelTextView.setText(getString(R.string.item_Cit_dp_plugin));
            setPassButtonEnable(true);
            return;
        }

        // The node is read again on each connected broadcast until it returns "1", so an earlier
        // "0" or read error can still turn into a pass.
        if (!mPlugInPass) {
            int status = getDPDevicePluginStatus();

            switch (status) {
                case DP_Plug_Pass:
                    mHasSupportDP = true;
                    mHasReadVal = true;
                    mPlugInPass = true;
                    setPassButtonEnable(true);
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_support));
                    break;
                case DP_Plug_Fail:
                    mHasReadVal = true;
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_not_support));
                    break;
                case DP_Plug_Err:
                    mHasReadVal = false;
                    mTestPanelTextView.setText(getString(R.string.item_Cit_dp_read_test_node_fail_first_plugin));
                    break;
            }
        } else {
            mTestPanelTextView.setText(getString(R.string.item_Cit_dp_plugout_second));
            setPassButtonEnable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is exported so that system USB broadcasts reach it. Registration here is
        // paired with the unregister in onPause, so events are only handled while the activity is
        // resumed.
        registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

}
