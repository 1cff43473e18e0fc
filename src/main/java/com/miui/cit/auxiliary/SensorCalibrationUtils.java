/*
 * Thin static forwarders: each method passes its arguments unchanged to c_2 or android.util.Log
 * and returns the result as is, with no checks or state of its own.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.util.Log;

import l0.c_2;

/** l0.c_2's log, property, dp-to-px and sensor-calibration members under readable names. */
class SensorCalibrationUtils {
    /**
     * Unlike the others, logging goes straight to Log.d rather than through c_2.
     */
    static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    static String getProperty(String key) { return c_2.getProperty(key); }
    static int dpToPx(Context context, int dp) { return c_2.dpToPx(context, dp); }
    static boolean getAidlCalibrateStatus(int sensorType, int mode) { return c_2.calibrateSensorAidl(sensorType, mode); }
    static boolean getCalibrateStatus(int sensorType, int mode) { return c_2.calibrateSensor(sensorType, mode); }
    static double getAidlOffset(int sensorType, int axis) { return c_2.getSensorOffsetAidl(sensorType, axis); }
    static double getOffset(int sensorType, int axis) { return c_2.getSensorOffset(sensorType, axis); }
}
