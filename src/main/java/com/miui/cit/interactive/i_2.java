package com.miui.cit.interactive;

import android.hardware.SensorEvent;

/**
 * Fold-sensor listener in its short form: b() starts, a() stops, field a holds the working screen
 * (1.0 is the sub screen).
 */
public class i_2 extends MultiScreenChangedListener {
    public float a = -1.0f;

    public i_2(int sensorId) {
        super(sensorId);
    }

    public i_2(ScreenChangedCallback callback) {
        super(callback);
    }

    public void b() {
        start();
    }

    public void a() {
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        a = getCurScreenId();
    }
}
