/*
 * Checks four environmental sensors: a custom VOC sensor type plus ambient temperature, relative
 * humidity and pressure. A pass flag for each sensor latches the first time one of its readings
 * falls inside its range. Every event refreshes the panel with the latest value of all four. Once
 * all four flags are set, the pass button is enabled, and nothing clears the flags or disables it
 * again.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import java.util.ArrayList;

public class CitVOCDataCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = "CitVOCDataCheckActivity";

    private static final int VOC_SENSOR_TYPE = 33171053;
    /**
     * All bounds are exclusive: a reading must be strictly above the min and strictly below the
     * max. Pressure of exactly 1100 or temperature of exactly 10 fails, while 1013.2 passes.
     */
    private static int VOC_SENSOR_MIN = 1;
    private static int VOC_SENSOR_MAX = 500;
    private static int TEMPERATURE_SENSOR_MIN = 10;
    private static int TEMPERATURE_SENSOR_MAX = 50;
    private static int RELATIVE_HUMIDITY_SENSOR_MIN = 1;
    private static int RELATIVE_HUMIDITY_SENSOR_MAX = 99;
    private static int PRESSURE_SENSOR_MIN = 900;
    private static int PRESSURE_SENSOR_MAX = 1100;

    /**
     * Hold the last reading of each sensor. A value stays 0.0, and the panel shows 0.0, until that
     * sensor first reports.
     */
    private float mVOC;
    private float mPressure;
    private float mTemperature;
    private float mRelativeHumidity;

    private ArrayList<Integer> mSensors = new ArrayList<Integer>();

    private boolean mVOCPassed = false;
    private boolean mTemperaturePassed = false;
    private boolean mRelativeHumidityPassed = false;
    private boolean mPressurePassed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button starts disabled; only onSensorChanged enables it.
        setPassButtonEnable(false);
    }

    @Override
    public String getClassName() {
        return CitVOCDataCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_voc_data_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_voc_data_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_voc_data_sensor_check_summary);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "onAccuracyChanged: onAccuracyChanged=" + accuracy);
    }

    @Override
    protected void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        Log.d(TAG, "onSensorChanged: type=" + type);
        // Each event carries one sensor type and only values[0] is used. Other types fall to
        // default and just refresh the display.
        switch (type) {
            case Sensor.TYPE_PRESSURE:
                mPressure = sensorEvent.values[0];
                Log.d(TAG, "TYPE_PRESSURE pressure: " + mPressure);
                if (mPressure > PRESSURE_SENSOR_MIN && mPressure < PRESSURE_SENSOR_MAX) {
                    mPressurePassed = true;
                }
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                mTemperature = sensorEvent.values[0];
                Log.d(TAG, "TYPE_AMBIENT_TEMPERATURE: " + mTemperature);
                if (mTemperature > TEMPERATURE_SENSOR_MIN && mTemperature < TEMPERATURE_SENSOR_MAX) {
                    mTemperaturePassed = true;
                }
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                mRelativeHumidity = sensorEvent.values[0];
                Log.d(TAG, "TYPE_RELATIVE_HUMIDITY: " + mRelativeHumidity);
                if (mRelativeHumidity > RELATIVE_HUMIDITY_SENSOR_MIN && mRelativeHumidity < RELATIVE_HUMIDITY_SENSOR_MAX) {
                    mRelativeHumidityPassed = true;
                }
                break;
            case VOC_SENSOR_TYPE:
                mVOC = sensorEvent.values[0];
                Log.d(TAG, "VOC_SENSOR_TYPE:" + mVOC);
                if (mVOC > VOC_SENSOR_MIN && mVOC < VOC_SENSOR_MAX) {
                    mVOCPassed = true;
                }
                break;
            default:
                break;
        }
        // Rebuilt on every event from all four stored values, so the panel always shows each
        // sensor's latest reading under labels from string resources.
        final String showData = "VOC: " + mVOC + "\n"
                + ((CitApplication.getApp().getString(R.string.cit_voc_data_temperature)) + ": " + mTemperature + "\n")
                + ((CitApplication.getApp().getString(R.string.cit_voc_data_humidity)) + ": " + mRelativeHumidity + "\n")
                + ((CitApplication.getApp().getString(R.string.cit_voc_data_pressure)) + ": " + mPressure + "\n");
        mTestPanelTextView.setText(showData);
        // Because the flags latch, the four in-range readings need not arrive together. For
        // example, pressure 1013 followed later by temperature 25, humidity 40 and VOC 100 enables
        // the button on the last of them.
        if (mVOCPassed && mTemperaturePassed && mRelativeHumidityPassed && mPressurePassed) {
            setPassButtonEnable(true);
        }
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Supplies the custom VOC type and three standard types, and returns the same list
        // instance on each call.
        if (null != mSensors) {
            mSensors.add(VOC_SENSOR_TYPE);
            mSensors.add(Sensor.TYPE_AMBIENT_TEMPERATURE);
            mSensors.add(Sensor.TYPE_PRESSURE);
            mSensors.add(Sensor.TYPE_RELATIVE_HUMIDITY);
        }
        return mSensors;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
