/*
 * Static pass-throughs with no state. Two methods write Android log lines at info and warning
 * level. The rest hand their arguments unchanged to other classes' static methods and return
 * whatever those give back.
 */
package com.miui.cit.auxiliary;

import android.util.Log;

import l0.c_2;

/** l0.c_2's log, property, Bluetooth-service and sensor-calibration members under readable names. */
class CitDebugUtils {
    static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    static void logWarn(String tag, String msg) { Log.w(tag, msg); }
    static void setSystemProperty(String key, String value) { c_2.setProperty(key, value); }
    static V0.c_2 getAidlService() { return V0.c_2.get(); }
    static boolean calibrateAidlSensor(int sensorType, int mode) { return c_2.calibrateSensorAidl(sensorType, mode); }
    static boolean calibrateSensor(int sensorType, int mode) { return c_2.calibrateSensor(sensorType, mode); }
}
