/*
 * Wraps three native entry points that each take a command type and string parameters and return a
 * string array. The library is loaded once, when the class is first used. A load failure is only
 * shown as a toast and logged, so later native calls throw and the helpers below return false.
 * Each helper reads the first returned element and treats exactly "1" as true.
 */
package com.miui.cit.jni;

import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;

/*
*   Created this class to integrate JNI calls of some features.
*
* */
public class JniBridge {
    private static final String TAG = JniBridge.class.getSimpleName();
    private static final String TRUE = "1";
    private static final String FALSE = "0";
    static {
        try {
            System.loadLibrary("jnibridge");
        } catch (Throwable ex) {
            Toast.makeText(CitApplication.getApp(), "jni lib load fail", Toast.LENGTH_SHORT).show();
            CitLog.e(TAG, "jni lib load exception.", ex);
        }
    }

    public static native String[] callInit(String cmdType, String[] params) throws Throwable;

    public static native String[] callGet(String cmdType, String[] params) throws Throwable;

    public static native String[] callSet(String cmdType, String[] params) throws Throwable;


    /**
     * Sends a one-element array holding null. A thrown error or a null result gives false, and
     * only result[0] equal to "1" gives true.
     */
    public boolean isSupportWirelessCharge() {
        boolean isSupport = false;
        String[] result = null;
        try {
            result = callGet(JniConstants.BATTERY_WIRELESS_CHARGE_ID, new String[1]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (result == null) {
            return false;
        }
        isSupport = TRUE.equals(result[0]) ? true : false;
        return isSupport;
    }

    /**
     * The brightness is sent as its decimal string. The call reports success only when the first
     * returned element is exactly "1".
     */
    public boolean setLedBrightness(int value) {
        CitLog.e("Run", "setLedBrightness");
        boolean isSuccess = false;
        String[] values = null;
        try {
            values = callSet(JniConstants.SET_BRIGHTNESS_ID, new String[]{String.valueOf(value)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (values == null) {
            return false;
        }
        isSuccess = TRUE.equals(values[0]) ? true : false;
        return isSuccess;
    }
}
