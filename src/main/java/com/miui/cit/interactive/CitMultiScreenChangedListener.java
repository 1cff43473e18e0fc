/*
 * Tracks which screen is active by listening to one sensor whose first value is 0 for the main
 * screen and 1 for the sub screen. It passes only changes on to a ScreenChangedCallback. The
 * constructor gets the SensorManager from the application and builds the inner listener. enable()
 * registers that listener and disable() unregisters it, so callers pair the two. mCurScreenId is
 * written by the sensor callback and read through getCurScreenId().
 */
package com.miui.cit.interactive;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLog;

public class CitMultiScreenChangedListener {

    private static final String TAG = "CitMultiScreenChangedListener";

    public static final float MAIN_SCREEN = 0.0f;
    public static final float SUB_SCREEN = 1.0f;

    /** The sensor listened to by a listener given no id of its own; a screen may set it for all. */
    public static int sSensorId = 33171087;
    /**
     * Zero selects the static sSensorId, which is read when enable() runs, not at construction.
     */
    private final int mSensorId;

    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;
    private ScreenChangedCallback mScreenChangedCallback;

    /**
     * -1 matches neither screen value, so the first event reaches the callback unless it also
     * reads -1.
     */
    private float mCurScreenId = -1.0f;

    public CitMultiScreenChangedListener(ScreenChangedCallback callback) {
        this(callback, 0);
    }

    /** Listens to the given sensor type (0: sSensorId). */
    public CitMultiScreenChangedListener(ScreenChangedCallback callback, int sensorId) {
        mSensorId = sensorId;
        mScreenChangedCallback = callback;
        mSensorManager = (SensorManager) CitApplication.getApp().getSystemService("sensor");
        mSensorEventListener = new ScreenChangedListener();
    }

    public CitMultiScreenChangedListener() {
       this(null);
    }

    public void enable() {
        // The sensor id is chosen on each call, so a change to sSensorId made before this call is
        // picked up.
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(mSensorId != 0 ? mSensorId : sSensorId), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void disable() {
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    private class ScreenChangedListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            CitLog.d(TAG, "Screen sensor changed event receive : " + sensorEvent.values[0]);
            if (sensorEvent.values[0] == MAIN_SCREEN) {
                CitLog.d(TAG, "the current working screen is MAIN");
            } else if (sensorEvent.values[0] == SUB_SCREEN) {
                CitLog.d(TAG, "the current working screen is SUB");
            } else {
                CitLog.d(TAG, "unknow the current working screen");
            }

            // A value equal to the last one is not forwarded, so repeated events for the same
            // screen call the callback once. The stored id is updated even when no callback is
            // set.
            if (mScreenChangedCallback != null && sensorEvent.values[0] != mCurScreenId) {
                mScreenChangedCallback.screenChanged(sensorEvent.values[0]);
            }
            mCurScreenId = sensorEvent.values[0];
        }
    }
    public float getCurScreenId() {
        return mCurScreenId;
    }
}
