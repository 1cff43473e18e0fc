/*
 * Runs the factory fingerprint sensor test. onCreate reads the auto-test flag and the
 * finger_print_support_check config value, then startSensorCheckActivity confirms a sensor through
 * FingerprintManager.isHardwareDetected and launches the vendor test app chosen by the
 * persist.vendor.sys.fp.vendor property. Each vendor app is started for a result with its own
 * request code. onActivityResult maps that request code, plus the returned result code and extras,
 * onto the on-screen text, the pass button and the shared testResultCode field. The pass button
 * stays disabled from onCreate until a vendor result reports success, and in auto-test mode
 * returnAutoTestResult hands testResultCode and the vendor name back to the caller and finishes.
 */
package com.miui.cit.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import l0.CitLog;
import R.DebugLog;
import com.miui.cit.manager.ConfigManager.ConfigTable;

/**
 * The getters below supply the CIT screen's title, description, summary and layout, while the test
 * itself starts from onCreate.
 */
public class CitFpSensorCheckActivity extends CitBaseActivity {

    private static final String TAG = CitFpSensorCheckActivity.class.getSimpleName();
    /**
     * Request code shared by the Synaptics, Goodix FOD (goodix_fod and goodix_fod6) and JIIOV
     * launches; its result branch accepts the Synaptics code 10001 and the Goodix FOD codes 21000
     * and 21001.
     */
    private static final int START_FOD_FP_CHECK_REQUEST = 10000;
    /**
     * Extra key holding the Synaptics tool's result string; the check passes only when that string
     * equals all_success.
     */
    private static final String SYNA_SENSOR_CHECK_RESULT = "syna_sensor_check_result";
    private static final int SYNAPTICS_TEST_RESULT_CODE = 10001;
    /**
     * Sent as an int under the autorun key only to the Synaptics tool, while the FPC, JIIOV and
     * Goodix ultrasonic launches put the string true under the same key.
     */
    private static final int SYNAPTICS_TEST_AUTO_RUN_VALUE = 1;
    private static final String SYNAPTICS_TEST_AUTO_RUN = "autorun";

    /**
     * Besides its use under request 10000, this is the only pass code accepted for request 20000;
     * every other result code there counts as a fail.
     */
    private static final int F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS = 21000;
    private static final int F1_GOODIX_FOD_TEST_RESULT_CODE_FAIL = 21001;

    /**
     * Request code for the goodix, fpc_fod, fpc and fortsense launches.
     */
    private static final int START_FP_CHECK_REQUEST = 20000;

    /**
     * Request code for goodix_us and goodix_us2; only 31000 and 31001 change the result, and any
     * other code leaves testResultCode as it was.
     */
    private static final int START_GOODIX_US_CHECK_REQUEST = 30000;


    private static final int GOODIX_US_TEST_RESULT_CODE_SUCCESS = 31000;
    private static final int GOODIX_US_TEST_RESULT_CODE_FAIL = 31001;

    /**
     * Request code for the Qualcomm ultrasonic tool, which reports through result codes 41000 and
     * 41001.
     */
    private static final int START_QCOM_US_CHECK_REQUEST = 40000;
    private static final String QFS_IQ_BROADCAST = "com.qualcomm.qti.biometrics.fingerprint.qfsfactorytest.CommandLineActivity$TestControlReceiver";

    private static final String QFS_ACTIVITY_NAME = "com.qualcomm.qti.biometrics.fingerprint.qfsfactorytest.CommandLineActivity";
    private static final String QFS_PACKAGE_NAME = "com.qualcomm.qti.biometrics.fingerprint.qfsfactorytest";
    /**
     * With this result code, the data URI of the returned Intent carries a JSON report that is
     * parsed in onActivityResult.
     */
    private static final int QCOM_US_TEST_SENSOR_CONNECT = 41000;
    private static final int QCOM_US_TEST_SENSOR_NONCONNECT = 41001;


    private static final int GOODIX_FOD_TEST_RESULT_CODE_SUCCESS = 1000;
    private static final int GOODIX_FOD_TEST_RESULT_CODE_FAIL = 1001;
    private static final String FP_SENSOR_TYPE_SYNAPTICS = "syna";
    private static final String FP_SENSOR_TYPE_GOODIX_FOD = "goodix_fod";
    private static final String FP_SENSOR_TYPE_GOODIX_FOD6 = "goodix_fod6";

    private static final String FP_SENSOR_TYPE_GOODIX = "goodix";

