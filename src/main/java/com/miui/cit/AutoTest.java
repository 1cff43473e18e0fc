/*
 * Runs factory autotests when launched with testmode "vctools" and writes each outcome to an
 * autotestfile. onCreate registers an AutoTestReceiver, built with this activity, for a fixed set
 * of actions and one action per mapped test item. starTargetActivity launches item activities for
 * a result. Their answers return through onActivityResult into paraseResult, which formats a block
 * of text that writeResult saves. Each write replaces the file's earlier contents, so only the
 * latest result is kept. handleSealingStatus, sendTriggerLogBroadCast and writeUSBChargCtlResult
 * produce results without launching an activity.
 */
package com.miui.cit;

import U.AutoTestReceiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import b1.b_2;
import b1.d_2;

import com.miui.cit.autotest.UsbChargingSwitch;
import com.miui.cit.manager.AutoTestItemActivityMapping;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CitBaseActivity;

import i.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import l0.c_2;

public class AutoTest extends BaseActivity {
    public static final String TAG = AutoTest.class.getSimpleName();
    private AutoTestReceiver receiver = new AutoTestReceiver(this);
    private String testmode = "normal";
    private static final String QCOM_PATH = "/sys/class/qcom-battery/input_suspend";
    private static final String MTK_PATH = "/sys/class/power_supply/battery/input_suspend";
    private static final String screenRepairFileDirPath = "/mnt/vendor/persist/display/";
    private static final String screenRepairFileName = "panel_screen_repair.txt";
    /**
     * Must be assigned before writeUSBChargCtlResult runs, because that method reads expectedValue
     * from it without a check.
     */
    public UsbChargingSwitch autoTestUSBChargingSwitch;
    public String mTestItemName;
    /**
     * registerCmd puts this prefix before every mapped item name, so an item "X" is listened for
     * as "action.mi.autotest.X".
     */
    public String preActionStr = "action.mi.autotest.";

    /**
     * Acts only in maintenance mode, and only on the /data/local path. The external-storage file
     * that writeResult uses outside maintenance mode is never removed here.
     */
    public final void deleteAutoTestFile() {
        if (CitUtils.isMaintenanceModeEnable()) {
            File file = new File("/data/local/maintenance_mode/autotestfile");
            if (file.exists()) {
                c_2.logDebug(TAG, "**will delete autotestfile**");
                file.delete();
                return;
            }
            c_2.logDebug(TAG, "**there is no autotestfile**");
            return;
        }
        c_2.logDebug(TAG, "**currunt mode is not maintenance,will not delete autotestfile");
    }

    /**
     * Gives "" when the intent has no extras, but null when extras exist without a "testmode" key.
     * onCreate uses "vctools".equals, which handles both cases.
     */
    private String getTestMode() {
        String defaultMode = "";
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras.getString("testmode") : defaultMode;
    }

    private void handleScreenReworkResult(String itemName, int resultCode, String resultData) {
    }

    /**
     * Returns the text after the first ':' on the matching line of the persisted panel repair
     * file, or null. Null comes back when the service is absent, the d check fails, or no line
     * matches. Every line that starts with keyWord overwrites value, so the last match wins. A
     * line "KEY:abc" gives "abc", but "KEY:a:b" gives only "a". Matching uses startsWith, so a key
     * "KEY" also matches "KEYS:..." lines.
     */
    public final String handleScreenReworkStatus(String keyWord) {
        String value = null;
        String tag = TAG;
        c_2.logDebug(tag, "start handleScreenReworkStatus");
        d_2 miSys = c_2.getMiSysService();
        if (miSys != null) {
            try {
                b_2 miSysImpl = (b_2) miSys;
                if (miSysImpl.d(screenRepairFileDirPath, screenRepairFileName)) {
                    String content = miSysImpl.g(screenRepairFileDirPath, screenRepairFileName);
                    c_2.logDebug(tag, "MiSysReadFile context: " + content);
                    String[] lines = content.split("\n");
                    int length = lines.length;
                    int index = 0;
                    while (index < length) {
                        String line = lines[index];
                        c_2.logDebug(TAG, "by line read: " + line);
                        if (line.startsWith(keyWord)) {
                            // A matching line with no ':' makes parts[1] throw. The catch below
                            // absorbs it, and whatever value an earlier line set is returned.
                            String[] parts = line.split(":");
                            c_2.logDebug(TAG, "read keyWord keyword," + parts[1]);
                            value = parts[1];
                            index++;
                        } else {
                            index++;
                        }
                    }
                    return value;
                }
                c_2.logDebug(tag, "file not exist");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            c_2.logDebug(tag, "iMiSysImpl not exist");
        }
        return value;
    }

    public final void handleSealingStatus() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("airTightnessData", 0);
        if (sharedPreferences == null) {
            c_2.logDebug(TAG, "sharedPreferences == null");
            return;
        }
        String tag = TAG;
        c_2.logDebug(tag, "sharedPreferences != null");
        int resultCode = -1;
        // A missing key reads as -1, so a device with no stored sealing check is treated like an
        // explicit -1.
        int savedRes = sharedPreferences.getInt("savedCheckRes", -1);
        String totalTime = sharedPreferences.getString("totalTime", "");
        String pressureChanges = sharedPreferences.getString("pressureChanges", "");
        String recoverPressureMax = sharedPreferences.getString("recoverPressureMax", "");
        String recoverPressureMin = sharedPreferences.getString("recoverPressureMin", "");
        c_2.logDebug(tag, "savedRes: " + savedRes + ",totalTime: " + totalTime + ",pressureChanges: " + pressureChanges + ",recoverPressureMax: " + recoverPressureMax + ",recoverPressureMin: " + recoverPressureMin);
        StringBuilder sb = new StringBuilder();
        sb.append("TIME:" + totalTime + "\n");
        sb.append("BPCV:" + pressureChanges + "\n");
        sb.append("MAX:" + recoverPressureMax + "\n");
        sb.append("MIN:" + recoverPressureMin);
        // Maps the stored outcome onto paraseResult codes. For -1, the data is dropped and NOTEST
        // is reported, so the file holds only "TEST_SEALINGSTATUS\nTEST_SEALINGSTATUS:NOTEST\n".
        // For 0 the result is PASS. Any other stored value leaves resultCode at -1, which is FAIL,
        // with the TIME/BPCV/MAX/MIN lines kept.
        if (savedRes == -1) {
            sb.delete(0, sb.length());
            resultCode = 3;
        } else if (savedRes == 0) {
            resultCode = 1;
        }
        paraseResult("TEST_SEALINGSTATUS", resultCode, sb.toString());
        // The stored data is cleared after reporting, so a second call with no new measurement
        // reports NOTEST.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        c_2.logDebug(tag, "will clean airTightnessData in sharedPreferences");
        edit.clear();
        edit.commit();
    }

