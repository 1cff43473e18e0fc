/*
 * Runs the battery check: on each resume a worker thread reads configured file nodes for battery
 * ID, chip state and authentication, a dual connector and a third connector, records a text line
 * and a pass flag for each, then shows them on the UI thread. A BATTERY_CHANGED receiver, live
 * between onResume and onPause, supplies level and temperature for the same display.
 * updateShowResult enables the pass button only when the temperature is known and in range and the
 * authentication, slave authentication, dual connector and third connector flags are all true.
 * Checks a device lacks have their flags preset true in onCreate. Node paths and feature switches
 * come from @Value fields, each with a key and a default.
 */
package com.miui.cit.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;


import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

@Configuration("home_battery_test")
public class CitBatteryCheckActivity extends CitBaseActivity {
    static final String TAG = CitBatteryCheckActivity.class.getSimpleName();

    /**
     * BATTERY_SLAVE_ID_PATH, BATTERY_THIRD_CONNECTER_PATH and SLAVE_BATTERY_CHIP_OK_PATH default
     * to empty, which skips their checks; SLAVE_AUTHENTIC_PATH is read only when the slave chip
     * node reports state 1.
     */
    @Value(def = "/sys/class/qcom-battery/resistance_id", key = "battery_id_path_config")
    private String BATTERY_ID_PATH;

    @Value(def = "", key = "battery_slave_id_path_config")
    public String BATTERY_SLAVE_ID_PATH;
    @Value(def = "/sys/class/qcom-battery/authentic", key = "battery_autnentic_path_config")
    private String BATTERY_AUTHENTIC_PATH;
    @Value(def = "", key = "battery_slave_autnentic_path_config")
    public String SLAVE_AUTHENTIC_PATH;

    /**
     * When false, onCreate presets isDualConnectCheckPass true and the worker does not read the
     * dual connector node.
     */
    @Value(def = "false", key = "support_dual_connector")
    public boolean isSupportDualConnector;

    @Value(def = "/sys/class/power_supply/bq2597x-slave/ti_battery_present", key = "battery_dual_connector_path_config")
    private String BATTERY_DUAL_CONNECTER_PATH;

    @Value(def = "", key = "battery_third_connector_path_config")
    public String BATTERY_THIRD_CONNECTER_PATH;

    /**
     * When false, authentication is taken as passed and neither chip_ok node is read, including
     * the slave one.
     */
    @Value(def = "true", key = "support_chip_ok_authentic")
    public boolean isSupportChipOkAuthentic;

    @Value(def = "/sys/class/qcom-battery/chip_ok", key = "battery_chip_ok_path_config")
    private String BATTERY_CHIP_OK_PATH;
    @Value(def = "", key = "battery_slave_chip_ok_path_config")
    public String SLAVE_BATTERY_CHIP_OK_PATH;

    /**
     * Level and temperature text, written by the receiver on the main thread; it stays null until
     * the first BATTERY_CHANGED arrives.
     */
    volatile String mBatteryTestResult;

    /**
     * Result lines, each starting with a newline, that updateShowResult joins; an empty string
     * means that check has produced no line yet.
     */
    private String mBatteryIdRes = "", mSlaveBatteryIdRes = "";
    private String mBatteryAuthenticRes = "", mSlaveBatteryAuthenticRes = "";
    private String mDualConnectorRes = "";
    private String mThirdConnectorRes = "";

    /**
     * Temperature in tenths of a degree from the last broadcast; it is -1 until one arrives, which
     * keeps the pass button disabled.
     */
    int mTemperature = -1;
    /**
     * The worker thread writes these flags and updateShowResult reads them; isBatteryIdCheckPass
     * and isSlaveBatteryIdCheckPass are logged but are not part of the pass condition.
     */
    private boolean isAuthenticCheckPass = false;
    private boolean isSlaveBatteryAuthenticCheckPass = false;
    private boolean isDualConnectCheckPass = false;
    private boolean isThirdConnectorCheckPass = false;
    private boolean isBatteryIdCheckPass = false;
    private boolean isSlaveBatteryIdCheckPass = false;
    private String mFailTip = ":FAIL";
    private String mSuccessTip = ":PASS";
    private IntentFilter mIntentFilter;