    /**
     * Compared exactly, case and underscore included, against the Synaptics result string.
     */
    private static final String FP_CHECK_ITEMS_ALL_SUCCESS = "all_success";

    private static final String FP_SENSOR_TYPE_FPC_FOD = "fpc_fod";

    /**
     * Matched with contains rather than equals, so any vendor value holding fpc that is not
     * exactly fpc_fod lands in the FPC branch.
     */
    private static final String FP_SENSOR_TYPE_FPC = "fpc";

    private static final String FP_SENSOR_TYPE_GOODIX_US = "goodix_us";
    private static final String FP_SENSOR_TYPE_GOODIX_US2 = "goodix_us2";
    private static final String FP_SENSOR_TYPE_JIIOV = "jiiov";
    private static final String FP_SENSOR_TYPE_QCOM_US = "qcom_us";

    private static final String FP_SENSOR_TYPE_FORTSENSE = "fortsense";
    private static final String FP_SENSOR_TYPE_FORTSENSE_FOD = "fortsense_fod";

    private TextView tvSensorCheckResult;

    private boolean mAutoTestMode = false;
    /**
     * Result code passed to setResult in auto mode. Branches set 1 for pass and -1 for fail, and 2
     * when a missing sensor or unknown vendor meets a disabled support check. The field keeps its
     * starting 4 if no branch sets it.
     */
    private int testResultCode = 4;
    /**
     * Calls isHardwareDetected on the fingerprint system service by reflection. Any failure,
     * including a missing service or method, is caught and leaves the answer false, so the test
     * then takes the no-hardware path.
     */
    private boolean checkHardwareExisted() {
        boolean isHardwareExisted = false;
        try {
            Object service = this.getSystemService("fingerprint");
            // invoke isHardwareDetected in FingerprintManager
            Method method = service.getClass().getMethod("isHardwareDetected");
            method.setAccessible(true);
            isHardwareExisted = (boolean) method.invoke(service);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CitLog.logInfo(TAG, "isHardwareExisted = " + isHardwareExisted);
        return isHardwareExisted;
    }

    /**
     * Loaded in onCreate from the home menu config; an empty table is created when the item has
     * none, so reads fall back to their defaults.
     */
    private ConfigTable configTable = null;
    /**
     * Chooses the failure code when no sensor or no known vendor is found: 2 when false, -1 when
     * true. Defaults to true and is reloaded from config in onCreate.
     */
    private boolean mSupportFPCheck = true;

    
    /**
     * Vendor name that selects the test app in startSensorCheckActivity; the comparisons there are
     * case-sensitive.
     */
    private static String getFpType() {
        String fpType = CitLog.getProperty("persist.vendor.sys.fp.vendor");

        DebugLog.logWithTag("fpType: ", fpType, TAG);
        return fpType;
    }

    /**
     * Returns true only when every entry of testCases has a result of exactly PASS. The loop does
     * not stop at the first failure, so each case is logged, and an empty array yields true. A
     * missing testCases, name or result key throws JSONException to the caller.
     */
    private boolean parseFpJsonStr(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = jsonObject.getJSONArray("testCases");
        boolean isPass = true;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String name = object.getString("name");
            String result = object.getString("result");
            Log.v("Cit:" + TAG, "name: " + name + ",result: " + result);
            if (!result.equals("PASS")) {
                isPass = false;
            }

        }
        return isPass;
    }

