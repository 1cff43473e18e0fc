/*
 * Checks the fingerprint sensor by handing off to an external vendor test tool and reporting the
 * result back into this screen. On creation it confirms through reflection that fingerprint
 * hardware is detected. It then reads the vendor type from a system property and starts the
 * matching tool for a result. The returned result code, and any extras, are turned into result
 * text and a pass-button state. When the launching intent asked for auto-test mode, the outcome is
 * also returned to the caller as an activity result that carries the vendor property. The
 * fast-test flag on CitLauncherActivity decides whether pass() or fail() is called at once.
 */
package com.miui.cit.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Launches the vendor fingerprint sensor test tool and shows its result.
 */
public class CitFpFodSensorCheckActivity extends CitBaseActivity {
    private static final String TAG = "CitFpFodSensorCheckActivity";
    private TextView tvSensorCheckResult;
    /**
     * Both the "syna" and the "goodix_fod" launches use this request code, so onActivityResult has
     * to tell them apart by the result code alone.
     */
    private static final int START_FOD_FP_CHECK_REQUEST = 10000;
    /**
     * Only the "fpc_fod" launch uses this code, and it is handled by the short branch in
     * onActivityResult.
     */
    private static final int START_FP_CHECK_REQUEST = 20000;
    /**
     * With this result code the outcome comes as a string extra rather than being implied by the
     * code itself.
     */
    private static final int SYNAPTICS_TEST_RESULT_CODE = 10001;
    /**
     * This code pair is checked only for the two devices matched by name in onActivityResult.
     * Every other device is checked against the 21000/21001 pair.
     */
    private static final int GOODIX_FOD_TEST_RESULT_CODE_FAIL = 1001;
    private static final int GOODIX_FOD_TEST_RESULT_CODE_SUCCESS = 1000;
    private static final int F1_GOODIX_FOD_TEST_RESULT_CODE_FAIL = 21001;
    private static final int F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS = 21000;

    private static final String SYNAPTICS_TEST_AUTO_RUN = "autorun";
    /**
     * Every type except "goodix_fod" is compared to the vendor property for exact equality;
     * "goodix_fod" is matched as a substring.
     */
    private static final String FP_SENSOR_TYPE_FPC_FOD = "fpc_fod";
    private static final String FP_SENSOR_TYPE_FPC = "fpc";
    private static final String FP_SENSOR_TYPE_GOODIX_FOD = "goodix_fod";
    private static final String FP_SENSOR_TYPE_GOODIX = "goodix";
    private static final String FP_SENSOR_TYPE_SYNAPTICS = "syna";
    /**
     * The string extra must equal this exactly for a pass; any other text is only displayed.
     */
    private static final String FP_CHECK_ITEMS_ALL_SUCCESS = "all_success";


