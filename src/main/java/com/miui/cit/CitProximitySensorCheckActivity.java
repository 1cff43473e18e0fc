/*
 * Shows the first value of the proximity sensor and lets the tester toggle calibration with a
 * button. The base class registers the listener and forwards each reading to onSensorChanged. This
 * class owns only the calibration flag, which each click flips and onPause clears.
 */
package com.miui.cit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CitProximitySensorCheckActivity extends CitSensorCheckBaseActivity implements View.OnClickListener {
    private TextView mSensorValueTextView;
    private Button mCalibrateButton;
    private boolean mCalibrate;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The layout is the shared accelerometer view, so the ids carry that name even though they
        // show proximity data here.
        mSensorValueTextView = (TextView) findViewById(R.id.cit_accelermeter_textview);
        mCalibrateButton = (Button) findViewById(R.id.cit_accelermeter_button);
        mCalibrateButton.setOnClickListener(this);
        mCalibrate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calibration is switched off here only if it was started and a default proximity sensor
        // exists. Resetting the flag makes the next click start calibration again.
        if (mCalibrate && getSensor() != null) {
            mSensorManager.calibrateSensor(getSensor(), false);
            mCalibrate = false;
        }
    }

    @Override
    public String getClassName() {
        return CitProximitySensorCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_proximity_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_proximity_sensor_check_summary);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        // For proximity sensors values[0] is the distance reading in centimetres; other values are
        // not shown.
        float s = event.values[0];
        mSensorValueTextView.setText(String.valueOf(s));
    }

    @Override
    protected int getTestPanelView() {
        return R.layout.cit_accelermeter_view;
    }

    @Override
    public void onClick(View v) {
        if (v == mCalibrateButton) {
            // The label is picked from the old flag before it flips. Starting from false,
            // calibration is turned on, the button then reads stop, and the flag becomes true.
            mSensorManager.calibrateSensor(getSensor(), !mCalibrate);
            mCalibrateButton.setText(mCalibrate ? R.string.cit_start_calibration : R.string.cit_stop_calibration);
            mCalibrate = !mCalibrate;
        }
    }
}
