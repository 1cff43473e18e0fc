/*
 * Runs an automated power LED check: each configured LED is turned on, its operator is asked
 * whether it behaved, the LED is turned off, and the combined outcome becomes the activity result.
 * onCreate sends message 1001 to the inherited mWorkHandler. executeWork builds the operators from
 * the auto_test_power_led config and then checks them in order. mAutoTestResultCode ends as 1 when
 * every operator passes, -1 with the joined failure texts, 2 when no operator could be built, or 3
 * on timeout. Each outcome posts message 1003 to mHandler 700 ms later through callBaseFinish.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.R;
import com.miui.cit.autotest.led.AutotestPowerLedOperatorFatctory;
import com.miui.cit.autotest.led.IAutoTestLedOperater;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.AutoTestConfigManager;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import com.miui.cit.utils.CitLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoTestPowerLEDActivity extends AutoTestBaseActivity {

    private static final String TAG = AutoTestPowerLEDActivity.class.getSimpleName();
    private ArrayList ledOperatorList = new ArrayList<IAutoTestLedOperater>();
    /**
     * Starts at 3, the same code autoTestTimeOut reports, until checkLeds replaces it.
     */
    private int mAutoTestResultCode = 3;
    /**
     * Semicolon-joined failure texts, sent as itemData only when the code is -1.
     */
    private String mAutoTestErrorRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTestPanelTextView.setText(R.string.title_autotest_led);
        setPassFailBtnVisiblity(false);
        setmItemName("TEST_LED");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public String getClassName() {
        return AutoTestPowerLEDActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public void executeWork() {
        generateOperators();
        checkLeds();
    }


    private void generateOperators() {
        ConfigTable itemConfig = AutoTestConfigManager.getInstance().getItemConfig("auto_test_power_led");
        // A missing config leaves the list empty, which checkLeds reports as code 2.
        if (itemConfig == null) {
            CitLog.warn(TAG, "!! generateOperators configTable = null !!");
            return;
        }
        List<JSONObject> list = itemConfig.getList("support_checked_leds", new ArrayList<JSONObject>(), JSONObject.class);
        for (JSONObject ledObj : list) {
            IAutoTestLedOperater lo = AutotestPowerLedOperatorFatctory.generatePowerLedOperator(ledObj);
            // Entries the factory cannot turn into an operator are skipped, so the list may be
            // shorter than the config.
            if (lo == null) {
                CitLog.warn(TAG, "!! AutotestPowerLedOperatorFatctory.generatePowerLedOperator null !!");
                continue;
            }
            ledOperatorList.add(lo);
        }
        CitLog.verbose(TAG, "ledOperatorList.size(): " + ledOperatorList.size());
    }

    private void callBaseFinish() {
        // Delays message 1003 by 700 ms; both mHandler and its handling of 1003 are inherited.
        mHandler.sendEmptyMessageDelayed(1003, 700);
    }

    private void checkLeds() {
        // With no operators the item is reported as code 2 with empty error text.
        if (ledOperatorList.size() <= 0) {
            mAutoTestResultCode = 2;
            mAutoTestErrorRes = "";
            callBaseFinish();
            return;
        }
        CitLog.verbose(TAG, "currentThread().getName: " + Thread.currentThread().getName());
        StringBuilder ledErrorResult = new StringBuilder("");
        for (IAutoTestLedOperater ledOperator : (ArrayList<IAutoTestLedOperater>) ledOperatorList) {
            ledOperator.open();
            try {
                // Each LED stays on 800 ms before it is checked and then waits 500 ms after
                // closing, so n LEDs take n × 1300 ms plus the 700 ms finish delay; these sleeps
                // block the thread running executeWork.
                Thread.currentThread().sleep(800);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String checkResult = ledOperator.checkLeds();
            // An empty string from checkLeds means that LED passed; two failing operators
            // returning A and B give the error text A;B;.
            if (!TextUtils.isEmpty(checkResult)) {
                CitLog.verbose(TAG, "!!! check failed: " + checkResult);
                ledErrorResult.append(checkResult + ";");
            }
            // Every LED is closed, even a failing one, before the next one opens.
            ledOperator.close();
            try {
                Thread.currentThread().sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(ledErrorResult.toString())) {
            mAutoTestResultCode = -1;
            mAutoTestErrorRes = ledErrorResult.toString();
        } else {
            mAutoTestResultCode = 1;
        }
        callBaseFinish();

    }

    @Override
    public void autoTestFinish() {
        CitLog.verbose(TAG, "******* in autoTestFinish , mAutoTestResultCode:" + mAutoTestResultCode);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("itemName", "TEST_LED");
        if (mAutoTestResultCode == -1) {
            resultIntent.putExtra("itemData", mAutoTestErrorRes);
        }
        setResult(mAutoTestResultCode, resultIntent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        CitLog.verbose(TAG, "******* in autoTestTimeOut , mAutoTestResultCode:" + mAutoTestResultCode);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("itemName", "TEST_LED");
        // A timeout always reports code 3 and drops any partial error text.
        setResult(3, resultIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