    /**
     * Builds the text "name\n[data\n]name:STATUS\n" and hands it to writeResult. For example,
     * ("X", 2, "d") writes "X\nd\nX:NOTAVAILABLE\n". Codes -1 through 5 have fixed meanings,
     * except 0. Any code outside them, including 0 (Activity.RESULT_CANCELED when coming from
     * onActivityResult), only logs and writes nothing.
     */
    public final void paraseResult(String itemName, int resultCode, String resultData) {
        String result;
        String tag = TAG;
        c_2.logDebug(tag, "** itemName:" + itemName + " ,resultCode: " + resultCode + ",resultData: " + resultData);
        StringBuilder sb = new StringBuilder();
        sb.append(itemName + "\n");
        String passResult = itemName + ":PASS";
        if (resultCode == -1) {
            result = StringUtils.concat(itemName, ":FAIL");
        } else if (resultCode == 1) {
            result = passResult;
        } else if (resultCode == 2) {
            result = StringUtils.concat(itemName, ":NOTAVAILABLE");
        } else if (resultCode == 3) {
            result = StringUtils.concat(itemName, ":NOTEST");
        } else if (resultCode == 4) {
            result = StringUtils.concat(itemName, ":NONE");
        } else if (resultCode != 5) {
            c_2.logDebug(tag, new StringBuilder("**ERROR, get result default name:").append(itemName)
                    .append(" ,resultCode: ").append(resultCode).append(",resultData: ").append(resultData).toString());
            // A null builder marks the unknown-code case, so the write below is skipped. The PASS
            // text assigned on the next line is never used.
            sb = null;
            result = passResult;
        } else {
            result = StringUtils.concat(itemName, ":INVALID");
        }
        if (sb != null) {
            // Null or empty data adds no line, so the block is just the name line and the status
            // line.
            if (resultData != null && !resultData.isEmpty()) {
                sb.append(resultData.concat("\n"));
            }
            sb.append(result + "\n");
            writeResult(sb.toString());
        }
    }

