/*
 * Runs a camera health check from system properties. The module info properties are read and split
 * into name=value entries. Each entry's value selects four per-sensor error properties: mipierr,
 * senerr, vcmerr and oiserr. An entry that is malformed or contains "none", or any error property
 * other than "0", sets testResult to -1. onCreate posts 1001 to mWorkHandler, and executeWork runs
 * the check, hands the result and report to the base class, then posts 1002 after one second.
 */
package com.miui.cit.autotest;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.miui.cit.utils.CitLog;

public class AutoTestCamErrInfoActivity extends AutoTestBaseActivity {

    private static final String TAG = AutoTestCamErrInfoActivity.class.getSimpleName();
    /**
     * Error report sent with the result; it is assigned only on failure and stays null when every
     * check passes.
     */
    private String testExtraData;
    /**
     * Starts at 1 and is only ever lowered to -1, so a single failing entry fails the whole item.
     */
    private int testResult = 1;

    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private static final String CAMERA_MODULE_INFOEXT = "persist.vendor.camera.mi.module.infoext";
    private static final String CAMERA_MODULE_INFOEXT2 = "persist.vendor.camera.mi.module.infoext2";
    /**
     * Key prefixes; the entry value is appended to each, e.g. value x reads
     * persist.vendor.camera.sensor.mipierr.x.
     */
    private String mipi = "persist.vendor.camera.sensor.mipierr.";
    private String sen = "persist.vendor.camera.sensor.senerr.";
    private String vcm = "persist.vendor.camera.sensor.vcmerr.";
    private String osi = "persist.vendor.camera.sensor.oiserr.";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG,"******* in onCreate event *********");
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        setmItemName("TEST_CAMERAERRORINFO");

        //start the work thread
        mWorkHandler.sendEmptyMessage(1001);
    }

    //main workthread
    @Override
    protected void executeWork() {
            String[] camsInfo = getCameraInfo();
            String infoERR = getCamSensorStatus(camsInfo);
            if (testResult == -1) {
                testExtraData = infoERR;
            }
        setmItemResult(testResult);
        setmTestData(testExtraData);
        // return the result and finish self
        mWorkHandler.sendEmptyMessageDelayed(1002, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getDescription() {
        return "AutoTestCamErrInfoActivity";
    }

    @Override
    public String getClassName() {
        return AutoTestCamErrInfoActivity.class.getSimpleName();
    }

    @Override
    protected String getSummary(Context context) {
        return "AutoTestCamErrInfoActivity";
    }

    /**
     * Joins the module info properties into one array of entries. When the main property is empty,
     * the ext properties are ignored and the result is a one-element array holding the empty
     * string, which getCamSensorStatus fails because it has no '='.
     */
    private String[] getCameraInfo() {
        String camInfPro = SystemProperties.get(CAMERA_MODULE_INFO, "");
        String irCamInfPro = SystemProperties.get(CAMERA_MODULE_INFOEXT, "");
        String irCamInfPro2 = SystemProperties.get(CAMERA_MODULE_INFOEXT2, "");

        CitLog.d(TAG,"CameraInfo <persist.camera.module.info>--->"
                    + (TextUtils.isEmpty(camInfPro) ? "NULL" : camInfPro));
        CitLog.d(TAG,"CameraInfo <persist.camera.module.infoext>--->"
                + (TextUtils.isEmpty(irCamInfPro) ? "NULL" : irCamInfPro));
        CitLog.d(TAG,"CameraInfo <persist.camera.module.infoext2>--->"
                + (TextUtils.isEmpty(irCamInfPro2) ? "NULL" : irCamInfPro2));

        String tmpInfo = camInfPro;
        if (!camInfPro.equals("")) {
            CitLog.d(TAG,"*** use new camera system properity ***");
            // Ext properties are concatenated with no separator inserted, and infoext2 is added
            // only when infoext is non-empty.
            if (!irCamInfPro.equals("")) {
                tmpInfo = tmpInfo + (irCamInfPro.isEmpty() ? "" : irCamInfPro);
                tmpInfo = tmpInfo + (irCamInfPro2.isEmpty() ? "" : irCamInfPro2);
            }
            // Entries are ';'-separated, so "a=x;b=y" becomes "a=x" and "b=y" after the split
            // below.
            tmpInfo = tmpInfo.replace(";", "\n");
        }
        String[] tmpArray = tmpInfo.split("\n");

        return tmpArray;
    }
    /**
     * Builds one report line per entry, joined by newlines with none after the last. A good entry
     * yields "name:mipierr v;senerr v;vcmerr v;oiserr v;", and a bad entry is copied unchanged.
     */
    private String getCamSensorStatus(String[] camsInfo) {
        StringBuilder camSensorERR = new StringBuilder();

        for(int i =0; i<camsInfo.length; i++) {
            String itemCanInfo = camsInfo[i];
            int pos = itemCanInfo.indexOf('=');
                CitLog.d(TAG,"*** item.length():" + itemCanInfo.length() + ",pos:" + pos +",item: " + itemCanInfo);
                // Fails when the entry contains "none", ends with '=' (e.g. "a=" has pos 1 ==
                // length-1) or has no '=' at all.
                if (itemCanInfo.contains("none")||(pos == itemCanInfo.length()-1) || (pos==-1)) {
                    //test fails if the sensor id is none or missing
                    CitLog.d(TAG,"** test failed,include none or null **");
                    testResult = -1;
                    camSensorERR.append(itemCanInfo);
                if (i != camsInfo.length-1) {
                    camSensorERR.append("\n");
                }
            } else {
                // The checks above guarantee text after the first '=', so index 1 exists; with
                // several '=', e.g. "a=x=y", only x is used.
                String[] tmpStrArray = itemCanInfo.split("=");
                String camType = tmpStrArray[0];
                String camTypeVal = tmpStrArray[1];
                camSensorERR.append(camType);
                CitLog.d(TAG,"camType: " + camType +",camTypeVal: "+ camTypeVal);

                // A missing property defaults to "0", meaning no error; any other text, e.g. "3",
                // sets testResult to -1 and appears as "mipierr 3;".
                String tmpStr1 = SystemProperties.get(mipi+camTypeVal, "0");
                if (!tmpStr1.equals("0")) {
                    CitLog.e(TAG,"!! get mipi : " + tmpStr1 );
                    testResult = -1;
                }
                camSensorERR.append(":mipierr " + tmpStr1 +";");

                String tmpStr2 = SystemProperties.get(sen+camTypeVal, "0");
                    if (!tmpStr2.equals("0")) {
                    CitLog.e(TAG,"!! get sen : " + tmpStr2 );
                    testResult = -1;
                }
                camSensorERR.append("senerr " + tmpStr2 + ";");

                String tmpStr3 = SystemProperties.get(vcm+camTypeVal, "0");
                if (!tmpStr3.equals("0")) {
                    CitLog.e(TAG,"!! get vcm : " + tmpStr3 );
                    testResult = -1;
                }
                camSensorERR.append("vcmerr " + tmpStr3 + ";" );

                String tmpStr4 = SystemProperties.get(osi+camTypeVal, "0");
                if (!tmpStr4.equals("0")) {
                    CitLog.e(TAG,"!! get ois : " + tmpStr4 );
                    testResult = -1;
                }
                camSensorERR.append("oiserr " + tmpStr4 + ";" );
                if (i != camsInfo.length-1) {
                    camSensorERR.append("\n");
                }
            }

        }
        return camSensorERR.toString();
    }
}