    /** BATTERY_CHANGED: level and temperature (tenths of a degree) feed the shown result. */
    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // For example, temperature 253 and level 80 give a level line with 80% and a
            // temperature of 25.3°C.
            mBatteryTestResult = getString(R.string.battery_value) + level + "%\n"
                    + getString(R.string.temperature) + (mTemperature / 10f) + "°C";
            updateShowResult();
        }
    };
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private static final int INIT = 1001;

    @Override
    public String getClassName() {
        return CitBatteryCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.battery_check_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.battery_check_title);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.battery_check_title_sub);
    }

    @Override
    public void initResources() {
        super.initResources();
        // The pass button starts disabled, and the filter built here is the one onResume registers
        // the receiver with.
        setPassButtonEnable(false);
        mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each absent feature has its flag preset true so it cannot block the pass condition; the
        // worker below skips the same checks under the same tests.
        if (!isSupportDualConnector) {
            l0.c_2.logDebug(TAG, "** check this device don'nt support dual connector **");
            isDualConnectCheckPass = true;
        }
        if (!isSupportChipOkAuthentic) {
            l0.c_2.logDebug(TAG, "** check this device don'nt support  ChipOk and Authentic **");
            isAuthenticCheckPass = true;
        }

        if (TextUtils.isEmpty(BATTERY_THIRD_CONNECTER_PATH) || !l0.c_2.exists(BATTERY_THIRD_CONNECTER_PATH)) {
            l0.c_2.logDebug(TAG, "** check this device don'nt support  thirdconnector and Authentic **");
            isThirdConnectorCheckPass = true;
        }
        if (TextUtils.isEmpty(SLAVE_BATTERY_CHIP_OK_PATH)) {
            l0.c_2.logDebug(TAG, "** check this device don'nt support second battery chip authentic **");
            isSlaveBatteryAuthenticCheckPass = true;
        }
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        // Every INIT message reruns all applicable checks in a fixed order; slave checks run only
        // when their paths are configured, and the result is shown on the UI thread once all have
        // finished. Other message codes are left unhandled.
        mHandler = new Handler(mHandlerThread.getLooper(), msg -> {
            if (msg.what != INIT) {
                return false;
            }
            checkBatteryID(1);
            if (!TextUtils.isEmpty(BATTERY_SLAVE_ID_PATH)) {
                checkBatteryID(2);
            }
            if (isSupportChipOkAuthentic) {
                checkChipOK(1);
                if (!TextUtils.isEmpty(SLAVE_BATTERY_CHIP_OK_PATH)) {
                    checkChipOK(2);
                }
            }
            if (isSupportDualConnector) {
                checkDualConnector();
            }
            if (!TextUtils.isEmpty(BATTERY_THIRD_CONNECTER_PATH) && l0.c_2.exists(BATTERY_THIRD_CONNECTER_PATH)) {
                checkThirdConnector();
            }
            runOnUiThread(this::updateShowResult);
            return true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets a check that is already running finish; clearing the handler afterwards
        // drops any INIT not yet handled.
        mHandlerThread.quitSafely();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread = null;
        mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so battery broadcasts are received only while
        // the screen is in the foreground.
        unregisterReceiver(mBatteryChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting INIT on every resume rereads all nodes, so a value changed while paused is
        // picked up; the registration then delivers the current sticky battery state at once.
        mHandler.sendEmptyMessage(INIT);
        registerReceiver(mBatteryChangedReceiver, mIntentFilter);
    }

    final void updateShowResult() {
        String res = mBatteryIdRes + mBatteryAuthenticRes + mDualConnectorRes + mThirdConnectorRes + mSlaveBatteryIdRes + mSlaveBatteryAuthenticRes;
        l0.c_2.logInfo(TAG, "mBatteryIdRes:" + mBatteryIdRes.trim() + ",mBatteryAuthenticRes:" + mBatteryAuthenticRes.trim() + ",mDualConnectorRes:" + mDualConnectorRes.trim() + ",mThirdConnectorRes:" + mThirdConnectorRes.trim() + ",mSlaveBatteryIdRes:" + mSlaveBatteryIdRes.trim() + ",mSlaveBatteryAuthenticRes:" + mSlaveBatteryAuthenticRes.trim());
        mTestPanelTextView.setText(mBatteryTestResult + res);
        // Temperature must lie between 0 and 400 tenths, that is 0.0 to 40.0 °C inclusive; 401 or
        // the initial -1 keeps the button disabled even when all four flags are true.
        if (mTemperature >= 0 && mTemperature <= 400 && isAuthenticCheckPass && isDualConnectCheckPass && isSlaveBatteryAuthenticCheckPass && isThirdConnectorCheckPass) {
            setPassButtonEnable(true);
        } else {
            setPassButtonEnable(false);
        }
    }

    /**
     * Index 1 reads the main battery node and 2 the slave node; other indexes do nothing. A value
     * is accepted when it is non-empty and not "-1"; the flag is only set true here, never
     * cleared, and the shown line carries the raw value, for example ":-1" for a rejected reading.
     */
    public final void checkBatteryID(int i) {
        String nodeRes;
        if (i == 1) {
            nodeRes = CitUtils.readFileNode(BATTERY_ID_PATH);
            if (!TextUtils.isEmpty(nodeRes) && !"-1".equals(nodeRes)) {
                isBatteryIdCheckPass = true;
            }
            mBatteryIdRes = "\n" + getString(R.string.batteryid) + ":" + nodeRes;
            l0.c_2.logDebug(TAG, "**checkBatteryID,node val: " + nodeRes + ",mBatteryIdRes: " + mBatteryIdRes + ",isBatteryIdCheckPass: " + isBatteryIdCheckPass);
        } else if (i == 2) {
            nodeRes = CitUtils.readFileNode(BATTERY_SLAVE_ID_PATH);
            if (!TextUtils.isEmpty(nodeRes) && !"-1".equals(nodeRes)) {
                isSlaveBatteryIdCheckPass = true;
            }
            mSlaveBatteryIdRes = "\n" + getString(R.string.slave_batteryid) + ":" + nodeRes;
            l0.c_2.logDebug(TAG, "**checkSlaveBatteryID,node val: " + nodeRes + ",mSlaveBatteryIdRes: " + mSlaveBatteryIdRes + ",isSlaveBatteryIdCheckPass: " + isSlaveBatteryIdCheckPass);
        }
    }

    //电池认证
    private void checkBatteryAuthentic(int i) {
        // Called only from checkChipOK when the chip node reports state 1; the authentic node must
        // read exactly "1", and anything else, including an empty read, writes a FAIL line and
        // clears the flag.
        String str;
        String nodePath = "";
        if (i == 1) {
            nodePath = BATTERY_AUTHENTIC_PATH;
        } else if (i == 2) {
            nodePath = SLAVE_AUTHENTIC_PATH;
        }
        String nodeRes = CitUtils.readFileNode(nodePath);
        l0.c_2.logDebug(TAG, "checkBatteryAuthentic,path:" + nodePath + ",nodeRes: " + nodeRes);
        if (i == 1) {
            str = "\n" + getString(R.string.batteryauthentic);
            if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)) {
                mBatteryAuthenticRes = str + mSuccessTip;
                isAuthenticCheckPass = true;
            } else {
                mBatteryAuthenticRes = str + mFailTip;// :FAIL
                isAuthenticCheckPass = false;
            }
        } else if (i == 2) {
            str = "\n" + getString(R.string.slave_batteryauthentic);
            if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)) {
                mSlaveBatteryAuthenticRes = str + mSuccessTip;
                isSlaveBatteryAuthenticCheckPass = true;
            } else {
                mSlaveBatteryAuthenticRes = str + mFailTip;
                isSlaveBatteryAuthenticCheckPass = false;
            }
        }
    }

    //电池芯片验证: 1 需校验认证结果, 2 直接通过, 0 或其他值失败
    public final void checkChipOK(int i) {
        String nodeRes = "";
        String path = "";
        if (i == 1) {
            path = BATTERY_CHIP_OK_PATH;
        } else if (i == 2) {
            path = SLAVE_BATTERY_CHIP_OK_PATH;
        }
        nodeRes = CitUtils.readFileNode(path);
        l0.c_2.logDebug(TAG, "**checkChipOK,path is:" + path + ",result: " + nodeRes);
        // nodePath holds a chip state, not a path: 1, 2 or 0 for those exact readings, and -1 for
        // an empty or any other reading, which is handled like 0.
        int nodePath = -1;
        if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)) {
            l0.c_2.logInfo(TAG, "**** need check battery authentic **** ");
            nodePath = 1;
        } else if (!TextUtils.isEmpty(nodeRes) && "2".equals(nodeRes)) {
            nodePath = 2;
        } else if (!TextUtils.isEmpty(nodeRes) && "0".equals(nodeRes)) {
            nodePath = 0;
        }
        switch (nodePath) {
            case 1:
                // Example: chip node "1" with authentic node "0" reaches here and ends with a FAIL
                // line and a cleared flag; authentic "1" gives a PASS line instead.
                checkBatteryAuthentic(i);
                break;
            case 0:
            case -1:
                if (i == 1) {
                    mBatteryAuthenticRes = "\n" + getString(R.string.batteryauthentic) + mFailTip;
                    isAuthenticCheckPass = false;
                } else if (i == 2) {
                    mSlaveBatteryAuthenticRes = "\n" + getString(R.string.slave_batteryauthentic) + mFailTip;
                    isSlaveBatteryAuthenticCheckPass = false;
                }
                break;
            case 2:
                // State 2 sets the flag of the battery selected by i and writes no result line.
                if (i == 1) {
                    // Any earlier result line for that battery is left as it was, so a line from a
                    // previous resume can stay on screen.
                    isAuthenticCheckPass = true;
                } else if (i == 2) {
                    isSlaveBatteryAuthenticCheckPass = true;
                }
                break;
        }
    }

    //双充电电池认证
    public final void checkDualConnector() {
        // Only an exact "1" passes; every other reading, including an empty one, writes a FAIL
        // line and clears isDualConnectCheckPass.
        String nodePath = CitUtils.readFileNode(BATTERY_DUAL_CONNECTER_PATH);
        l0.c_2.logDebug(TAG, "**checkDualConnector,BATTERY_DUAL_CONNECTER_PATH'val : " + nodePath);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n" + getString(R.string.dualbatteryauthentic));
        if (!TextUtils.isEmpty(nodePath) && "1".equals(nodePath)) {
            l0.c_2.logDebug(TAG, "**checkDualConnector,BATTERY_DUAL_CONNECTER_PATH'val PASS ");
            stringBuilder.append(mSuccessTip);
            isDualConnectCheckPass = true;
        } else {
            l0.c_2.logDebug(TAG, "**checkDualConnector,BATTERY_DUAL_CONNECTER_PATH'val FAIL ");
            stringBuilder.append(mFailTip);
            isDualConnectCheckPass = false;
        }
        mDualConnectorRes = stringBuilder.toString();
    }

    //第三颗电池存在电压值存在性判断
    public final void checkThirdConnector() {
        String nodePath = CitUtils.readFileNode(BATTERY_THIRD_CONNECTER_PATH);
        // A value that is not a plain integer fails. Only values above 6000 pass, so 6000 itself fails.
        int nodeRes;
        try {
            // Integer.valueOf also throws NumberFormatException for a null reading or one with
            // spaces, so those end as -1 too.
            nodeRes = Integer.valueOf(nodePath).intValue();
        } catch (NumberFormatException e) {
            nodeRes = -1;
        }
        // The shown line uses the parsed value rather than the raw text, so "0065" is shown as 65
        // and "abc" as -1.
        String nodeVal = String.valueOf(nodeRes);
        if (nodeRes > 6000) {
            isThirdConnectorCheckPass = true;
        } else {
            isThirdConnectorCheckPass = false;
        }
        l0.c_2.logDebug(TAG, "**checkThirdConnector,BATTERY_THIRD_CONNECTER_PATH'val : " + nodePath + ",isThirdConnectorCheckPass: " + isThirdConnectorCheckPass);
        nodePath = "\n" + getString(R.string.batterythirdchemexit) + ": " + nodeVal;
        mThirdConnectorRes = nodePath;
    }
}
