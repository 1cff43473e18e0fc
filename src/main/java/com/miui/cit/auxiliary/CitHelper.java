package com.miui.cit.auxiliary;

import l0.c_2;

/** l0.c_2's log, MiSys and sensor-calibration members, as this package's screens name them. */
class CitHelper {
    static void v(String tag, String msg) { c_2.v(tag, msg); }
    static b1.d_2 J() { return c_2.J(); }
    static boolean e0(int sensorType, int mode) { return c_2.e0(sensorType, mode); }
    static boolean f0(int sensorType, int mode) { return c_2.f0(sensorType, mode); }
    static double g0(int sensorType, int axis) { return c_2.g0(sensorType, axis); }
    static double h0(int sensorType, int axis) { return c_2.h0(sensorType, axis); }
}
