/*
 * Gathers camera module info from three system properties, LCD panel info from a file node, and a
 * fixed TP string, and reports them as test data. executeWork calls the camera, LCD and TP getters
 * in that order; the camera and LCD getters can set the shared testResult to -1. It then stores
 * testResult and the combined text and posts message 1002 after one second. testResult starts at 1
 * and nothing here sets it back to 1, so a failure from either getter stays.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitUtils;

import java.util.HashMap;

public class AutoTestDeviceInfoActivity extends AutoTestBaseActivity {

    private static final String TAG = "AutoTestDeviceInfoActivity";
    private static final String CAMERA_MODULE_INFOEXT2 = "persist.vendor.camera.mi.module.infoext2";
    private static final String CAMERA_MODULE_INFOEXT = "persist.vendor.camera.mi.module.infoext";
    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private String mCameraInfo;
    private String mLCDInfo;

    private String mTPInfo;
    private String testExtraData;
    private int testResult = 1;
    /**
     * Replaced in getLCDInfo by lcd_info_path_config when the menu config supplies a non-empty
     * value.
     */
    private String defaultLCDInfoPath = "/sys/class/mi_display/disp-DSI-0/panel_info";
    private String mTPVersion = "XIAOMI TP firmware";

    private String getCameraInfo() {
        String sBackCamInfo = SystemProperties.get(CAMERA_MODULE_INFO, "");
        String sBackCamInfo1 = SystemProperties.get(CAMERA_MODULE_INFOEXT, "");
        String sBackCamInfo2 = SystemProperties.get(CAMERA_MODULE_INFOEXT2, "");

        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.info>--->"
                + (TextUtils.isEmpty(sBackCamInfo) ? "NULL" : sBackCamInfo));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext>--->"
                + (TextUtils.isEmpty(sBackCamInfo1) ? "NULL" : sBackCamInfo1));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext2>--->"
                + (TextUtils.isEmpty(sBackCamInfo2) ? "NULL" : sBackCamInfo2));

        // If the base property is empty, the extension properties are ignored. "".split("\n")
        // gives one empty item, whose indexOf is -1 and length minus one is also -1, so the check
        // below fails.
        String backCamInfo = sBackCamInfo;
        if (!sBackCamInfo.equals("")) {
            l0.c_2.logDebug(TAG, "*** use new camera system properity ***");

            // infoext2 is appended only when infoext is also present.
            if (!TextUtils.isEmpty(sBackCamInfo1)) {
                if (!sBackCamInfo2.isEmpty()) {
                    backCamInfo = sBackCamInfo + sBackCamInfo1 + sBackCamInfo2;
                } else {
                    backCamInfo = sBackCamInfo + sBackCamInfo1;
                }
            }

            // Turns the semicolon-separated entries into lines so the loop below checks each one.
            backCamInfo = backCamInfo.replace(";", "\n");
        }
        String[] itemList = backCamInfo.split("\n");

        for (int i = 0; i < itemList.length; i++) {
            String tempString = itemList[i];
            int pos = tempString.indexOf('=');
            l0.c_2.logDebug(TAG, "*** item.length():" + tempString.length() + ",pos:" + pos + ",item: "
                    + tempString);
            // An item fails if it contains "none" anywhere or ends with '='. For example, "rear="
            // has pos 4 and length 5, so 4 == 5 - 1 and the test fails.
            if (tempString.contains("none") || pos == tempString.length() - 1) {
                l0.c_2.logDebug(TAG, "** test failed **");
                testResult = -1;
                break;
            }
        }
        l0.c_2.logDebug(TAG, "** in getCameraInfo,will return camera info: " + backCamInfo);
        return backCamInfo;
    }

    private String getLCDInfo() {
        String lcdInfo = "";
        // When the map exists but lacks the key, getOrDefault returns "" and the default path is
        // kept without a log entry; the log below runs only when the map is null.
        HashMap hashMap = com.miui.cit.manager.AutoTestConfigManager.getInstance()
                .getMenuListConfig("auto_test_device_info");
        if (hashMap != null) {
            String confiPath = (String) hashMap
                    .getOrDefault("lcd_info_path_config", "");
            if (!TextUtils.isEmpty(confiPath)) {
                R.b_2.l("** get AUTO_TEST_DEVICE_INFO_LCD_PATH_CONFIG form json: ", confiPath, TAG);
                defaultLCDInfoPath = confiPath;
            }
        } else {
            R.b_2.o(new StringBuilder("** there is no LCD_PATH_CONFIG in json file,will use default LCDInfoPath: "),
                    defaultLCDInfoPath, TAG);
        }

        // read LCD info from defaultLCDInfoPath
        lcdInfo = CitUtils.readFileNode(defaultLCDInfoPath);
        // An empty read from the LCD node fails the test.
        if (TextUtils.isEmpty(lcdInfo)) {
            testResult = -1;
        }
        return lcdInfo;
    }

    /**
     * Always returns the fixed mTPVersion string and never affects testResult.
     */
    private String getTPInfo() {
        return mTPVersion;
    }

    @Override
    public String getClassName() {
        return "AutoTestDeviceInfoActivity";
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690340);
    }

    // get summary string from resources
    @Override
    public String getSummary(Context context) {
        return context.getString(2131690340);
    }

    @Override
    public void executeWork() {
        mCameraInfo = getCameraInfo();
        mLCDInfo = getLCDInfo();
        mTPInfo = getTPInfo();
        // There is no separator before "TP:", so the text reads like "Camera:...TP:XIAOMI TP
        // firmware\nLCD:...".
        testExtraData = "Camera:" + mCameraInfo + "TP:" + mTPInfo + "\n" + "LCD:" + mLCDInfo;

        setmItemResult(testResult);
        setmTestData(testExtraData);
        mWorkHandler.sendEmptyMessageDelayed(1002, 1000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "******* in onCreate event *********");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("TEST_DEVICEINFO");
        mWorkHandler.sendEmptyMessage(1001);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
