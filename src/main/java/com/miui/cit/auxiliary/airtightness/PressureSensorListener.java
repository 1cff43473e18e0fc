/*
 * Sensor listener that passes the first value of each pressure event and the event's own time
 * stamp to processAirPresureData; accuracy changes are ignored.
 */
package com.miui.cit.auxiliary.airtightness;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Air tightness check: each pressure sensor reading (hPa) goes to the check with its time stamp. */
class PressureSensorListener implements SensorEventListener {
    private final CitAirTightnessCheck mActivity;

    PressureSensorListener(int which, CitAirTightnessCheck activity) {
        mActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // SensorEvent.timestamp is in nanoseconds, while meter readings are stamped in
        // milliseconds.
        mActivity.processAirPresureData(event.values[0], event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
