package com.miui.cit.interactive;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.miui.cit.CitApplication;

/**
 * Listens to the fold (screen change) sensor between start() and stop() and keeps the working
 * screen it reports (0 main, 1 sub, -1 before the first event); a changed value is passed to the
 * callback.
 */
public class MultiScreenChangedListener implements SensorEventListener {
    private static final String TAG = "MultiScreenChangedListener";
    /** The sensor type listened to, shared by all listeners that are given no id of their own. */
    public static int sSensorId = 33171087;
    private final SensorManager mSensorManager;
    private final ScreenChangedCallback mCallback;
    private final int mSensorId;
    private float mCurScreenId = -1.0f;

    public MultiScreenChangedListener(ScreenChangedCallback callback) {
        this(callback, 0);
    }

    public MultiScreenChangedListener(int sensorId) {
        this(null, sensorId);
    }

    private MultiScreenChangedListener(ScreenChangedCallback callback, int sensorId) {
        mCallback = callback;
        mSensorId = sensorId;
        mSensorManager = (SensorManager) CitApplication.getApp().getSystemService("sensor");
    }

    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(mSensorId != 0 ? mSensorId : sSensorId);
        if (sensor == null) {
            Log.w(TAG, "no screen change sensor");
            return;
        }
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    public float getCurScreenId() {
        return mCurScreenId;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float screenId = event.values[0];
        Log.d(TAG, "screen change sensor: " + screenId);
        if (mCallback != null && screenId != mCurScreenId) {
            mCallback.screenChanged(screenId);
        }
        mCurScreenId = screenId;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
