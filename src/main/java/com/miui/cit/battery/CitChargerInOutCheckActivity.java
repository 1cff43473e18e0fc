/*
 * Runs the charger in/out test, which requires the charger to be seen in both Type-C orientations
 * before pass is enabled. onCreate reads the "home_charger_test" menu config to set the HVDCP/PD
 * requirement, the node paths, the ibat paths and two-port mode. onChargerConnect and
 * onChargerDisconnect drive the test. checkCharge reads the plug type and the cc-orientation node,
 * records the orientation seen on AC, and starts the ChargerCheckWorker threads once each. setPass
 * enables the button only when six flags are all true. The workers are stopped through volatile
 * exit flags plus interrupt. The ibat worker runs from onResume until onDestroy.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

import l0.c_2;

public class CitChargerInOutCheckActivity extends CitChargerCheckActivity {
    private static final String TAG = "CitChargerInOutCheckActivity";

    private static final String USB_HVDCP_CHARGER_TYPE = "USB_HVDCP";

    private static final String USB_PD_CHARGER_TYPE = "USB_PD";

    /**
     * Placeholder text that getChargerType and getCurrentNow return in place of a value when their
     * node read fails.
     */
    private static final String READ_CHARGER_TYPE_ERROR = "read charger type error";

    /**
     * Returned by getChargerPluginDirection for an empty or unrecognised node value. It matches
     * neither orientation constant, so no plugged-in flag is recorded.
     */
    private static final int READ_SYS_NODE_ERROR = -1;

    private static final int MSG_WHAT_HVDCP_UPDATE_UI = 1001;

    private static final int MSG_WHAT_DCP_UPDATE_UI = 1002;

    /**
     * When this message arrives, the handler re-evaluates pass and picks the process text from
     * mStatus.
     */
    static final int MSG_WHAT_ELECTRICAL_UPDATE_UI = 1003;

    private static final int MSG_WHAT_PD_UPDATE_UI = 1004;

    private static final int MSG_WHAT_CHECK_AVAIBLE_CHARGE = 1005;

    static final int MSG_WHAT_IBAT_UPDATE_UI = 1006;

    private static final int ELECTRICAL_VALUE_THRESHOLD = 1000000;

    public TextView mTestPanelTextViewChargeType;

    public TextView mTestPanelTextViewTips;

    public TextView mTestPanelTextViewProcess;

    public TextView mTestPanelTextViewElectrical;

    private TextView mTestPanelTextViewTipsHvdcp;

    /**
     * The forward/reverse plug, raise and electrical flags are the six conditions that setPass
     * checks.
     */
    public boolean mReverseElectricalValueOverThreshold;

    public boolean mReversePluginRaiseVoltage2Hvdcp;

    public boolean mNeedTestHvdcp;

    public boolean mChargerHasReversePluggedin;

    /**
     * Set by initUI when mStatus is already true at startup. A later disconnect then shows the
     * remove-check text even if no connect was seen in this session.
     */
    private boolean mInitChargerConnect;

    public String mCurrentElectricalVal;

    public String mMainIbatVal;

    public String mSecondIbatVal;

    private boolean mChargerConnect;

    private final String CURRENT_NOW = "sys/class/power_supply/battery/current_now";

    private String BATTERY_MAIN_IBAT_PATH;

    private String BATTERY_SECOND_IBAT_PATH;

    private static final int CHARGER_NOT_PLUGIN = 0;// no DC charge

    private static final int CHARGER_FORWARD_PLUGIN = 1;// forward insert DC

    private static final int CHARGER_REVERSE_PLUGIN = 2;// reverse insert DC

    public boolean mForwardPluginRaiseVoltage2Hvdcp;

    public boolean mForwardElectricalValueOverThreshold;

    public boolean mChargerHasForwardPluggedin;

    /**
     * Default orientation node. onCreate replaces it when cc_orientation_path_config is non-empty.
     */
    private String NODE_PATH_FOR_GET_TYPEC_DIRECTION = "/sys/class/qcom-battery/cc_orientation";

    private boolean isSupportPd;

    private boolean isSupportHvdcp;

    boolean isSupportMainIbat = false;
    boolean isSupportSecondIbat = false;

    /**
     * Set from the "tow_typec" key before super.onCreate runs, so the value is in place for any
     * override reached from the base onCreate.
     */
    private boolean isTwoTypec; // for two typec port check

    private boolean mAutoTestMode = false;

    /**
     * The exit flags are written on the main thread and polled by the worker threads. They are
     * volatile so that those writes are visible to the workers.
     */
    volatile boolean mExitCheckIbatThread;

    volatile boolean mExitRaiseVoltage2HvdcpThread;

    volatile boolean mExitGetElectricalValueThread;

    Thread mThreadCheckRaiseVoltage2Hvdcp;

    Thread mThreadCheckElectricalValueOver1A;

    private Thread mThreadCheckIbatValue;

    /**
     * Two-port mode only. Each flag becomes true once its port has seen both orientations, and
     * pass needs both ports done.
     */
    private boolean longResult;

    private boolean shortResult;

    /**
     * Read on each connect. In two-port mode "0" means the long port and "1" the short port; any
     * other value is reported as a failure.
     */
    private String CHARGE_DIRECTION = "/sys/class/power_supply/usb/typec_port_num";

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity. UI code in its callbacks therefore runs there.
     */
    Handler mHandler =
            new Handler(
                    msg -> {
                        switch (msg.what) {
                            case MSG_WHAT_HVDCP_UPDATE_UI:
                                return true;

                            case MSG_WHAT_DCP_UPDATE_UI:
                                return true;

                            case MSG_WHAT_ELECTRICAL_UPDATE_UI:
                                setPass();

                                if (mStatus) {
                                    mTestPanelTextViewProcess.setText(getString(
                                            R.string.cit_charger_remove_check_finished_tips));
                                } else {
                                    mTestPanelTextViewProcess.setText(getString(
                                            R.string.cit_charger_remove_check_tips));
                                }

                                return true;
                            // Only queued in auto-test mode, 500 ms after onCreate. It lets an
                            // already-plugged AC charger be recorded without a new connect event.
                            case MSG_WHAT_CHECK_AVAIBLE_CHARGE:
                                checkCharge();
                                return true;

                            case MSG_WHAT_IBAT_UPDATE_UI:
                                return true;
                        }
                        return false;
                    });

    @Override
    public int getSubContentView() {
        return R.layout.cit_charger_in_out_check_test_layout;
    }

    @Override
    public String getSummary(Context context) {
        if (isTwoTypec) {
            return context.getString(R.string.cit_charger_in_out_check_summary_two_typec);
        }
        return context.getString(R.string.cit_charger_in_out_check_summary);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_charger_in_out_check_item_name);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_charger_in_out_check_item_name);
    }

    @Override
    public String getClassName() {
        return CitChargerInOutCheckActivity.class.getName();
    }

    @Override
    public void initResources() {
        super.initResources();

        mTestPanelTextViewTipsHvdcp = findViewById(R.id.cit_battery_test_text_tips_hvdcp);
        mTestPanelTextViewTips = findViewById(R.id.cit_battery_test_text_tips);
        mTestPanelTextViewElectrical = findViewById(R.id.cit_battery_test_text_electrical);
        mTestPanelTextViewChargeType = findViewById(R.id.cit_battery_test_text_charge_type);
        mTestPanelTextViewProcess = findViewById(R.id.cit_battery_test_text_process);
    }

    @Override
    public void initUI() {

        // mStatus is not assigned in this class. When it is already true, the user is asked to
        // remove the charger instead of inserting it.
        if (mStatus) {

            mTestPanelTextViewProcess.setText(
                    R.string.cit_charger_in_out_check_remove_charge_tips);
            mInitChargerConnect = true;
        } else {
            mTestPanelTextViewProcess.setText(
                    R.string.cit_charger_in_out_check_insert_charge_tips);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every getOrDefault result is cast to Boolean or String. A config value of another type
        // throws ClassCastException here.
        HashMap<String, Object> hashMap =
                HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_charger_test");

        if (hashMap.containsKey("tow_typec")) {
            isTwoTypec = (Boolean) hashMap.getOrDefault("tow_typec", "false");
        }

        super.onCreate(savedInstanceState);

        mAutoTestMode = getTestMode();

        // disable the OK button
        setPassButtonEnable(false);

        mTestPanelTextViewProcess.setText(
                R.string.cit_charger_in_out_check_insert_charge_tips);

        isSupportPd = (Boolean) hashMap.getOrDefault("support_pd_charger", false);
        isSupportHvdcp = (Boolean) hashMap.getOrDefault("support_hvdcp_charger", false);
        c_2.logDebug(TAG, "isSupportPdCharger: " + isSupportPd + ",isSupportHvdcp: " + isSupportHvdcp);

        String mCHARGER_TYPE_PATH_CONFIG = (String) hashMap.getOrDefault("charger_type_path_config", "");
        BATTERY_MAIN_IBAT_PATH = (String) hashMap.getOrDefault("battery_main_ibat_path_config", "");
        BATTERY_SECOND_IBAT_PATH = (String) hashMap.getOrDefault("battery_second_ibat_path_config", "");
        // A non-empty path is the only thing that enables ibat support, and onResume starts the
        // ibat worker only when at least one is set.
        isSupportMainIbat = !TextUtils.isEmpty(BATTERY_MAIN_IBAT_PATH);
        isSupportSecondIbat = !TextUtils.isEmpty(BATTERY_SECOND_IBAT_PATH);
        c_2.logDebug(TAG, "BATTERY_MAIN_IBAT_PATH: " + BATTERY_MAIN_IBAT_PATH + ",BATTERY_SECOND_IBAT_PATH: " + BATTERY_SECOND_IBAT_PATH);
        // A non-empty config value replaces CHARGER_TYPE, which is the node getChargerType reads.
        if (!TextUtils.isEmpty(mCHARGER_TYPE_PATH_CONFIG)) {
            c_2.logDebug(TAG, "** get CHARGER_TYPE_PATH_CONFIG from json: " + mCHARGER_TYPE_PATH_CONFIG);
            CHARGER_TYPE = mCHARGER_TYPE_PATH_CONFIG;
        } else {
            c_2.logDebug(TAG, "** there is no  CHARGER_TYPE_PATH_CONFIG from json,will use def val: " + CHARGER_TYPE);
        }

        String mCC_ORIENTATION_PATH_CONFIG = (String) hashMap.getOrDefault("cc_orientation_path_config", "");
        if (!TextUtils.isEmpty(mCC_ORIENTATION_PATH_CONFIG)) {
            c_2.logInfo(TAG, "** get CC_ORIENTATION from json: " + mCC_ORIENTATION_PATH_CONFIG);
            NODE_PATH_FOR_GET_TYPEC_DIRECTION = mCC_ORIENTATION_PATH_CONFIG;
        } else {
            c_2.logInfo(TAG, "** there is no CC_ORIENTATION val from json,will use def val: " + NODE_PATH_FOR_GET_TYPEC_DIRECTION);
        }

        // Both electrical flags start true, so they block setPass only if something later clears
        // them.
        mForwardElectricalValueOverThreshold = true;
        mReverseElectricalValueOverThreshold = true;

        // HVDCP takes precedence over PD for the tip text. Either one makes the two raise flags
        // required.
        if (isSupportHvdcp) {
            mTestPanelTextViewTipsHvdcp.setText(R.string.cit_charger_hvdcp_check_tips);
            mNeedTestHvdcp = true;
        } else if (isSupportPd) {
            mTestPanelTextViewTipsHvdcp.setText(R.string.cit_charger_pd_check_tips);
            mNeedTestHvdcp = true;
        } else {
            mNeedTestHvdcp = false;
        }

        // Without an HVDCP/PD test the raise flags are preset true, so setPass does not wait on
        // them.
        if (mNeedTestHvdcp) {
            mForwardPluginRaiseVoltage2Hvdcp = false;
            mReversePluginRaiseVoltage2Hvdcp = false;
        } else {
            mForwardPluginRaiseVoltage2Hvdcp = true;
            mReversePluginRaiseVoltage2Hvdcp = true;
        }

        mChargerHasForwardPluggedin = false;
        mChargerHasReversePluggedin = false;
        if (mAutoTestMode) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_AVAIBLE_CHARGE, 500);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When HVDCP/PD is tested, clears the raise flags on stop, so those checks restart after
        // the activity returns to the foreground.
        if (mNeedTestHvdcp) {
            mReversePluginRaiseVoltage2Hvdcp = false;
            mForwardPluginRaiseVoltage2Hvdcp = false;
        }
        mExitRaiseVoltage2HvdcpThread = false;
    }

    /**
     * Stops the electrical worker, and the raise worker when it is in use, by setting its exit
     * flag and interrupting it. The references are nulled so the next AC connect in checkCharge
     * starts fresh threads. The ibat worker keeps running.
     */
    @Override
    public void onChargerDisconnect(Intent intent) {
        c_2.logDebug(TAG, "** onChargerDisconnect **");

        if (mThreadCheckElectricalValueOver1A != null) {
            mExitGetElectricalValueThread = true;
            mThreadCheckElectricalValueOver1A.interrupt();
            mThreadCheckElectricalValueOver1A = null;
        }

        if (mNeedTestHvdcp && mThreadCheckRaiseVoltage2Hvdcp != null) {
            mExitRaiseVoltage2HvdcpThread = true;
            mThreadCheckRaiseVoltage2Hvdcp.interrupt();
            mThreadCheckRaiseVoltage2Hvdcp = null;
        }

        // Drops queued UI updates and any pending auto-test check, so none of them act after the
        // charger is gone.
        mHandler.removeCallbacksAndMessages(null);

        mTestPanelTextViewElectrical.setVisibility(View.INVISIBLE);
        mTestPanelTextViewChargeType.setVisibility(View.INVISIBLE);

        int pluggedType = getBatteryPluggedType();
        if (mChargerConnect || mInitChargerConnect) {
            mTestPanelTextViewProcess.setText(
                    getString(R.string.cit_charger_remove_check_tips));
        }
        c_2.logDebug(TAG, "onChargerDisconnect:" + pluggedType);

        // Pass is evaluated on removal, so the button can enable only after the last required
        // orientation has been plugged in and pulled out.
        setPass();
    }

    @Override
    public void onChargerConnect(Intent intent) {

        mTestPanelTextViewElectrical.setVisibility(View.VISIBLE);
        mTestPanelTextViewChargeType.setVisibility(View.VISIBLE);
        mTestPanelTextViewProcess.setText(getString(R.string.cit_charger_checking_message));
        // Used only in the single-port branch below. checkCharge reads the orientation node again
        // on its own.
        int direction = getChargerPluginDirection();

        String checkDirectionResult = CitUtils.readFileNode(CHARGE_DIRECTION);
        c_2.logDebug(TAG, "checkDirectionResult:" + checkDirectionResult);
        // Example: plugging both orientations into the long port sets longResult. Because
        // shortResult is still false, both plugged-in flags are cleared and a toast asks for the
        // short port. After both orientations on the short port, shortResult is set and longResult
        // is already true, so the flags stay set for setPass.
        if (isTwoTypec) {
            if ("0".equals(checkDirectionResult)) {
                // long typec port (0)
                checkCharge();
                if (mChargerHasForwardPluggedin && mChargerHasReversePluggedin) {
                    longResult = true;
                    if (!shortResult) {
                        mChargerHasForwardPluggedin = false;
                        mChargerHasReversePluggedin = false;
                        Toast.makeText(getApplicationContext(), R.string.cit_charger_two_typec_check_short_typec, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if ("1".equals(checkDirectionResult)) {
                // short typec port (1)
                checkCharge();
                if (mChargerHasForwardPluggedin && mChargerHasReversePluggedin) {
                    shortResult = true;
                    if (!longResult) {
                        mChargerHasForwardPluggedin = false;
                        mChargerHasReversePluggedin = false;
                        Toast.makeText(getApplicationContext(), R.string.cit_charger_two_typec_check_long_typec, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                // Any port value other than "0" or "1" records nothing and shows the fail text
                // followed by the raw node value.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.cit_charger_in_out_check_fail)
                                + checkDirectionResult,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            checkCharge();
            // In this branch the orientation flags are set whatever the plug type is, so a USB
            // plug also marks the orientation as seen.
            if (direction == CHARGER_FORWARD_PLUGIN) {
                mChargerHasForwardPluggedin = true;
            } else if (direction == CHARGER_REVERSE_PLUGIN) {
                mChargerHasReversePluggedin = true;
            }
        }
    }

    /**
     * Only an AC plug records the orientation and starts the workers. USB only shows its type, and
     * any other plug type changes nothing. Each worker is created only while its reference is
     * null, so repeated connects never run two copies. The exit flag is cleared first so a new
     * worker does not stop at once.
     */
    private void checkCharge() {
        int status = getBatteryPluggedType();
        c_2.logDebug(TAG, "onChargerConnect" + status);
        int direction = getChargerPluginDirection();

        if (status == BatteryManager.BATTERY_PLUGGED_AC) {

            if (direction == CHARGER_FORWARD_PLUGIN) {
                mChargerHasForwardPluggedin = true;
            } else if (direction == CHARGER_REVERSE_PLUGIN) {
                mChargerHasReversePluggedin = true;
            }

            if (mNeedTestHvdcp) {
                mExitRaiseVoltage2HvdcpThread = false;
                if (mThreadCheckRaiseVoltage2Hvdcp == null) {
                    mThreadCheckRaiseVoltage2Hvdcp = new Thread(new ChargerCheckWorker(this,
                            direction, 1));
                    mThreadCheckRaiseVoltage2Hvdcp.start();
                }
            } else {
                mTestPanelTextViewChargeType.setText(getString(R.string.cit_battery_ac_charger));
            }

            mExitGetElectricalValueThread = false;
            if (mThreadCheckElectricalValueOver1A == null) {
                mThreadCheckElectricalValueOver1A = new Thread(new ChargerCheckWorker(this,
                        direction, 0));
                mThreadCheckElectricalValueOver1A.start();
            }
            mChargerConnect = true;
        } else if (status == BatteryManager.BATTERY_PLUGGED_USB) {
            mTestPanelTextViewChargeType.setText(getString(R.string.cit_battery_usb_charger));
            mChargerConnect = true;

        }
    }

    /**
     * Stops the ibat worker the same way the charger workers are stopped on disconnect, using its
     * exit flag and interrupt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mThreadCheckIbatValue != null) {
            mExitCheckIbatThread = true;
            mThreadCheckIbatValue.interrupt();
            mThreadCheckIbatValue = null;
        }
    }

    /**
     * Starts the ibat worker only when a main or second ibat path is configured and no worker is
     * already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSupportMainIbat || isSupportSecondIbat) {
            if (mThreadCheckIbatValue == null) {
                mExitCheckIbatThread = false;
                mThreadCheckIbatValue = new Thread(new IbatCheckWorker(this));
                mThreadCheckIbatValue.start();
            }
        }
    }

    /**
     * reads the charger type node
     *
     * @return the content of the node, or the error text if it is empty
     */
    final String getChargerType() {
        String chargerType = CitUtils.readFileNode(CHARGER_TYPE);
        c_2.logDebug(TAG, "chargerType= " + chargerType);

        if ("".equals(chargerType)) {
            chargerType = READ_CHARGER_TYPE_ERROR;
        }
        return chargerType;
    }

    /**
     * the method can get the currently electrical value of the battery, the
     * absolute value is taken since it may be negative
     *
     * @return the string of electrical value of the battery
     */
    final String getCurrentNow() {

        // Example: "-1500000" passes checkNumString, its absolute value is 1500000.0, and dividing
        // by 1000000 gives "1.5". Empty or non-numeric text returns the error placeholder instead.
        final String currentNow = CitUtils.readFileNode(CURRENT_NOW);
        String FormattedValue = "";
        if (TextUtils.isEmpty(currentNow) || !checkNumString(currentNow)) {
            Log.e(TAG, "Read the node can not get the current electrical value");
            FormattedValue = READ_CHARGER_TYPE_ERROR;
            return FormattedValue;
        }
        Log.d(TAG, "Current electrical value = " + currentNow);
        float currentNumVal = Math.abs(Float.parseFloat(currentNow));
        FormattedValue = String.valueOf(currentNumVal / 1000000);
        Log.d(TAG, "Formatted the Current electrical vale = " + FormattedValue);
        return FormattedValue;
    }

    /**
     * The node text goes through Integer.parseInt, so empty or non-integer content throws
     * NumberFormatException. Valid text is normalised, for example "007" becomes "7". The leading
     * newline lets callers append the result to other text.
     */
    final String checkMainIbat() {
        c_2.logDebug(TAG, "**checkMainIbat,BATTERY_MAIN_IBAT_PATH: " + BATTERY_MAIN_IBAT_PATH);
        String val = CitUtils.readFileNode(BATTERY_MAIN_IBAT_PATH);
        String checkMainIbatMessage = "\n" + getString(R.string.cit_charger_percentage_per_second_detection_mainibat_hint)
                + ": " + String.valueOf(Integer.parseInt(val));
        c_2.logDebug(TAG, "**checkMainIbat,BATTERY_MAIN_IBAT_PATH'val : " + val);
        return "" + checkMainIbatMessage;
    }

    final String checkSecondIbat() {
        // Same format and parse rules as checkMainIbat, but it reads the second ibat node.
        String val = CitUtils.readFileNode(BATTERY_SECOND_IBAT_PATH);
        String checkSecondIbatMessage = "\n" + getString(R.string.cit_charger_percentage_per_second_detection_secondibat_hint)
                + ": " + String.valueOf(Integer.parseInt(val));
        c_2.logDebug(TAG, "**checkSecondIbat,BATTERY_SECOND_IBAT_PATH'val : " + val);
        return "" + checkSecondIbatMessage;
    }

    /**
     * @param str the string need to check
     * @return indicates the result, true is the string consisted with numbers.
     */
    private boolean checkNumString(String str) {
        // Accepts an optional sign, then digits, then an optional fraction. "-12.5" matches, while
        // ".5", "1." and "1e3" do not.
        Pattern pattern = Pattern.compile("^[\\+\\-]?[\\d]+(\\.[\\d]+)?$");
        return pattern.matcher(str).matches();
    }

    /**
     * the pass button will be enabled once all of the following items hold:
     * 1. forward inserted 2. reverse inserted 3. forward inserted and raise
     * voltage to HVDCP 4. reverse inserted and raise voltage to HVDCP 5. forward
     * inserted, electrical value over threshold 6. reverse inserted, electrical
     * value over threshold
     */
    private void setPass() {
        c_2.logDebug(TAG, "mChargerHasForwardPluggedin:" + mChargerHasForwardPluggedin + ",mChargerHasReversePluggedin: "
                + mChargerHasReversePluggedin + ",mForwardPluginRaiseVoltage2Hvdcp: "
                + mForwardPluginRaiseVoltage2Hvdcp + ",mReversePluginRaiseVoltage2Hvdcp: "
                + mReversePluginRaiseVoltage2Hvdcp + ",mForwardElectricalValueOverThreshold: "
                + mForwardElectricalValueOverThreshold + ",mReverseElectricalValueOverThreshold: "
                + mReverseElectricalValueOverThreshold);

        if (mChargerHasForwardPluggedin && mChargerHasReversePluggedin
                && mForwardPluginRaiseVoltage2Hvdcp && mReversePluginRaiseVoltage2Hvdcp
                && mForwardElectricalValueOverThreshold && mReverseElectricalValueOverThreshold) {
            setPassButtonEnable(true);
        }
    }

    /**
     * returns the TEST_CHARGER result to the caller: 1 when mStatus is set,
     * otherwise -1
     */
    public final void testFinish() {
        Intent tmpIntent = new Intent();
        tmpIntent.putExtra("itemName", "TEST_CHARGER");
        if (mStatus) {
            setResult(1, tmpIntent);
        } else {
            setResult(-1, tmpIntent);
        }
        finish();
    }

    /**
     * pull node to get current C direction of the charges inserted
     * <p>
     * if not get the direction return value -1
     *
     * @return the plugged charges status.
     */
    private int getChargerPluginDirection() {
        // Empty content returns READ_SYS_NODE_ERROR before parsing. Non-empty content that is not
        // an integer makes Integer.parseInt throw NumberFormatException.
        final String direction = CitUtils
                .readFileNode(NODE_PATH_FOR_GET_TYPEC_DIRECTION);
        Log.d(TAG, "chargerPluginDirection = " + direction);
        int plugged = CHARGER_NOT_PLUGIN;
        if (TextUtils.isEmpty(direction)) {
            return READ_SYS_NODE_ERROR;
        }

        switch (Integer.parseInt(direction)) {
            // Node value 0 maps to CHARGER_NOT_PLUGIN, 1 to forward and 2 to reverse. Any other
            // integer becomes READ_SYS_NODE_ERROR.
            case 0:
                plugged = CHARGER_NOT_PLUGIN;
                break;
            case 1:
                plugged = CHARGER_FORWARD_PLUGIN;
                break;
            case 2:
                plugged = CHARGER_REVERSE_PLUGIN;
                break;
            default:
                plugged = READ_SYS_NODE_ERROR;
                break;
        }
        return plugged;
    }
}
