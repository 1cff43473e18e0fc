/*
 * Checks each camera module for recorded sensor errors and reports pass or fail, with the problem
 * lines as test data. getCameraInfo joins the module-info system properties into a list of
 * "type=value" items. getCamSensorStatus reads four error properties per item and lowers the
 * shared testResult on any problem. executeWork passes the result and text to the base class, then
 * posts message 1002 one second later. Pass and fail buttons are disabled in onCreate, so the
 * outcome comes only from this check.
 */
package com.miui.cit.autotest.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.miui.cit.autotest.AutoTestBaseActivity;

public class AutoTestCamErrInfoActivity extends AutoTestBaseActivity {

    private static final String TAG = AutoTestCamErrInfoActivity.class.getSimpleName();
    private String testExtraData;
    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private static final String CAMERA_MODULE_INFOEXT = "persist.vendor.camera.mi.module.infoext";
    private static final String CAMERA_MODULE_INFOEXT2 = "persist.vendor.camera.mi.module.infoext2";
    /**
     * Starts at 1 and is only ever set to -1, never back, so any single bad item fails the whole
     * test.
     */
    private int testResult = 1;
    /**
     * Each prefix has an item's value appended to form the property name read in
     * getCamSensorStatus.
     */
    private String mipi = "persist.vendor.camera.sensor.mipierr.";
    private String sen = "persist.vendor.camera.sensor.senerr.";
    private String vcm = "persist.vendor.camera.sensor.vcmerr.";
    private String osi = "persist.vendor.camera.sensor.oiserr.";


    @Override
    public String getClassName() {
        return "AutoTestCamErrInfoActivity";
    }

    @Override
    public String getDescription() {
        return "AutoTestCamErrInfoActivity";
    }

    @Override
    public String getSummary(Context context) {
        return "AutoTestCamErrInfoActivity";
    }

    private String[] getCameraInfo() {
        String cameraInfo = SystemProperties.get(CAMERA_MODULE_INFO, "");
        String cameraInfoExt = SystemProperties.get(CAMERA_MODULE_INFOEXT, "");
        String cameraInfoExt2 = SystemProperties.get(CAMERA_MODULE_INFOEXT2, "");
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.info>--->" + (TextUtils.isEmpty(cameraInfo) ? "NULL" : cameraInfo));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext>--->" + (TextUtils.isEmpty(cameraInfoExt) ? "NULL" : cameraInfoExt));
        l0.c_2.logDebug(TAG, "CameraInfo <persist.camera.module.infoext2>--->" + (TextUtils.isEmpty(cameraInfoExt2) ? "NULL" : cameraInfoExt2));
        if (!cameraInfo.equals("")) {
            l0.c_2.logDebug(TAG, "*** use new camera system properity ***");
            // infoext2 is appended only when infoext is non-empty; when infoext is empty, infoext2
            // is ignored.
            if (!cameraInfoExt.equals("")) {
                if (!cameraInfoExt2.isEmpty()){
                    cameraInfo += cameraInfoExt;
                    cameraInfo += cameraInfoExt2;
                }else{
                    cameraInfo += cameraInfoExt;
                }
            }
            // Items may be separated by ';' or by newlines; both become newlines so a single split
            // handles them.
            cameraInfo = cameraInfo.replace(";", "\n");
        }
        // When the main property is empty, split returns one empty string, which
        // getCamSensorStatus then counts as a failed item because it has no '='.
        String[] infoItems = cameraInfo.split("\n");
        return infoItems;
    }

    private String getCamSensorStatus(String[] infoItems) {
        String status = "";
        StringBuilder sb = new StringBuilder(status);
        for (int i = 0; i< infoItems.length; i++) {
            String item = infoItems[i];
            String[] singleInfo = null;
            int pos = item.indexOf('=');
            l0.c_2.logDebug(TAG, "*** item.length():" + item.length() + ",pos:" + pos + ",item: " + item);
            // Fails an item that contains "none", ends with '=' or has no '=' at all, such as
            // "rear=" or "rear". The raw item is copied into the report as it is.
            if (item.contains("none") || pos == item.length()-1 || pos == -1) {
                l0.c_2.logDebug(TAG, "** test failed,include none or null **");
                testResult = -1;

                sb.append(item);
                if (i != infoItems.length -1)
                    sb.append("\n");

            } else {
                // Only the first two parts are used, so for "a=b=c" the value is "b".
                singleInfo = item.split("=");
                String camType = singleInfo[0];
                String camTypeVal = singleInfo[1];

                sb.append(camType);
                l0.c_2.logDebug(TAG, "camType: " + camType + ",camTypeVal: " + camTypeVal);
                // A missing property defaults to "0", which counts as no error. Example: item
                // "back=m0" reads persist.vendor.camera.sensor.mipierr.m0 and its three siblings;
                // if all are "0" it adds "back:mipierr 0;senerr 0;vcmerr 0;oiserr 0;".
                String mipierr = SystemProperties.get(mipi+camTypeVal, "0");
                if (!mipierr.equals("0")) {
                    l0.c_2.logError(TAG,"!! get mipi : " + mipierr);
                    testResult = -1;
                }
                sb.append(":mipierr " + mipierr + ";");

                String senerr = SystemProperties.get(sen+camTypeVal, "0");
                if (!senerr.equals("0")) {
                    l0.c_2.logError(TAG,"!! get sen : " + senerr);
                    testResult = -1;
                }
                sb.append("senerr " + senerr + ";");

                String vcmerr = SystemProperties.get(vcm+camTypeVal, "0");
                if (!vcmerr.equals("0")) {
                    l0.c_2.logError(TAG,"!! get vcm : " + vcmerr);
                    testResult = -1;
                }
                sb.append("vcmerr " + vcmerr + ";");

                String oiserr = SystemProperties.get(osi+camTypeVal, "0");
                if (!oiserr.equals("0")) {
                    l0.c_2.logError(TAG,"!! get ois : " + oiserr);
                    testResult = -1;
                }
                sb.append("oiserr " + oiserr + ";");

                // A newline separates items, but none follows the last one.
                if (i != infoItems.length -1) {
                    sb.append("\n");
                }
            }
        }
        status = sb.toString();
        return status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "******* in onCreate event *********");

        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("TEST_CAMERAERRORINFO");
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void executeWork() {
        String[] cameraInfo = getCameraInfo();
        String status = getCamSensorStatus(cameraInfo);
        if (testResult == -1) {
            // Text is attached only on failure; on a pass testExtraData keeps its default null
            // when handed to setmTestData.
            testExtraData = status;
        }
        setmItemResult(testResult);
        setmTestData(testExtraData);
        mWorkHandler.sendEmptyMessageDelayed(1002, 1000);
    }
}
