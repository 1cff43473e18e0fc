/*
 * Static pass-throughs: log lines go to android.util.Log, and the sensor calls go to c_2
 * unchanged.
 */
package l0;

import android.util.Log;

/** Log lines and the sensor calibration calls of l0.c_2 under readable names. */
public class CitHelper {
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logWarn(String tag, String msg) { Log.w(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    /**
     * The ...Aidl pair uses the sensor HAL's aidl service and gives false or -1 when that service
     * is absent or the call fails; the other pair calls the Calibrate library directly.
     */
    public static boolean calibrateSensorAidl(int sensorType, int mode) { return c_2.calibrateSensorAidl(sensorType, mode); }
    public static boolean calibrateSensor(int sensorType, int mode) { return c_2.calibrateSensor(sensorType, mode); }
    public static double getSensorOffsetAidl(int sensorType, int axis) { return c_2.getSensorOffsetAidl(sensorType, axis); }
    public static double getSensorOffset(int sensorType, int axis) { return c_2.getSensorOffset(sensorType, axis); }
}
