/*
 * Base for sensor check screens. It creates a worker HandlerThread, the SensorManager and a
 * SensorCheckListener in onCreate. Subclasses supply the sensor type ids through
 * getRegisteredSensors. Each resume registers the listener for every id that has a default sensor
 * on the device, and each pause unregisters the same set, so events arrive only while the screen
 * is in the foreground. If none of the ids exists, the pass button is disabled and nothing is
 * registered. onDestroy stops the worker thread and drops its pending messages.
 */
package com.miui.cit.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;

import l0.LogUtil;

public abstract class CitSensorCheckBaseActivity extends CitBaseActivity {
    private static final String TAG = CitSensorCheckBaseActivity.class.getSimpleName();
    protected HandlerThread mHandlerThread;
    /**
     * Passed to registerListener as the sampling rate; 3 is SensorManager.SENSOR_DELAY_NORMAL.
     */
    protected int mSensorFrequency = 3;
    protected SensorEventListener mSensorListener;
    protected SensorManager mSensorManager;
    protected Handler mWorkHandler;

    /**
     * May return null, in which case onResume and onPause register and unregister nothing.
     */
    protected abstract ArrayList getRegisteredSensors();

    protected abstract void onAccuracyChanged(Sensor sensor, int i);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The thread has to be started before getLooper() can return its looper for the worker
        // handler.
        this.mHandlerThread = new HandlerThread("sensor_check_handler_thread");
        this.mHandlerThread.start();
        this.mWorkHandler = new Handler(this.mHandlerThread.getLooper());
        this.mSensorManager = (SensorManager) getSystemService("sensor");
        this.mSensorListener = new SensorCheckListener(this, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages already due run before the looper stops; the field is nulled so
        // it is not stopped twice.
        if (this.mHandlerThread != null) {
            this.mHandlerThread.quitSafely();
            this.mHandlerThread = null;
        }
        if (this.mWorkHandler != null) {
            // Clears anything still queued on the worker handler and drops the reference.
            this.mWorkHandler.removeCallbacksAndMessages(null);
            this.mWorkHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ArrayList registeredSensors = getRegisteredSensors();
        if (registeredSensors == null) {
            return;
        }
        // Keeps only the ids for which the device has a default sensor, so unregisterListener
        // never receives a null sensor.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < registeredSensors.size(); i++) {
            if (this.mSensorManager.getDefaultSensor(((Integer) registeredSensors.get(i)).intValue()) != null) {
                arrayList.add((Integer) registeredSensors.get(i));
            }
        }
        // With no sensor available, pass is kept disabled on pause as well as on resume.
        if (arrayList.size() == 0) {
            setPassButtonEnable(false);
            return;
        }
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            LogUtil.verbose(TAG, "unregister the sensor:" + arrayList.get(i2));
            this.mSensorManager.unregisterListener(this.mSensorListener, this.mSensorManager.getDefaultSensor(((Integer) arrayList.get(i2)).intValue()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList registeredSensors = getRegisteredSensors();
        if (registeredSensors == null) {
            return;
        }
        // Applies the same filtering as onPause, so the set registered here matches the set
        // unregistered there.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < registeredSensors.size(); i++) {
            if (this.mSensorManager.getDefaultSensor(((Integer) registeredSensors.get(i)).intValue()) != null) {
                arrayList.add((Integer) registeredSensors.get(i));
            }
        }
        if (arrayList.size() == 0) {
            setPassButtonEnable(false);
            return;
        }
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            LogUtil.verbose(TAG, "register the sensor:" + arrayList.get(i2));
            boolean zRegisterListener = this.mSensorManager.registerListener(this.mSensorListener, this.mSensorManager.getDefaultSensor(((Integer) arrayList.get(i2)).intValue()), this.mSensorFrequency);
            LogUtil.warn(TAG, "register result = " + zRegisterListener);
            // A failed registration is retried exactly once; if the retry fails too, it is only
            // logged and the loop moves on.
            if (!zRegisterListener) {
                LogUtil.warn(TAG, "register the sensor " + arrayList.get(i2) + " failed, will register again");
                boolean zRegisterListener2 = this.mSensorManager.registerListener(this.mSensorListener, this.mSensorManager.getDefaultSensor(((Integer) arrayList.get(i2)).intValue()), this.mSensorFrequency);
                LogUtil.warn(TAG, "register result = " + zRegisterListener2);
            }
        }
    }

    protected abstract void onSensorChanged(SensorEvent sensorEvent);
}
