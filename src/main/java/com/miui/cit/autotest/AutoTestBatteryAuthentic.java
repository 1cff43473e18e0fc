/*
 * Reads sysfs-style nodes for battery chip status and authentication and maps them to a result
 * code: 1 for pass, -1 for fail and 2 when the chip status is neither "1" nor "0". onCreate turns
 * on the slave-battery check when both slave paths are configured, sets up the panel and posts
 * message 1001 to mWorkHandler. executeWork computes mResult, stores it with setmItemResult and
 * posts message 1002. autoTestFinish returns mResult as the activity result along with an intent
 * tagged TEST_BATAUTH.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cit.utils.CitUtils;

import java.io.File;

@com.miui.cit.manager.Configuration(type = 2, value = "auto_test_battery_auth")
public class AutoTestBatteryAuthentic extends AutoTestBaseActivity {
    private static final String TAG = AutoTestBatteryAuthentic.class.getSimpleName();
    private int mResult = -1;
    /**
     * Set only in onCreate. Both slave path defaults are empty, so the slave check stays off
     * unless the configuration supplies both keys.
     */
    private boolean isNeedCheckSlaveBattery = false;

    @com.miui.cit.manager.Value(def = "/sys/class/qcom-battery/authentic", key = "battery_autnentic_path_config")
    private String BATTERY_AUTHENTIC_PATH;
    @com.miui.cit.manager.Value(def = "/sys/class/qcom-battery/chip_ok", key = "battery_chip_ok_path_config")
    private String BATTERY_CHIP_OK_PATH;
    @com.miui.cit.manager.Value(def = "", key = "battery_slave_autnentic_path_config")
    private String SLAVE_BATTERY_AUTHENTIC_PATH;
    @com.miui.cit.manager.Value(def = "", key = "battery_slave_chip_ok_path_config")
    private String SLAVE_BATTERY_CHIP_OK_PATH;

    @Override
    public String getClassName() {
        return AutoTestBatteryAuthentic.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestBatteryAuthentic.class.getSimpleName();
    }

    @Override
    public void autoTestFinish() {
        Intent intent = R.b_2.a("itemName", "TEST_BATAUTH");
        setResult(mResult, intent);
        finish();
    }

    /**
     * Returns "" when the file does not exist. A missing node therefore matches neither "1" nor
     * "0" in executeWork.
     */
    private String readNodeVal(String targetFilePath){
        String contents = "";
        File file = new File(targetFilePath);
        if (file.exists()) {
            l0.c_2.logInfo(TAG, "**** targetFile path is exist: " + targetFilePath);
            contents = CitUtils.readFileNode(targetFilePath);
            l0.c_2.logInfo(TAG, "** read contents form file: " + contents);
        } else {
            l0.c_2.logError(TAG, "**** targetFile path is not exist **** " + targetFilePath);
            contents = "";
        }
        return contents;
    }

    @Override
    public void executeWork() {

        String chipOkVal = readNodeVal(BATTERY_CHIP_OK_PATH);
        // Trace: chip_ok "1" with authentic "1" gives 1; chip_ok "1" with authentic "" or "0"
        // gives -1; chip_ok "0" gives -1; any other value, including "" from a missing node, gives
        // 2.
        if("1".equals(chipOkVal)){
            //if there is no battery's info,then can not to judge whether the battery is authentic
            String authenVal = readNodeVal(BATTERY_AUTHENTIC_PATH);
            // If authentic holds some other value, for example "2", neither branch runs and
            // mResult keeps its current value, which is -1 on the first run.
            if(authenVal.isEmpty() || authenVal.equals("0")){
                mResult = -1;
            }else if(authenVal.equals("1")){
                mResult = 1;
            }
        }else if("0".equals(chipOkVal)){
            mResult = -1;
        }else{
            mResult = 2;
        }

        // judge slave battery auth info
        if(isNeedCheckSlaveBattery && mResult == 1){
            chipOkVal = readNodeVal(SLAVE_BATTERY_CHIP_OK_PATH);
            if("1".equals(chipOkVal)){
                //if there is no battery's info,then can not to judge whether the battery is authentic
                String authenVal = readNodeVal(SLAVE_BATTERY_AUTHENTIC_PATH);
                if(authenVal.isEmpty() || authenVal.equals("0")){
                    mResult = -1;
                }else if(authenVal.equals("1")){
                    mResult = 1;
                }
            }else if("0".equals(chipOkVal)){
                mResult = -1;
            }else{
                mResult = 2;
            }
        }

        setmItemResult(mResult);
        // The result is stored before message 1002 is posted with a 2000 ms delay.
        mWorkHandler.sendEmptyMessageDelayed(1002, 2000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "***onCreate event***** ");
        // dump paths get form json
        R.b_2.o(new StringBuilder("** BATTERY_AUTHENTIC_PATH: ").append(BATTERY_AUTHENTIC_PATH)
                .append(",BATTERY_CHIP_OK_PATH: ").append(BATTERY_CHIP_OK_PATH)
                .append(",SLAVE_BATTERY_AUTHENTIC_PATH: ").append(SLAVE_BATTERY_AUTHENTIC_PATH)
                .append(",SLAVE_BATTERY_CHIP_OK_PATH: "), SLAVE_BATTERY_CHIP_OK_PATH, TAG);

        // TextUtils.isEmpty treats null and "" the same, so if either slave key is absent or empty
        // the slave check stays off.
        if(!TextUtils.isEmpty(SLAVE_BATTERY_AUTHENTIC_PATH) && !TextUtils.isEmpty(SLAVE_BATTERY_CHIP_OK_PATH)){
            isNeedCheckSlaveBattery = true;
        }

        mTestPanelTextView.setText(2131690579);
        setPassFailBtnVisiblity(false);
        setmItemName("TEST_BATAUTH");
        // Posted last, after the panel text, button visibility and item name are set.
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "***onPause event***** ");
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG, "***onResume event***** ");
    }
}