    private void registerCmd() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.mi.autotest.DIAG_USB_CHARGING_SWITCH_ON");
        intentFilter.addAction("action.mi.autotest.DIAG_USB_CHARGING_SWITCH_OFF");
        intentFilter.addAction("action.mi.autotest.DIAG_TRIGGERLOG");
        intentFilter.addAction("action.mi.autotest.TEST_QUIT");
        intentFilter.addAction("action.mi.autotest.DELETE_AUTOTESTFILE");
        intentFilter.addAction("action.mi.autotest.PRINT_MENU");
        intentFilter.addAction("action.mi.autotest.CALI_BACK_COLOR");
        intentFilter.addAction("action.mi.autotest.TEST_SEALINGSTATUS");
        intentFilter.addAction("action.mi.autotest.TEST_SCREENREWORK");
        intentFilter.addAction("action.mi.autotest.TEST_CELLID");
        intentFilter.addAction("action.mi.autotest.GET_GOOGLEGAID");
        // Each test item known to the mapping gets its own action, so the receiver also hears
        // item-specific commands.
        Set<String> keySet = AutoTestItemActivityMapping.getAllTestItemName();
        c_2.logDebug(TAG, "** get autoTest items num:" + keySet.size());
        for (String item : keySet) {
            c_2.logDebug(TAG, "** " + item);
            intentFilter.addAction(this.preActionStr + item);
        }
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        c_2.logDebug(TAG, "** sdkVersion " + targetSdkVersion);
        // The factory tool sends these from adb's shell, which holds DUMP; other apps do not.
        if (targetSdkVersion >= 34) {
            // This overload takes an extra flags argument. Apps targeting API 34 or higher must
            // state the receiver's export behaviour when they register for broadcasts that are not
            // system broadcasts.
            registerReceiver(this.receiver, intentFilter, Manifest.permission.DUMP, null, 2);
        } else {
            registerReceiver(this.receiver, intentFilter, Manifest.permission.DUMP, null);
        }
    }

    /**
     * Reports PASS as soon as the broadcast is handed off. Nothing here checks whether any
     * receiver handled it.
     */
    public final void sendTriggerLogBroadCast(Context context, String name, int value) {
        CitUtils.sendTriggerLogBroadcast(context, name, value);
        writeResult("DIAG_TRIGGERLOG\nDIAG_TRIGGERLOG:PASS\n");
    }

    public final void starTargetActivity(String className, int requestCode, String itemName) {
        try {
            // Instantiates the class by reflection only to test its type, so the class needs an
            // accessible no-argument constructor. A class that is not a CitBaseActivity is
            // silently skipped. In that case, or when one of the caught exceptions occurs, nothing
            // is launched and no result is written.
            if (Class.forName(className).newInstance() instanceof CitBaseActivity) {
                Intent intent = new Intent(this, Class.forName(className));
                intent.putExtra("auto_test_item_name", itemName);
                intent.putExtra("auto_test_flag", true);
                // The launched activity's answer comes back to onActivityResult, whose resultCode
                // is then read with paraseResult's codes.
                startActivityForResult(intent, requestCode);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with registerCmd in onCreate. That call runs even when onCreate calls finish(), so
     * this unregister always has a registration to undo.
     */
    private void unregister() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }

    public final void writeResult(String content) {
        FileOutputStream fileOutputStream = null;
        try {
            boolean isMaintenanceModeEnable = CitUtils.isMaintenanceModeEnable();
            File file;
            if (isMaintenanceModeEnable) {
                file = new File("/data/local/maintenance_mode/autotestfile");
            } else {
                // Outside maintenance mode, the file sits at the root of shared external storage.
                file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/autotestfile");
            }
            c_2.logDebug(TAG, "WriteResult to " + file.getAbsolutePath() + ",isInMaintenance: " + isMaintenanceModeEnable);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates the file, so each call replaces the previous
            // result.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
            if (isMaintenanceModeEnable) {
                // The false owner-only flag grants read and write to all users, not just this
                // app's uid.
                file.setReadable(true, false);
                file.setWritable(true, false);
            }
        } catch (Exception e) {
            // Failures are only printed. Callers get no signal, so a failed write leaves the
            // earlier file contents or no file at all.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getClassName() {
        return AutoTest.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTest.class.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        c_2.logDebug(TAG, "** requestCode:" + requestCode + " ,resultCode: " + resultCode);
        // A null intent, for example an activity that finished without result data, writes nothing
        // for that item.
        if (intent != null) {
            String itemName = intent.getStringExtra("itemName");
            if (itemName == null) {
                // Falls back to the item name stored on this activity when the result carries
                // none.
                itemName = this.mTestItemName;
            }
            paraseResult(itemName, resultCode, intent.getStringExtra("itemData"));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cit_auto_test);
        c_2.logDebug(TAG, "** onCreate **");
        String testMode = getTestMode();
        this.testmode = testMode;
        if (!"vctools".equals(testMode)) {
            c_2.logError(TAG, "**testmode is not vctools,will finish**");
            // finish() does not return, so registration below still happens. onDestroy then
            // unregisters it.
            finish();
        }
        registerCmd();
        setScreenOnWhenLocked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister();
        c_2.logDebug(TAG, "** onDestroy **");
    }

    @Override
    public void onPause() {
        super.onPause();
        c_2.logDebug(TAG, "** onPause **");
    }

    @Override
    public void onResume() {
        super.onResume();
        c_2.logDebug(TAG, "** onResume **");
    }

    public void writeUSBChargCtlResult(String itemName) {
        String expectedValue = this.autoTestUSBChargingSwitch.expectedValue;
        String readFileNode = CitUtils.readFileNode(UsbChargingSwitch.getInputSuspendPath());
        c_2.logDebug(TAG, "** expectVal: " + readFileNode);
        // A node value equal to expectedValue reports PASS (1), and anything else reports FAIL
        // (-1). For example, expected "1" with the node reading "1\n" fails unless readFileNode
        // strips the newline.
        paraseResult(itemName, readFileNode.equals(expectedValue) ? 1 : -1, null);
    }
}
