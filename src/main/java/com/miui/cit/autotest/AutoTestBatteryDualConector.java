/*
 * Runs its whole check inside onCreate: it reads a battery-present node plus optional chip-ok,
 * secondary-connector and third-connector nodes, combines them into mResult, then calls
 * autoTestFinish at once. It extends CitBaseActivity directly and uses no executeWork or handler
 * messages. Each optional check passes when its path is empty, so only the present node, which has
 * a non-empty default, is always read. The result goes back through setResult with an intent
 * tagged TEST_BATCON.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;

@com.miui.cit.manager.Configuration(type = 2, value = "auto_test_battery_dual_connector")
public class AutoTestBatteryDualConector extends CitBaseActivity {

    private static final String TAG = AutoTestBatteryDualConector.class.getSimpleName();

    @com.miui.cit.manager.Value(def = "/sys/class/power_supply/bq2597x-slave/ti_battery_present", key = "battery_dual_connector_path_config")
    private String BATTERY_DUAL_CONNECTER_PATH;
    @com.miui.cit.manager.Value(def = "", key = "battery_chip_ok_path_config")
    private String BATTERY_DUAL_CONNECTOR_CHIP_OK_PATH_CONFIG;
    @com.miui.cit.manager.Value(def = "", key = "battery_secondary_connector_path_config")
    private String BATTERY_SECONDARY_CONNECTOR_PATH;
    @com.miui.cit.manager.Value(def = "", key = "battery_third_connector_path_config")
    private String BATTERY_THIRD_CONNECTOR_PATH_CONFIG;

    private TextView mTextView;

    private int mResult = -1;
    /**
     * Results of the three optional checks. They are set once in onCreate, before the combined
     * decision reads them.
     */
    private boolean hasChipOKCheckedPass = false;
    private boolean hasThirdConnectorCheckedPass = false;
    private boolean hasSecondaryConnectorCheckedPass = false;

    /** passes when no chip ok path is configured
     */
    private boolean checkChipOk() {
        boolean ret = true;
        if (!TextUtils.isEmpty(BATTERY_DUAL_CONNECTOR_CHIP_OK_PATH_CONFIG)) {
            String chipOKStatus = readNodeVal(BATTERY_DUAL_CONNECTOR_CHIP_OK_PATH_CONFIG);
            // Requires exactly "1". A configured but missing node reads as "", which fails.
            ret = chipOKStatus.equals("1");
        }
        Log.i(TAG,"** checkChipOk: " + ret);
        return ret;
    }

    /**
     *  passes when no secondary connector path is configured
     */
    private boolean checkSecondaryConnector() {
        boolean ret = true;
        if (!TextUtils.isEmpty(BATTERY_SECONDARY_CONNECTOR_PATH)) {
            String secondaryPresent = readNodeVal(BATTERY_SECONDARY_CONNECTOR_PATH);
            Log.i(TAG, "** read secondary connector form file: " + secondaryPresent);
            // Passes only on exactly "0". A configured but missing node reads as "" and fails.
            ret = secondaryPresent.equals("0");
        }
        return ret;
    }

    /**
     * Passes when the path is empty or the node is absent. Otherwise the value must be an integer
     * above 6000: "6001" passes, "6000" fails, and "abc" or "" fail through the exception branch.
     */
    private boolean checkThirdConnector() {
        boolean ret = true;
        if (TextUtils.isEmpty(BATTERY_THIRD_CONNECTOR_PATH_CONFIG)) {
            Log.d(TAG, "checkThirdConnector: third connector is empty");
        } else if (l0.c_2.exists(BATTERY_THIRD_CONNECTOR_PATH_CONFIG)) {
            // A node that is non-numeric or empty fails the check.
            int val;
            try {
                // Integer.valueOf throws NumberFormatException for empty or non-numeric text,
                // which is caught just below.
                val = Integer.valueOf(readNodeVal(BATTERY_THIRD_CONNECTOR_PATH_CONFIG));
            } catch (NumberFormatException e) {
                Log.e(TAG, "checkThirdConnector: invalid third connector value", e);
                return false;
            }
            Log.i(TAG, "** read third connector form file: " + val);
            if (val > 6000) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            Log.d(TAG, "checkThirdConnector: third connector is not exist");
        }
        return ret;
    }

    /**
     * Returns "" when the file is absent, so every check sees a missing node as empty text.
     */
    private String readNodeVal(String targetFilePath) {
        String contents = "";
        File file = new File(targetFilePath);
        if (file.exists()) {
            Log.i(TAG, "**** targetFile path is exist **** ");
            contents = CitUtils.readFileNode(targetFilePath);
            Log.i(TAG, "** read contents form file: " + contents);
        } else {
            Log.e(TAG, "**** targetFile path is not exist **** " + targetFilePath);
            contents = "";
        }
        return contents;
    }

    @Override
    public void autoTestFinish() {
        Intent intent = R.b_2.a("itemName", "TEST_BATCON");
        setResult(mResult, intent);
        finish();
    }

    @Override
    public String getClassName() {
        return AutoTestBatteryDualConector.class.getName();
    }

    @Override
    public String getDescription() {
        return "AutoTestBatteryDualConector";
    }

    @Override
    public void initResources() {
        super.initResources();
        // findViewById must come after setContentView, or it cannot find the text view.
        setContentView(2131427361);
        mTextView = (TextView) findViewById(2131231383);
        mTextView.setText(getString(2131690550));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "***onCreate event,BATTERY_DUAL_CONNECTER_PATH: " + BATTERY_DUAL_CONNECTER_PATH
                + ",BATTERY_DUAL_CONNECTOR_CHIP_OK_PATH_CONFIG: " + BATTERY_DUAL_CONNECTOR_CHIP_OK_PATH_CONFIG
                + ",BATTERY_SECONDARY_CONNECTOR_PATH: " + BATTERY_SECONDARY_CONNECTOR_PATH
                + ",BATTERY_THIRD_CONNECTOR_PATH_CONFIG: " + BATTERY_THIRD_CONNECTOR_PATH_CONFIG);
        hasChipOKCheckedPass = checkChipOk();
        hasSecondaryConnectorCheckedPass = checkSecondaryConnector();
        hasThirdConnectorCheckedPass = checkThirdConnector();

        String durableTest = readNodeVal(BATTERY_DUAL_CONNECTER_PATH);

        // Trace: present "1" with all three checks passing gives 1; any value other than "0", such
        // as "" or "2", with all checks passing gives 2; present "0" or any failed check gives -1.
        if ("1".equals(durableTest) && hasChipOKCheckedPass
                && hasThirdConnectorCheckedPass
                && hasSecondaryConnectorCheckedPass) {
            // duraTest is 1: CITPASS
            mResult = 1;
        } else if (!"0".equals(durableTest) && hasChipOKCheckedPass
                && hasThirdConnectorCheckedPass
                && hasSecondaryConnectorCheckedPass) {
            // duraTest isn't 0 or 1 tube as CITNONE
            mResult = 2;
        } else {
            //dual_connector is 0 or ChipOKChecked fail,tube as CITFAIL
            mResult = -1;
        }

        // Sets the activity result and finishes the activity while still in onCreate.
        autoTestFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "***onPause event***** ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "***onResume event***** ");
    }

}
