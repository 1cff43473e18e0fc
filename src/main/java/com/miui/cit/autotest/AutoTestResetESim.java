/*
 * Runs an eSIM reset test step and reports its outcome as the activity result. onCreate shows a
 * warning, hides the pass and fail buttons and posts message 1001 to mWorkHandler. executeWork
 * runs reset(), records mResult as the item result and posts message 1002 after five seconds.
 * reset() leaves mResult at 2 in several cases: the region is not "jp", the keyguard service is
 * missing, a secure keyguard is locked, the slot is not an eUICC, or reflection throws. Otherwise
 * it sets 1 or -1 from the vendor reset call, and autoTestFinish returns that code.
 */
package com.miui.cit.autotest;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.LogHelper;

import java.lang.reflect.Method;

public class AutoTestResetESim extends AutoTestBaseActivity {
    private static final String TAG = AutoTestResetESim.class.getSimpleName();

    /**
     * Starts at -1 and is overwritten by reset(); autoTestFinish hands whatever value it holds to
     * setResult.
     */
    private int mResult = -1;

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public String getClassName() {
        return AutoTestResetESim.class.getName();
    }

    @Override
    public void executeWork() {
        // reset() runs synchronously here, so mResult already holds its final value when it is
        // recorded on the next line.
        reset();
        setmItemResult(mResult);
        mWorkHandler.sendEmptyMessageDelayed(1002, 5000L);
    }

    @Override
    public void onCreate(Bundle originalData) {
        super.onCreate(originalData);
        CitLog.d(TAG, "***onCreate event   ***** ");
        mTestPanelTextView.setText(R.string.reset_esim_warning);
        setPassFailBtnVisiblity(false);
        setmItemName("TEST_BATAUTH");
        // The reset is not started here; it happens in executeWork.
        mWorkHandler.sendEmptyMessage(1001);
    }

    @Override
    public void onResume() {
        super.onResume();
        CitLog.d(TAG, "***onResume event***** ");
    }

    @Override
    public void onPause() {
        super.onPause();
        CitLog.d(TAG, "***onPause event***** ");
    }

    private void reset() {
        // Any region value other than exactly "jp", for example "global", gives result 2 without
        // touching the SIM.
        String region = CitLog.getProperty("ro.miui.build.region");
        CitLog.d(TAG, "** sysRegion: " + region);
        if (!region.equals("jp")) {
            mResult = 2;
            CitLog.d(TAG, " region is not jp, will return ");
            return;
        }

        getApplication();

        // A missing keyguard service or a keyguard that is both locked and secure ends the step
        // with result 2; an unlocked or insecure keyguard lets it continue.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km == null) {
            mResult = 2;
            return;
        } else {
            CitLog.d(TAG, "isKeyguardSecure:" + km.isKeyguardSecure() + " isDeviceSecure:" + km.isDeviceSecure());
            CitLog.d(TAG, "isKeyguardLocked:" + km.isKeyguardLocked() + " isDeviceLocked:" + km.isDeviceLocked());
            if (km.isKeyguardLocked() && km.isKeyguardSecure()) {
                mResult = 2;
                return;
            }
        }

        try {
            // Telephony internals are reached by reflection, and any lookup or invoke failure
            // lands in the catch below and yields result 2.
            Class<?> uiccControllerClass = Class.forName("com.android.internal.telephony.uicc.UiccController");
            Method getInstanceMethod = uiccControllerClass.getMethod("getInstance");
            Object uiccControllerObj = getInstanceMethod.invoke(null);
            Method getUiccSlotForPhoneMethod = uiccControllerClass.getMethod("getUiccSlotForPhone", int.class);
            // Only the slot for phone index 1 is checked for being an eUICC.
            Object uiccSlotObj = getUiccSlotForPhoneMethod.invoke(uiccControllerObj, 1);
            Class<?> uiccSlotClass = Class.forName("com.android.internal.telephony.uicc.UiccSlot");
            Method isEmbeddedSlotMethod = uiccSlotClass.getMethod("isEuicc");
            boolean isEmbeddedSlot = (boolean) isEmbeddedSlotMethod.invoke(uiccSlotObj);
            if (!isEmbeddedSlot) {
                CitLog.d(TAG, "not embedded slot");
                mResult = 2;
                return;
            }

            Class<?> miuiTelephonyManagerExClass = Class.forName("miui.telephony.TelephonyManagerEx");
            Method getDefaultMethod = miuiTelephonyManagerExClass.getMethod("getDefault");
            Object miuiTelephonyManagerExObj = getDefaultMethod.invoke(null);

            // A true return from the vendor reset maps to result 1, and false maps to -1.
            Method resetEsimMemoryForJPMethod = miuiTelephonyManagerExClass.getMethod("resetEsimMemoryForJP");
            boolean resetMemory = (boolean) resetEsimMemoryForJPMethod.invoke(miuiTelephonyManagerExObj);
            if (resetMemory) {
                mResult = 1;
            } else {
                mResult = -1;
            }

            CitLog.d(TAG, "resetMemory: " + resetMemory);

            // Message 1002 is sent immediately here, and executeWork still posts its own delayed
            // 1002 after reset() returns.
            mWorkHandler.removeCallbacks(null);
            mWorkHandler.sendEmptyMessage(1002);

        } catch (Exception e) {
            CitLog.e(TAG, "ERROR happened:");
            e.printStackTrace();
            mResult = 2;
        }
    }

    @Override
    public void autoTestFinish() {
        // The returned intent names the item "TEST_RESET_ESIM", and the activity result code is
        // the current mResult.
        Intent data = LogHelper.createItemIntent("itemName",
                "TEST_RESET_ESIM");
        setResult(mResult, data);
        finish();
    }

}
