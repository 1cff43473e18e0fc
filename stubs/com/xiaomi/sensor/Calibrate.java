// Stand-in for com.xiaomi.sensor.Calibrate, the maker's JNI bridge to the sensor HAL
// (SAR calibration and the hall-sensor socket). The HAL calibrates a sensor the phone has; there
// is no stored calibration data and no hall socket.
package com.xiaomi.sensor;

import android.app.ActivityThread;
import android.app.Application;
import android.hardware.SensorManager;

public class Calibrate {
    private static final long NO_EVENT_WAIT_MS = 200;

    /** Calibration succeeds on a sensor of this type that the phone has, and fails without one. */
    public static boolean nativeCalibrate(int sensorType, int mode) {
        Application app = ActivityThread.currentApplication();
        SensorManager sensors = app == null ? null : app.getSystemService(SensorManager.class);
        return sensors != null && sensors.getDefaultSensor(sensorType) != null;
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
