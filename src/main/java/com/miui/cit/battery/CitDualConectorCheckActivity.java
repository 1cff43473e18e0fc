/*
 * Runs a one-shot battery check in onCreate and finishes at once with 1 or -1 as the activity
 * result. On devices whose lower-cased Build.DEVICE contains "cas", it reads the chip_ok node and,
 * only for "1", the authentic node too. On every other device it passes only when the dual
 * connector node reads "1". Nodes are read by running cat through CitShellUtils.
 */
package com.miui.cit.battery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitShellUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;

public class CitDualConectorCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = CitDualConectorCheckActivity.class.getSimpleName();
    private static final String BATTERY_DUAL_CONNECTER_PATH = "/sys/class/power_supply/bq2597x-slave/ti_battery_present";
    private static final String BATTERY_CHIP_OK_PATH = "/sys/class/power_supply/bms/chip_ok";
    private static final String BATTERY_AUTHENTIC_PATH = "/sys/class/power_supply/bms/authentic";

    /**
     * Defaults to -1. Both branches of onCreate set it before autoTestFinish passes it to
     * setResult.
     */
    private int mResult = -1;
    private TextView mTextView;
    /**
     * Used only on the "cas" branch; for chip_ok 1 its value comes from checkBatteryAuthentic.
     */
    private boolean isAuthenticCheckPass = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "***onCreate event***** ");
        // Lower-casing makes the match ignore case, so a device name containing "CAS" takes this
        // branch too.
        if(Build.DEVICE.toLowerCase().contains("cas")) {
            int rst = checkChipOK();
            // checkChipOK gives 0 for a fail, 1 to defer to the authentic node and 2 for a pass.
            switch (rst) {
                case 0:
                    isAuthenticCheckPass = false;
                    break;
                case 1:
                    checkBatteryAuthentic();
                    break;
                case 2:
                    isAuthenticCheckPass = true;
                    break;
                case -1:
                default:
                    // chip_ok node missing or unrecognized value: treat as pass
                    isAuthenticCheckPass = true;
                    break;
            }

            Log.d(TAG, "***isAuthenticCheckPass's result: " + isAuthenticCheckPass);

            if (isAuthenticCheckPass){
                mResult = 1;
            } else {
                mResult = -1;
            }
        } else {

            // Only exactly "1" passes. "" from a missing node and "-1" from a failed command both
            // fail.
            String res = readNodeVal(BATTERY_DUAL_CONNECTER_PATH);
            if ("1".equals(res)){
                mResult = 1;
            } else {
                mResult = -1;
            }
        }

        autoTestFinish();
    }

    @Override
    protected void initResources() {
        super.initResources();
        setContentView(R.layout.autotest);
        mTextView = (TextView) findViewById(R.id.testinfo);
        mTextView.setText(getString(R.string.testing));
    }

    @Override
    protected void postDelayedAutoTask() {
        // Posts nothing; onCreate has already set the result and called finish through
        // autoTestFinish.
        Log.d(TAG, "**postDelayedAutoTask* ");
    }

    @Override
    protected void autoTestFinish() {
        Intent mIntent = new Intent();
        setResult(mResult,mIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "***onCreate event***** ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "***onCreate event***** ");
    }

    @Override
    public String getClassName() {
        return CitDualConectorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitDualConectorCheckActivity.class.getSimpleName();
    }

    /**
     * Returns "" when the path does not exist, without running any command. Otherwise it returns
     * the command's successMsg when the result code is 0, or "-1" for any other code.
     */
    private String readNodeVal(String nodePath) {

        File targetFile = new File(nodePath);
        if (targetFile.exists()) {
            Log.i(TAG, "**** targetFile path is exist **** ");

        } else {
            Log.e(TAG, "**** targetFile path is not exist **** " + nodePath);
            return "";
        }

        CitShellUtils.CommandResult result;

        result = CitShellUtils.execCommand(" cat " + nodePath, false);
        if (result.result == 0) {
            Log.i(TAG, " exec  cmd success,successMsg is : " + result.successMsg);
            return result.successMsg;
        } else {
            Log.i(TAG, " exec  cmd failed! ");
            return "-1";
        }
    }

    private void checkBatteryAuthentic(){
        String nodeRes = readNodeVal(BATTERY_AUTHENTIC_PATH);
        // Passes only on exactly "1"; "0", "" and the "-1" from a failed command all fail.
        if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)){
            isAuthenticCheckPass = true;
        } else {
            isAuthenticCheckPass = false;
        }
    }

    /**
     * An empty read, "-1" from a failed command and any other text all return -1. So a failed cat
     * reaches the same default branch in onCreate as a missing node.
     */
    private int checkChipOK() {
        String res = readNodeVal(BATTERY_CHIP_OK_PATH);
        CitLog.d(TAG, "**checkChipOK,res : " + res);
        if (!TextUtils.isEmpty(res) && "1".equals(res)) {
            Log.d(TAG, "**** need check battery authentic **** ");
            return 1;
        } else if (!TextUtils.isEmpty(res) && "2".equals(res)) {
            return 2;
        } else if (!TextUtils.isEmpty(res) && "0".equals(res)) {
            return 0;
        } else {
            Log.d(TAG, "**** node no exist, will return def -1 **** ");
            return -1;
        }
    }
}
