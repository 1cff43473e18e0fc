/*
 * Tests reverse wireless charging: on resume it switches reverse charging on, through a sysfs node
 * or the MiCharger interface. It then polls the charger state until it reads "4" or a 13-second
 * timeout passes, and only success enables the pass button. Polling, timeout and success run as
 * messages on a private HandlerThread, and text and button changes go back through runOnUiThread.
 * A BATTERY_CHANGED receiver shows each broadcast and, when charging with no power source, runs an
 * extra state check and queues another timeout. onPause switches charging off and drops the
 * polling and timeout messages, and onDestroy stops the thread.
 */
package com.miui.cit.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;


import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.HashMap;


public class CitReverseWirelessChargeActivity extends CitBaseActivity {
    /**
     * Message codes for mHandler: 1001 polls the state, 1002 ends the wait, and 1003 reports
     * success.
     */
    private static final int CMD_CHECK_STATE = 1001;
    private static final int CMD_CHECK_SUCCESS = 1003;
    private static final int CMD_TIME_OUT = 1002;
    private static final String START_REVERSE_WIRLESS_CHARGING = "4";
    public static final String TAG = CitReverseWirelessChargeActivity.class.getSimpleName();
    public String curBatteryLevel;
    public Handler mHandler;
    private HandlerThread mHandlerThread;
    private IntentFilter mIntentFilter;
    /**
     * Used only when the config names a switch path; otherwise useMiChargeSetMode routes writes
     * through the MiCharger node instead.
     */
    private String REVERSE_WIRELESS_CHARGE_SWITCH_PATH = "/sys/class/qcom-battery/reverse_chg_mode";
    private String READ_REVERSE_WIRELESS_CHARGE_STATE_PATH = "/sys/class/qcom-battery/reverse_chg_state";
    /**
     * Chosen in onCreate: true when the config is missing or gives no path, so the MiCharger node
     * is used in place of the sysfs path.
     */
    private boolean useMiChargeSetMode = false;
    private boolean useMiChargeReadVal = false;
    /**
     * Written by every state check; once true, polling stops and the timeout message does nothing.
     */
    boolean isInReverseWirelessChargeState = false;
    /**
     * Tracks the last switch request, not a value read back from the node; onResume starts polling
     * only when this is true.
     */
    private boolean isOpened = false;
    /**
     * Set when the timeout fires so that later poll messages do nothing; onResume and the success
     * message clear it.
     */
    public boolean isTimeOut = false;
    /**
     * Each broadcast replaces the panel text with its action. Status 2 (charging) with plugged 0
     * (no external source) triggers a state check and queues a further 13-second timeout; the one
     * from onResume is not removed.
     */
    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getAction();
            if ("android.intent.action.BATTERY_CHANGED".equals(stringExtra)) {
                int intExtra = intent.getIntExtra("plugged", -1);
                int intExtra2 = intent.getIntExtra("status", -1);
                String str = CitReverseWirelessChargeActivity.TAG;
                l0.c_2.logDebug(str, "plugged:" + intExtra + ",status:" + intExtra2);
                CitReverseWirelessChargeActivity.this.updateUi("BatteryReceiver:" + stringExtra);
                if (intExtra2 != 2)
                    return;
                l0.c_2.logDebug(str, "plugged:" + intExtra);
                if (intExtra != 0)
                    return;
                CitReverseWirelessChargeActivity.this.checkReverseWirelessChargeState();
                CitReverseWirelessChargeActivity.this.mHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, 13000);
            }
        }
    };

    /**
     * Reads the state through MiCharger or the configured node, depending on onCreate's choice. A
     * value of "4" sets the flag and posts the success message; any other value, including null or
     * empty, clears the flag. It runs on the main thread from onResume and the receiver, and on
     * the worker thread from polling.
     */
    public final void checkReverseWirelessChargeState() {
        String miChargerNodeVal;
        if (this.useMiChargeReadVal)
            miChargerNodeVal = CitUtils.getMiChargerNodeVal("reverse_chg_state");
        else
            miChargerNodeVal = CitUtils.readFileNode(this.READ_REVERSE_WIRELESS_CHARGE_STATE_PATH);
        String str = TAG;
        Log.i(str, "** checkReverseWirelessChargeState,  result :" + miChargerNodeVal);
        if ("4".equals(miChargerNodeVal)) {
            Log.i(str, " start reverse wireless charge, in state:4 ");
            this.isInReverseWirelessChargeState = true;
            this.mHandler.sendEmptyMessage(CMD_CHECK_SUCCESS);
        } else {
            Log.i(str, " check reverse wireless charge, in other state: " + miChargerNodeVal);
            this.isInReverseWirelessChargeState = false;
        }
    }

    /**
     * The "1" and "0" values go to whichever writer onCreate selected.
     */
    public final void controlReverseWirelessCharge(Boolean bool) {
        if (bool) {
            if (this.useMiChargeSetMode) {
                CitUtils.setMiChargerNodeVal("reverse_chg_mode", "1");
            } else {
                CitUtils.handleNode(this.REVERSE_WIRELESS_CHARGE_SWITCH_PATH, "1");
            }
            this.isOpened = true;
        } else {
            if (this.useMiChargeSetMode) {
                CitUtils.setMiChargerNodeVal("reverse_chg_mode", "0");
            } else {
                CitUtils.handleNode(this.REVERSE_WIRELESS_CHARGE_SWITCH_PATH, "0");
            }
            this.isOpened = false;
        }
    }

    /**
     * Safe to call from the worker thread, because the text change is posted to the UI thread.
     */
    public final void updateUi(String txt) {
        runOnUiThread(() -> mTestPanelTextView.setText(txt));
    }

    @Override
    public String getClassName() {
        return CitReverseWirelessChargeActivity.class.getName();
    }

    /**
     * Uses the current menu item's title, or falls back to a string resource when that title is
     * null or empty.
     */
    @Override
    public String getDescription() {
        String str = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        if (str == null || str.isEmpty()) {
            return CitApplication.getApp().getString(2131689598);
        }
        return str;
    }

    public String getItemTitle() {
        String str = HomeMenuConfigManager.getInstance().getCurMenuItem().getItemTitle();
        if (str == null || str.isEmpty()) {
            return CitApplication.getApp().getString(2131689598);
        }
        return str;
    }

    @Override
    public String getSummary(Context context) {
        // Same fallback rule as getDescription, applied to the menu item's summary.
        String str = HomeMenuConfigManager.getInstance().getCurMenuItem().getItesummary();
        return (str == null || str.isEmpty()) ? context.getString(2131689596) : str;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPassButtonEnable(false);
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_reverse_wireless_charger_test");
        // With no config section at all, both reads and writes go through MiCharger.
        if (homeMenuListConfig != null) {
            String str = (String) homeMenuListConfig.getOrDefault("reverse_wireless_charge_switch_path_config", "");
            if (!TextUtils.isEmpty(str)) {
                Log.d(TAG, "** get reverse wireless charge switch path from json: " + str);
                this.REVERSE_WIRELESS_CHARGE_SWITCH_PATH = str;
            } else {
                this.useMiChargeSetMode = true;
            }
            String str2 = (String) homeMenuListConfig.getOrDefault("reverse_wireless_charge_state_path_config", "");
            if (!TextUtils.isEmpty(str2)) {
                Log.d(TAG, "** get reverse wireless charge state path from json: " + str2);
                this.READ_REVERSE_WIRELESS_CHARGE_STATE_PATH = str2;
            } else {
                this.useMiChargeReadVal = true;
            }
        } else {
            Log.i(TAG, " getHomeMenuListConfig(HomeMenuConfigConstants.REVERSE_WIRELESS_CHARGER_TEST_NAME) == null,will use default val ");
            this.useMiChargeSetMode = true;
            this.useMiChargeReadVal = true;
        }
        HandlerThread handlerThread = new HandlerThread("handlerThread");
        this.mHandlerThread = handlerThread;
        handlerThread.start();
        // The handler runs on the worker thread, so node reads and writes triggered by its
        // messages stay off the UI thread.
        // 1001 checks the state node again every second until 1003 (state "4") or the 1002 timeout.
        this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CMD_CHECK_STATE:
                        if (!isInReverseWirelessChargeState && !isTimeOut) {
                            checkReverseWirelessChargeState();
                            if (!isInReverseWirelessChargeState) {
                                sendEmptyMessageDelayed(CMD_CHECK_STATE, 1000L);
                            }
                        }
                        break;
                    case CMD_TIME_OUT:
                        if (!isInReverseWirelessChargeState) {
                            isTimeOut = true;
                            removeMessages(CMD_CHECK_STATE);
                            updateUi(getString(R.string.cit_reverse_charge_timeout));
                        }
                        break;
                    case CMD_CHECK_SUCCESS:
                        isTimeOut = false;
                        removeMessages(CMD_TIME_OUT);
                        removeMessages(CMD_CHECK_STATE);
                        updateUi(getString(R.string.cit_reverse_charge_success));
                        runOnUiThread(() -> setPassButtonEnable(true));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        this.mHandlerThread.quitSafely();
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandlerThread = null;
        this.mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling and timeout are removed so they cannot act while paused, and reverse charging is
        // switched off; onResume turns it back on and restarts the wait.
        unregisterReceiver(this.mBatteryChangedReceiver);
        this.mHandler.removeMessages(CMD_CHECK_STATE);
        this.mHandler.removeMessages(CMD_TIME_OUT);
        controlReverseWirelessCharge(Boolean.FALSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh attempt: pass is disabled, the timeout flag is cleared, and
        // charging is switched on. Example: if the state reads "4" on the third poll, about two
        // seconds in, message 1003 removes 1002 and 1001 and enables pass; if it never does, 1002
        // fires at 13000 ms and stops polling.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        this.mIntentFilter = intentFilter;
        registerReceiver(this.mBatteryChangedReceiver, intentFilter);
        setPassButtonEnable(false);
        this.isTimeOut = false;
        controlReverseWirelessCharge(Boolean.TRUE);
        // An immediate check on the main thread may already post success; any poll that follows
        // then sees the flag set and does nothing.
        checkReverseWirelessChargeState();
        this.mHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, 13000L);
        if (this.isOpened)
            this.mHandler.sendEmptyMessage(CMD_CHECK_STATE);
    }
}