    /**
     * Reports back to the launching screen: testResultCode becomes the Activity result code, and
     * the Intent names the item TEST_FINGERPRINT with the vendor property as its data. The screen
     * then closes, so this must run only after testResultCode is final.
     */
    private void returnAutoTestResult() {
        Intent returnIntent = new Intent();
        String fp_vendor = SystemProperties.get("persist.vendor.sys.fp.vendor");
        CitLog.logDebug(TAG, "** returnAutoTestResult , testResultCode:" + testResultCode + ",fp_vendor: " + fp_vendor);
        returnIntent.putExtra("itemName", "TEST_FINGERPRINT");
        returnIntent.putExtra("itemData", fp_vendor);
        setResult(testResultCode, returnIntent);
        finish();
    }
    /**
     * Example: with no sensor and finger_print_support_check false, testResultCode becomes 2; with
     * it true, the default, it becomes -1.
     */
    private void startSensorCheckActivity() {
        boolean hardwareExist = checkHardwareExisted();
        // Returning here means no vendor tool is started, so in manual mode the screen just shows
        // the failure with the pass button off.
        if (!hardwareExist) {
            CitLog.logDebug(TAG, "checkHardwareExisted is false**** ");
            tvSensorCheckResult.setText("Fail for NO FP!");
	    setPassButtonEnable(false);
	    if (!mSupportFPCheck) {
                    testResultCode = 2;
            } else {
                testResultCode = -1;
            }
            if (mAutoTestMode) {
                returnAutoTestResult();
            }
            return;
        }

        // The vendor branches below run only when hardware was found.
        String fpType = getFpType();
        CitLog.logDebug(TAG, "fpType: " + fpType);
        // Each branch pairs a vendor with its tool's package and activity and with a request code
        // that onActivityResult switches on. In all but the fortsense and qcom_us branches, a
        // launch failure is caught and shows the no_tool text.
        if (fpType.equals(FP_SENSOR_TYPE_SYNAPTICS)) {
            // call synaptics fp check
            ComponentName mCN = new ComponentName("com.synaptics.fpsensortest", "com.synaptics.fpsensortest.MainActivity");
            try {
                Intent intent = new Intent();
                intent.putExtra(SYNAPTICS_TEST_AUTO_RUN, SYNAPTICS_TEST_AUTO_RUN_VALUE);
                intent.setComponent(mCN);
                startActivityForResult(intent, START_FOD_FP_CHECK_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_GOODIX_FOD) || fpType.equals(FP_SENSOR_TYPE_GOODIX_FOD6)) {
            // call goodix fp check
            ComponentName mCN = new ComponentName("com.goodix.fingerprint.setting",
                    "com.goodix.fingerprint.setting.CITTestActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                startActivityForResult(intent, START_FOD_FP_CHECK_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_GOODIX)) {
            // call new GF test APK
            ComponentName mCN = new ComponentName("com.goodix.gftest",
                    "com.goodix.gftest.HomeActivity");
            try {
                // The start property is set before the Goodix gftest app is launched, inside the
                // same try, so it stays set even if the launch then fails.
                CitLog.setProperty("sys.goodix.starttest", "start");
                Intent intent = new Intent();

                intent.setComponent(mCN);
                startActivityForResult(intent, START_FP_CHECK_REQUEST);
            } catch (Exception e) {
                CitLog.logError(TAG, e.getMessage());
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_FPC_FOD)) {
            // call fpc fp check
            ComponentName mCN = new ComponentName("com.fingerprints.optical",
                    "com.fingerprints.optical.testtool.sensortest.SensorTestActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                intent.putExtra("autorun", "true");
                intent.putExtra("automatic", "true");
                intent.putExtra("caller", "CIT");
                startActivityForResult(intent, START_FP_CHECK_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.contains(FP_SENSOR_TYPE_FPC)) {
            // call fpc fp check
            ComponentName mCN = new ComponentName("com.fingerprints.sensortesttool",
                    "com.fingerprints.sensortesttool.activities.MainActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                intent.putExtra("autorun", "true");
                intent.putExtra("automatic", "true");
                intent.putExtra("caller", "CIT");
                startActivityForResult(intent, START_FP_CHECK_REQUEST);
            } catch (Exception e) {
                CitLog.logError(TAG, e.getMessage());
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_FORTSENSE)) {
            ComponentName mCN = new ComponentName("com.swfp.factory", "com.swfp.activity.DetectActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                // Unlike most launches, a failure here is only logged, and the result text is left
                // unchanged.
                intent.putExtra("is_override_xml", true);
                intent.putExtra("need_touch_finger", false);
                intent.putExtra("result_by_broadcast", false);
                startActivityForResult(intent, START_FP_CHECK_REQUEST);
            } catch (Exception e) {
                CitLog.logError(TAG, e.getMessage());
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_JIIOV)) {
            ComponentName mCN = new ComponentName("com.jiiov.fingerprint_factorytest",
                    "com.jiiov.fingerprint_factorytest.xiaomi.XiaomiSensorCheckActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                intent.putExtra("autorun", "true");
                intent.putExtra("automatic", "true");
                intent.putExtra("caller", "CIT");
                startActivityForResult(intent, START_FOD_FP_CHECK_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_GOODIX_US) || fpType.equals(FP_SENSOR_TYPE_GOODIX_US2)) {
            ComponentName mCN = new ComponentName("com.goodix.fingerprint.producttest",
                    "com.goodix.fingerprint.producttest.CITActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(mCN);
                intent.putExtra("autorun", "true");
                intent.putExtra("automatic", "true");
                intent.putExtra("caller", "CIT");
                startActivityForResult(intent, START_GOODIX_US_CHECK_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.no_tool));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_QCOM_US)) {
            // Uses ACTION_MAIN with the test extra set to multi and, unlike the other branches,
            // has no try block around the launch.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName mCN = new ComponentName(QFS_PACKAGE_NAME, QFS_ACTIVITY_NAME);
            intent.setComponent(mCN);
            intent.putExtra("test", "multi");
            startActivityForResult(intent, START_QCOM_US_CHECK_REQUEST);
        } else {
            // Any vendor value not matched above ends here. In auto mode it applies the same
            // choice between 2 and -1 as the no-hardware path before returning the result.
            tvSensorCheckResult.setText(getResources().getString(R.string.check_fp_map));
	    setPassButtonEnable(false);
            if (mAutoTestMode) {
                if (!mSupportFPCheck) {
                    testResultCode = 2;
                } else {
                    testResultCode = -1;
                }
                returnAutoTestResult();
            }
        }
    }

    @Override
    public String getClassName() {
        return CitFpSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.fp_sensor_test);
    }

    @Override
    public int getSubContentView() {
        return R.layout.activity_cit_sensor_check;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.fp_sensor_test);
    }

    /** Title of the hardware menu row (read by reflection). */
    public static String getTitle(Context context) {
        return context.getString(R.string.fp_sensor_test);
    }

    @Override
    public String getSummary(Context context) {
        return getResources().getString(R.string.test_tool);
    }

    /**
     * Runs once the vendor tool returns. The request code tells which vendor family was launched,
     * the result code and extras decide pass or fail, and in auto mode the result is then sent
     * back whether or not any branch matched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CitLog.logDebug(TAG, "requestCode: " + requestCode);
        CitLog.logDebug(TAG, "resultCode: " + resultCode + " ,data: " + data);
        if (requestCode == START_FOD_FP_CHECK_REQUEST) {
            switch (resultCode) {
                case SYNAPTICS_TEST_RESULT_CODE:
                    // Read only for code 10001 from the Synaptics tool. The text is shown as
                    // returned, and only all_success enables the pass button; any other value
                    // leaves testResultCode unchanged.
                    String synaSensorCheckResult = data.getStringExtra(SYNA_SENSOR_CHECK_RESULT);
                    tvSensorCheckResult.setText(synaSensorCheckResult);
                    if (synaSensorCheckResult.equals(FP_CHECK_ITEMS_ALL_SUCCESS)) {
                        setPassButtonEnable(true);
                        testResultCode = 1;
                    }
                    break;
                case F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS:
                    tvSensorCheckResult.setText("all success");
                    setPassButtonEnable(true);
                    testResultCode = 1;
                    break;
                case F1_GOODIX_FOD_TEST_RESULT_CODE_FAIL:
                    // Each flag defaults to false when the tool omits it, so a missing extra shows
                    // as a failed step.
                    boolean spiTestResult = data.getBooleanExtra("TEST_SPI", false);
                    boolean otpTestResult = data.getBooleanExtra("TEST_OTP", false);
                    boolean rstTestResult = data.getBooleanExtra("TEST_RST", false);
                    boolean caliTestResult = data.getBooleanExtra("TEST_CALI", false);
                    String msg = "SPI test result: " + spiTestResult + "\n"
                            + "RST test result: " + rstTestResult + "\n"
                            + "OTP test result: " + otpTestResult + "\n"
                            + "CALI test result: " + caliTestResult;
                    tvSensorCheckResult.setText(msg);
	            setPassButtonEnable(false);
                    testResultCode = -1;
                    break;
                default:
                    CitLog.logError(TAG, "no match val");
                    break;
            }
        } else if (requestCode == START_FP_CHECK_REQUEST) {
            // Example: the fpc tool returning 21000 passes, while a cancelled launch
            // (RESULT_CANCELED, 0) falls to the else branch and is a fail.
            if (resultCode == F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS) {
                tvSensorCheckResult.setText("all success");
                setPassButtonEnable(true);
                testResultCode = 1;
            } else {
                tvSensorCheckResult.setText("fail");
	            setPassButtonEnable(false);
                testResultCode = -1;
            }
        } else if (requestCode == START_GOODIX_US_CHECK_REQUEST) {
            if (resultCode == GOODIX_US_TEST_RESULT_CODE_SUCCESS) {
                tvSensorCheckResult.setText("all success");
                setPassButtonEnable(true);
                testResultCode = 1;
            } else if (resultCode == GOODIX_US_TEST_RESULT_CODE_FAIL) {
                // Six step flags are shown in the order SPI, OTP, RST, TS_BASE, INT2, CALI; the
                // TS_BASE line reads the TEST_TS_BASE_INT extra, and any omitted flag reads as
                // false.
                boolean spiTestResult = data.getBooleanExtra("TEST_SPI", false);
                boolean otpTestResult = data.getBooleanExtra("TEST_OTP", false);
                boolean rstTestResult = data.getBooleanExtra("TEST_RST", false);
                boolean fastTestResult = data.getBooleanExtra("TEST_TS_BASE_INT", false);
                boolean int2TestResult = data.getBooleanExtra("TEST_INT2", false);
                boolean caliTestResult = data.getBooleanExtra("TEST_CALI", false);
                String msg = "SPI test result: " + spiTestResult + "\n"
                        + "OTP test result: " + otpTestResult + "\n"
                        + "RST test result: " + rstTestResult + "\n"
                        + "TS_BASE test result: " + fastTestResult + "\n"
                        + "INT2 test result: " + int2TestResult + "\n"
                        + "CALI test result: " + caliTestResult;
                tvSensorCheckResult.setText(msg);
                setPassButtonEnable(false);
                testResultCode = -1;
            }
        } else if (requestCode == START_QCOM_US_CHECK_REQUEST) {
            if (resultCode == QCOM_US_TEST_SENSOR_CONNECT) {
                // Without a data URI there is no report to parse, so the run fails at once and
                // returns from the method.
                if (data == null || data.getData() == null) {
                    CitLog.logDebug(TAG, "qcom data is null");
                    tvSensorCheckResult.setText("fail");
		            testResultCode = -1;
                    setPassButtonEnable(false);
                    return;
                }
                // The JSON report arrives as the string form of the data URI and must hold
                // qfsVersion, sensorId and a testCases array. Any missing key throws, and the
                // catch swallows it, leaving testResultCode and the pass button as they were.
                String resultJson = data.getData().toString();
                DebugLog.logWithTag(" resultJson: ", resultJson, TAG);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultJson);
                    StringBuilder msg = new StringBuilder();
                    String qfsVersion = jsonObject.getString("qfsVersion");
                    String sensorId = jsonObject.getString("sensorId");
                    msg.append("qfsVersion: ");
                    msg.append(qfsVersion);
                    msg.append("\r\n").append("sensorId: ");
                    msg.append(sensorId);
                    msg.append("\r\n");
                    // This version and sensor text is replaced right away by all success or fail,
                    // so it remains visible only in the log.
                    tvSensorCheckResult.setText(msg.toString());
                    boolean isPass = parseFpJsonStr(jsonObject);
                    Log.v("Cit:" + TAG, "fp sensor info: " + msg + ",isPass: " + isPass);
                    if (isPass) {
                        setPassButtonEnable(true);
                        tvSensorCheckResult.setText("all success");
                        testResultCode = 1;

                    } else {
                        testResultCode = -1;
                        tvSensorCheckResult.setText("fail");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (resultCode == QCOM_US_TEST_SENSOR_NONCONNECT) {
                testResultCode = -1;
                tvSensorCheckResult.setText("fail");
            }


        }
        // Runs for every request code, so an unmatched result code still finishes the screen with
        // testResultCode unchanged.
        if (mAutoTestMode) {
            returnAutoTestResult();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button stays disabled until a vendor result turns it on.
        setPassButtonEnable(false);
        tvSensorCheckResult = (TextView) findViewById(R.id.sensor_check_result);
        mAutoTestMode = getTestMode();

        // Config must be loaded before startSensorCheckActivity runs, since mSupportFPCheck picks
        // the failure code there.
        configTable = HomeMenuConfigManager.getInstance()
                            .getItemConfig("home_fp_sensor_check_test");
        if (configTable == null) {
           configTable = HomeMenuConfigManager.getInstance().newConfigTable();
        }
        mSupportFPCheck = configTable.getBoolean("finger_print_support_check", true);
        DebugLog.logWithFlag(new StringBuilder("mSupportFPCheck = "), mSupportFPCheck, TAG);

        // Starts the check at once; in auto mode a missing sensor or unknown vendor finishes the
        // screen from within onCreate.
        startSensorCheckActivity();
    }
}
