// Stand-in for com.xiaomi.sensor.Calibrate, the maker's JNI bridge to the sensor HAL
// (SAR calibration and the hall-sensor socket). Answers as a device without that hardware.
package com.xiaomi.sensor;

public class Calibrate {
    private static final long NO_EVENT_WAIT_MS = 200;

    /** No sensor HAL to calibrate: calibration always fails. */
    public static boolean nativeCalibrate(int sensorType, int mode) {
        return false;
    }

    /** No calibration data stored. */
    public static double nativeGetconfig(int sensorType, int index) {
        return 0.0d;
    }

    /** Opens (1) or closes (0) the hall socket: there is none. */
    public static void nativeInitHallSocket(int open) {
    }

    /** Waits for a hall event; without a hall socket none comes: -1 after a short wait. */
    public static int nativeHallEventListener() {
        try {
            Thread.sleep(NO_EVENT_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }
}
