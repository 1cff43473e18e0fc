/*
 * Shows battery charge, temperature, resistance id, authenticity and dual-connector results, and
 * enables the pass button only when the temperature is 0 to 400 tenths of a degree and both checks
 * have passed. The battery broadcast receiver is registered in onResume and removed in onPause.
 * Each broadcast refreshes the charge and temperature text. While mBatteryId is empty, each
 * broadcast starts a worker thread that reads sysfs nodes, runs the chip, authenticity and
 * dual-connector checks, and then messages mHandler. mHandler redraws the text and pass state on
 * the thread that created it. The pass flags start false, so the pass button stays disabled until
 * a worker has set them.
 */
package com.miui.cit.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CitPowerCheckActivity extends CitBaseActivity {
    private static final String TAG = CitPowerCheckActivity.class.getSimpleName();

    private String mContent;

    private String mBatteryId;
    private String mBatteryAuthenticRes = "";
    private String mDualConnectorRes = "";
    private int mTemperature = -1;

    private IntentFilter mIntentFilter;

    private static final String BATTERY_ID_PATH = "/sys/class/power_supply/bms/resistance_id";
    private static final String BATTERY_AUTHENTIC_PATH = "/sys/class/power_supply/bms/authentic";
    private static final String BATTERY_CHIP_OK_PATH = "/sys/class/power_supply/bms/chip_ok";
    private static final String BATTERY_DUAL_CONNECTER_PATH = "/sys/class/power_supply/bq2597x-slave/ti_battery_present";

    private boolean isAuthenticCheckPass = false;
    private boolean isDualConnectCheckPass = false;

    private boolean mIsExecutePass = false;
    private boolean mIsExecuteFail = false;

    private List<String> supportDualConnectorsProductList = Arrays.asList("cmi","cas");

    /**
     * Handler built with no Looper argument, so it runs on the thread that creates the activity;
     * the worker thread uses it to get back there before touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTestPanelTextView.setText(mContent + mBatteryId + mBatteryAuthenticRes + mDualConnectorRes);
            // Same pass rule as the receiver, re-evaluated here because the worker may have
            // changed the check flags after the last broadcast.
            if (mTemperature >= 0 && mTemperature <= 400 && isAuthenticCheckPass && isDualConnectCheckPass) {
                setPassButtonEnable(true);
            }else{
                setPassButtonEnable(false);
            }
        }
    };

    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage, truncated: level 45 with scale 100 gives 45, and level 91
                // with scale 200 gives 45 as well.
                int ratio = level * 100 / scale;
                String value = String.valueOf(ratio) + "%";

                // The extra is in tenths of a degree Celsius, so 325 shows as 32.5℃ and the 0..400
                // window means 0.0 to 40.0℃.
                mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                float temperature = mTemperature / 10f;
                if (mTemperature >= 0 && mTemperature <= 400 && isAuthenticCheckPass && isDualConnectCheckPass) {
                    setPassButtonEnable(true);
                }else{
                    setPassButtonEnable(false);
                }

                sb.append(getString(R.string.battery_value));
                sb.append(":" + value);
                sb.append("\n");
                sb.append(getString(R.string.temperature));
                sb.append(":" + temperature + "℃");

                Logger.t(TAG).i("power scale(%):" + value);
	            Logger.t(TAG).i("power temperature:" + mTemperature);
                mContent = sb.toString();
                // The id is read only until mBatteryId holds something. After a successful read it
                // always starts with a newline and a label, even if the node is empty. If opening
                // or reading the node throws, it stays empty, so the next broadcast starts another
                // worker.
                if(TextUtils.isEmpty(mBatteryId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileReader fis = null;
                            BufferedReader br = null;
                            try {
                                fis = new FileReader(BATTERY_ID_PATH);
                                br = new BufferedReader(fis);
                                String line = null;
                                StringBuilder sbid = new StringBuilder();
                                sbid.append("\n");
                                sbid.append(getString(R.string.battery_id));
                                while ((line = br.readLine()) != null) {
                                    Logger.t(TAG).i("battery id:" + line);
                                    sbid.append(line);
                                }
                                mBatteryId = sbid.toString();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Closing runs after the catches so the reader and file are closed
                            // whether or not the read succeeded.
                            try {
                                if (br != null) {
                                    br.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Result mapping: -1 (node missing or any unexpected value) and 2 pass
                            // authenticity without adding a line of text, 0 fails it, and 1 defers
                            // to the authentic node. A chip_ok node that exists but reads empty
                            // comes back from readFileNode as "-1", which falls to the -1 case.
                            int chipOkRes = checkChipOK();
                            switch (chipOkRes) {
                                case -1: {
                                    isAuthenticCheckPass = true;
                                    break;
                                }
                                case 0: {
                                    mBatteryAuthenticRes = "\n" + getString(R.string.battery_authentic) + ":" + "FAIL";
                                    isAuthenticCheckPass = false;
                                    break;
                                }
                                case 1: {
                                    checkBatteryAuthentic();
                                    break;
                                }
                                case 2: {
                                    isAuthenticCheckPass = true;
                                }
                            }

                            // The product name is lower-cased before it is matched against the
                            // supported list. Products that CitUtils.checkProductInList rejects
                            // skip the dual-connector check and count as passed.
                            String prop = android.os.Build.PRODUCT;
                            boolean isSupportDualConnector = CitUtils.checkProductInList(prop.toLowerCase(), supportDualConnectorsProductList);
                            CitLog.d(TAG,"** supportDualConnector res: " + isSupportDualConnector);
                            if(isSupportDualConnector) {
                                // Must run after the chip switch above, because on a "cas" device
                                // the dual-connector result copies isAuthenticCheckPass.
                                checkDualConnector();
                            }else{
                                isDualConnectCheckPass = true;
                            }
                            // Only the message is sent; the handler reads the result fields that
                            // were written above.
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();

                } else {
                    // Later broadcasts reuse the cached id and check results and update the text
                    // directly, without rerunning the checks.
                    sb.append(mBatteryId);
                    mTestPanelTextView.setText(sb.toString() + mBatteryAuthenticRes + mDualConnectorRes);
                }
            }
        }
    };

    @Override
    public String getClassName() {
        return CitPowerCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_power_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_power_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_power_check_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();
        // Disabled until a broadcast and a worker thread have shown that the checks pass.
        setPassButtonEnable(false);
        mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away.
        registerReceiver(mBatteryChangedReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mBatteryChangedReceiver);
    }

    private void checkDualConnector() {
        String tempStr = "";
        tempStr += "\n";
        tempStr += getString(R.string.battery_dual_connector);
        // Keyed on Build.DEVICE, not Build.PRODUCT as in the list check.
        if(android.os.Build.DEVICE.toLowerCase().equals("cas")){
            CitLog.d(TAG,"** check it's cas,isAuthenticCheckPass: " + isAuthenticCheckPass);
            if(isAuthenticCheckPass) {
                tempStr = tempStr + ":" + "PASS";
                isDualConnectCheckPass = true;
            }else{
                tempStr = tempStr + ":" + "FAIL";
                isDualConnectCheckPass = false;
            }
        } else {
            CitLog.d(TAG,"** check it's not cas machine ***");
            String nodeRes = readFileNode(BATTERY_DUAL_CONNECTER_PATH);
            // Needs the node text to be exactly "1". A missing node ("") or one that reads empty
            // ("-1") fails.
            if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)) {
                tempStr = tempStr + ":" + "PASS";
                isDualConnectCheckPass = true;
            } else {
                tempStr = tempStr + ":" + "FAIL";
                isDualConnectCheckPass = false;
            }
        }

        mDualConnectorRes = tempStr;
    }

    private void checkBatteryAuthentic() {
        String nodeRes = readFileNode(BATTERY_AUTHENTIC_PATH);
        String tempStr = "";
        tempStr += "\n";
        tempStr += getString(R.string.battery_authentic);
        // As in checkDualConnector, only an exact "1" passes, and both "" and "-1" from
        // readFileNode fail.
        if (!TextUtils.isEmpty(nodeRes) && "1".equals(nodeRes)) {
            tempStr = tempStr + ":" + "PASS";
            isAuthenticCheckPass = true;
        } else {
            tempStr = tempStr + ":" + "FAIL";
            isAuthenticCheckPass = false;
        }

        mBatteryAuthenticRes = tempStr;
    }

    /**
     * Maps the chip_ok node text to 1, 2 or 0 when it is exactly that digit, and to -1 for
     * anything else, including "" for a missing node and "-1" for an empty read.
     */
    private int checkChipOK() {
        String res = readFileNode(BATTERY_CHIP_OK_PATH);
        CitLog.d(TAG,"**checkChipOK,res : " + res);
        //need check battery authentic and battery dual connector
        if (!TextUtils.isEmpty(res) && "1".equals(res)) {
            Logger.t(TAG).i("**** need check battery authentic and battery dual connector **** ");
            return 1;
        } else if (!TextUtils.isEmpty(res) && "2".equals(res)) {
            return 2;
        } else if (!TextUtils.isEmpty(res) && "0".equals(res)) {
            return 0;
        } else {
            Logger.t(TAG).i("**** node no exist, will return def -1 **** ");
            return -1;
        }
    }

    /**
     * 读取node 节点值
     */
    private String readFileNode(String targetNodePath) {
        // Three outcomes: "" when the node does not exist, "-1" when it exists but
        // CitUtils.readSysValue returns empty, and otherwise the value exactly as readSysValue
        // returned it.
        File targetFile = new File(targetNodePath);
        if (targetFile.exists()) {
            Logger.t(TAG).i("**** targetFile path is exist : " + targetNodePath);
            String cmdStr = CitUtils.readSysValue(targetNodePath);
            if (!TextUtils.isEmpty(cmdStr)) {
                CitLog.i(TAG, " exec  cmd success,successMsg is : " + cmdStr);
                return cmdStr;
            } else {
                CitLog.i(TAG, " exec  cmd failed! ");
                return "-1";
            }
        } else {
            Logger.t(TAG).i("**** targetFile path is not exist **** " + targetNodePath);
            return "";
        }
    }
}