    /**
     * Entries are lowercase. The product name is lowercased before lookup, and the result chooses
     * which of two test activities the "goodix_fod" branch launches.
     */
    private static final List<String> fpFodSensorTestProductList = Arrays.asList(
            "cepheus", "grus", "raphael", "davinci", "pyxis", "bamboo_sprout", "cosmos_sprout",
            "hercules", "vela", "pavo", "crux", "cmi", "umi", "lmi", "tucana", "monet", "vangogh", "toco", "cas"
    );
    /**
     * This is static, so the value written by the last getTestMode call stays visible to later
     * instances.
     */
    public static boolean autotestFlag = false;
    private static final int PASS = 1;
    private static final int FAIL = -1;
    private static final String AUTO_TEST_FLAG = "auto_test_flag";
    /**
     * The "syna" launch puts this under "autorun" as an int, while the "fpc_fod" launch passes the
     * string "true".
     */
    private static final int SYNAPTICS_TEST_AUTO_RUN_VALUE = 1;
    private static final String SYNA_SENSOR_CHECK_RESULT = "syna_sensor_check_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button stays disabled until a passing result comes back.
        setPassButtonEnable(false);
        tvSensorCheckResult = findViewById(R.id.tv_fod_fp_check_result);
        // The tool is launched straight from onCreate, so every new instance of this activity
        // starts a fresh check.
        startSensorCheckActivity();
    }

    private static String getFpType() {
        String fpType = SystemProperty.getProperty("persist.vendor.sys.fp.vendor");
        return fpType;
    }

    /**
     * Calls isHardwareDetected on the "fingerprint" system service through reflection. The result
     * starts as true, and only an InvocationTargetException sets it to false. A missing method, an
     * access error or any other exception leaves it true, so the check goes on to launch a tool.
     */
    private boolean checkHardwareExisted() {
        boolean isHardwareExisted = true;
        try {
            Object fingerprintManager = getSystemService("fingerprint");
            Method isHardwareDetectedMethod = fingerprintManager.getClass().getMethod("isHardwareDetected");
            isHardwareDetectedMethod.setAccessible(true);
            isHardwareExisted = (boolean) isHardwareDetectedMethod.invoke(fingerprintManager);
        } catch (IllegalAccessException | IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
            isHardwareExisted = false;
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }
        Log.i(TAG, "isHardwareExisted = " + isHardwareExisted);
        return isHardwareExisted;
    }

    private void startSensorCheckActivity() {
        // With no hardware, no tool is launched: the screen shows a failure, the pass button stays
        // off and FAIL is returned when in auto-test mode.
        if (!checkHardwareExisted()) {
            tvSensorCheckResult.setText("Fail for NO FP!");
            setPassButtonEnable(false);
            setAutoTestResult(FAIL);
            return;
        }
        String fpType = getFpType();
        Logger.t(TAG).d("fpType: " + fpType);
        if (fpType.equals(FP_SENSOR_TYPE_SYNAPTICS)) {
            ComponentName componentName = new ComponentName("com.synaptics.fpsensortest", "com.synaptics.fpsensortest.MainActivity");
            try {
                Intent synaIntent = new Intent();
                synaIntent.putExtra(SYNAPTICS_TEST_AUTO_RUN, SYNAPTICS_TEST_AUTO_RUN_VALUE);
                synaIntent.setComponent(componentName);
                // If the launch throws, for example because the tool is not installed, the catch
                // shows a start-error message and no result is set.
                startActivityForResult(synaIntent, START_FOD_FP_CHECK_REQUEST);
            } catch (Exception ex) {
                ex.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.fod_check_start_error));
            }
        } else if (fpType.contains(FP_SENSOR_TYPE_GOODIX_FOD)) {
            Compate compate = CompateMgr.getCompate("compate_type");
            String product = compate.getProductName();
            ComponentName componentName;
            // A product found in the list gets the first component, and every other product gets
            // the second. Both are started with the same request code.
            if (CitUtils.checkProductInList(product.toLowerCase(), fpFodSensorTestProductList))
                componentName = new ComponentName("com.goodix.fingerprint.setting", "com.goodix.fingerprint.setting.CITTestActivity");
            else
                componentName = new ComponentName("com.goodix.fingerprint.baikalsetting", "com.goodix.fingerprint.baikalsetting.test.ProductionTestingActivity");
            try {
                Intent goodixFodIntent = new Intent();
                goodixFodIntent.setComponent(componentName);
                startActivityForResult(goodixFodIntent, START_FOD_FP_CHECK_REQUEST);
            } catch (Exception ex) {
                ex.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.fod_check_start_error));
            }
        } else if (fpType.equals(FP_SENSOR_TYPE_GOODIX)) {
        } else if (fpType.equals(FP_SENSOR_TYPE_FPC_FOD)) {
            ComponentName componentName = new ComponentName("com.fingerprints.sensortesttool",
                    "com.fingerprints.sensortesttool.activities.MainActivity");
            try {
                Intent fpcFodIntent = new Intent();
                fpcFodIntent.setComponent(componentName);
                fpcFodIntent.putExtra("autorun", "true");
                fpcFodIntent.putExtra("automatic", "true");
                fpcFodIntent.putExtra("caller", "CIT");
                // This request code sends the reply to the branch where only 21000 passes and
                // every other code counts as a failure.
                startActivityForResult(fpcFodIntent, START_FP_CHECK_REQUEST);
            } catch (Exception ex) {
                ex.printStackTrace();
                tvSensorCheckResult.setText(getResources().getString(R.string.fod_check_start_error));
            }
        } else {
            // For any other vendor value, only the unknown-type message is shown; the pass button
            // stays off and no result is set.
            tvSensorCheckResult.setText(getResources().getString(R.string.fod_check_unknown_sensor_type));
        }
    }

    /**
     * Returns false when the intent has no extras, and leaves autotestFlag untouched in that case.
     * Otherwise a missing "auto_test_flag" key reads as false, and the value is stored in the
     * static flag before it is returned.
     */
    public boolean getTestMode() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            autotestFlag = bundle.getBoolean(AUTO_TEST_FLAG);
            return autotestFlag;
        }
        return false;
    }

    /**
     * Does nothing outside auto-test mode. In auto-test mode it returns PASS (1) or FAIL (-1) as
     * the result code, with the vendor property under "fpvendor".
     */
    private void setAutoTestResult(int result) {
        if (getTestMode()) {
            String fp_vendor = SystemProperties.get("persist.vendor.sys.fp.vendor");

            Intent mIntent = new Intent();
            mIntent.putExtra("fpvendor", fp_vendor);
            setResult(result, mIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t(TAG).d("requestCode: " + requestCode);
        Logger.t(TAG).d("resultCode: " + resultCode);
        if (requestCode == START_FOD_FP_CHECK_REQUEST) {
            // Product and device names are lowercased and matched by substring. On the two named
            // devices the 1000/1001 codes apply. Elsewhere the 21000/21001 codes apply, so, for
            // example, a 1000 on another device matches no case and changes nothing.
            if (Build.PRODUCT.toLowerCase().contains("ursa") || Build.DEVICE.toLowerCase().contains("ursa") ||
                    Build.PRODUCT.toLowerCase().contains("equuleus") || Build.DEVICE.toLowerCase().contains("equuleus")) {
                switch (resultCode) {
                    case SYNAPTICS_TEST_RESULT_CODE:
                        String synaResult = data.getStringExtra(SYNA_SENSOR_CHECK_RESULT);
                        tvSensorCheckResult.setText(synaResult);
                        // When the string is not "all_success" it is still displayed, but fail()
                        // is not called and no FAIL result is recorded.
                        if (synaResult.equals(FP_CHECK_ITEMS_ALL_SUCCESS)) {
                            // In fast-test mode the result is accepted at once; otherwise the user
                            // confirms with the enabled pass button.
                            if (CitLauncherActivity.mIsFastTest) {
                                pass();
                            }
                            setPassButtonEnable(true);
                            setAutoTestResult(PASS);
                        }
                        break;
                    case GOODIX_FOD_TEST_RESULT_CODE_SUCCESS:
                        tvSensorCheckResult.setText("all success");
                        if (CitLauncherActivity.mIsFastTest) {
                            pass();
                        }
                        setPassButtonEnable(true);
                        setAutoTestResult(PASS);
                        break;
                    case GOODIX_FOD_TEST_RESULT_CODE_FAIL:
                        // A flag missing from the extras reads as false, so it is shown as a
                        // failed item.
                        boolean spiTestResult = data.getBooleanExtra("TEST_SPI", false);
                        boolean rstTestResult = data.getBooleanExtra("TEST_RST", false);
                        boolean otpTestResult = data.getBooleanExtra("TEST_OTP", false);
                        // The text reads, for example, "SPI test result: true", then "RST test
                        // result: false" and "OTP test result: true" on separate lines.
                        String sbTextforGoodix = (new StringBuilder("SPI test result: ")).append(spiTestResult).toString() +
                                "\nRST test result: " + rstTestResult +
                                "\nOTP test result: " + otpTestResult;
                        tvSensorCheckResult.setText(sbTextforGoodix);
                        setPassButtonEnable(false);
                        if (CitLauncherActivity.mIsFastTest) {
                            fail();
                        }
                        setAutoTestResult(FAIL);
                        break;
                }
            } else {
                switch (resultCode) {
                    case SYNAPTICS_TEST_RESULT_CODE:
                        String synaResult = data.getStringExtra(SYNA_SENSOR_CHECK_RESULT);
                        tvSensorCheckResult.setText(synaResult);
                        if (synaResult.equals(FP_CHECK_ITEMS_ALL_SUCCESS)) {
                            if (CitLauncherActivity.mIsFastTest) {
                                pass();
                            }
                            setPassButtonEnable(true);
                            setAutoTestResult(PASS);
                        }
                        break;
                    case F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS:
                        tvSensorCheckResult.setText("all success");
                        if (CitLauncherActivity.mIsFastTest) {
                            pass();
                        }
                        setPassButtonEnable(true);
                        setAutoTestResult(PASS);
                        break;
                    case F1_GOODIX_FOD_TEST_RESULT_CODE_FAIL:
                        boolean spiTestResult = data.getBooleanExtra("TEST_SPI", false);
                        boolean rstTestResult = data.getBooleanExtra("TEST_RST", false);
                        boolean otpTestResult = data.getBooleanExtra("TEST_OTP", false);
                        // This reply adds a calibration flag, which gets a fourth line in the
                        // shown text.
                        boolean caliTestResult = data.getBooleanExtra("TEST_CALI", false);
                        String sbTextforF1Goodix = (new StringBuilder("SPI test result: ")).append(spiTestResult).toString() +
                                "\nRST test result: " + rstTestResult +
                                "\nOTP test result: " + otpTestResult +
                                "\nCALI test result: " + caliTestResult;
                        tvSensorCheckResult.setText(sbTextforF1Goodix);
                        if (CitLauncherActivity.mIsFastTest) {
                            fail();
                        }
                        setPassButtonEnable(false);
                        setAutoTestResult(FAIL);
                        break;
                }
            }
        } else if (requestCode == START_FP_CHECK_REQUEST) {
            // Any other code, including a cancelled tool, shows "fail". Here pass() is called
            // whatever the fast-test flag says.
            if (resultCode == F1_GOODIX_FOD_TEST_RESULT_CODE_SUCCESS) {
                tvSensorCheckResult.setText("all success");
                setPassButtonEnable(true);
                setAutoTestResult(PASS);
                pass();
            } else {
                tvSensorCheckResult.setText("fail");
                setPassButtonEnable(false);
                setAutoTestResult(FAIL);
            }
        }
    }

    @Override
    public String getClassName() {
        return CitFpFodSensorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return getResources().getString(R.string.fod_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return getResources().getString(R.string.fod_check_summary);
    }

    /**
     * On MIUI builds only the title is returned. On other builds the vendor is appended, giving
     * for example "title<fpc_fod>".
     */
    public static String getTitle(Context context) {
        if (SystemProperty.isMiuiBuild()) {
            return context.getResources().getString(R.string.fod_check_title);
        } else {
            return context.getResources().getString(R.string.fod_check_title) + "<" + getFpType() + ">";
        }

    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_fod_fp_check;
    }

    @Override
    public void onBackPressed() {
        // In fast-test mode Back is ignored, so the screen can only be left through the pass or
        // fail flow.
        if (!CitLauncherActivity.mIsFastTest){
            super.onBackPressed();
        }
    }
}
