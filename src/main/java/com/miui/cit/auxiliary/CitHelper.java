/*
 * Stateless static forwarders: each method passes its arguments unchanged to a static member of
 * another class and returns that member's result. The Aidl-suffixed variants differ from the plain
 * ones only in which member they call.
 */
package com.miui.cit.auxiliary;

import l0.c_2;

/** l0.c_2's log, MiSys and sensor-calibration members, for this package's screens. */
class CitHelper {
    static void v(String tag, String msg) { c_2.logDebug(tag, msg); }
    static b1.d_2 getMiSys() { return c_2.getMiSysService(); }
    static boolean calibrateSensor(int sensorType, int mode) { return c_2.calibrateSensor(sensorType, mode); }
    static boolean calibrateSensorAidl(int sensorType, int mode) { return c_2.calibrateSensorAidl(sensorType, mode); }
    static double getSensorOffset(int sensorType, int axis) { return c_2.getSensorOffset(sensorType, axis); }
    static double getSensorOffsetAidl(int sensorType, int axis) { return c_2.getSensorOffsetAidl(sensorType, axis); }
}
