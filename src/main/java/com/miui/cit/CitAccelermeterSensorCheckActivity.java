/*
 * Shows live accelerometer readings and runs a one-button sensor calibration whose result appears
 * in a second text view. Readings arrive through onSensorChanged, for the sensor type this class
 * returns from getSensorType. A click calls calibrateSensor with true, waits one second, then
 * calls it with false. The run passes only when both calls return true. onPause makes the false
 * call and resets the flags and result text only while mCalibrate is still set.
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

public class CitAccelermeterSensorCheckActivity extends CitSensorCheckBaseActivity implements
        View.OnClickListener {

    private SensorManager mSensorManager;
    private TextView mSensorValueTextView;
    private TextView mSensorValueCalibrateTextView;
    private Button mCalibrateButton;
    /**
     * Set only for the span of a click-driven calibration; onPause reads it to decide whether a
     * stop call is needed.
     */
    private boolean mCalibrate;
    private boolean CalibrateStatus;
    private boolean CalibrateStopStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain references to the SensorManager
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The view ids come from the layout that getTestPanelView returns, which is inflated
        // before these lookups run.
        mSensorValueTextView = (TextView) findViewById(R.id.cit_accelermeter_textview);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.cit_accelermeter_calibrationtextview);
        mCalibrateButton = (Button) findViewById(R.id.cit_accelermeter_button);
        mCalibrateButton.setText(R.string.cit_start_calibration);
        mCalibrateButton.setOnClickListener(this);
        mCalibrate = false;
        CalibrateStatus = false;
        CalibrateStopStatus = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onClick clears mCalibrate before it returns, so this branch runs only if the activity
        // pauses while the flag is still true.
        if (mCalibrate) {
            if (getSensor() != null) {
                CalibrateStatus = mSensorManager.calibrateSensor(getSensor(), false);
                mSensorValueCalibrateTextView.setText("");
                CalibrateStatus = false;
                CalibrateStopStatus = false;
                mCalibrate = false;
            }
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        // For an accelerometer event, values[0..2] are the x, y and z acceleration in m/s^2.
        float ms2_x = event.values[0];
        float ms2_y = event.values[1];
        float ms2_z = event.values[2];

        // %f prints six decimals in the default locale, so x = 9.81 shows as "X: 9.810000 m/s^2".
        String output = String.format("X: %f m/s^2\nY: %f m/s^2\nZ: %f m/s^2", ms2_x, ms2_y, ms2_z);
        mSensorValueTextView.setText(output);
    }

    @Override
    public String getClassName() {
        return CitAccelermeterSensorCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_accelermeter_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_accelermeter_sensor_check_summary);
    }
    
    protected int getTestPanelView() {
        return R.layout.cit_accelermeter_view;
    }

    @Override
    public void onClick(View view) {
        if (view == mCalibrateButton) {
            mCalibrate = true;
            // The button stays disabled until both calibrate calls have returned, so a second
            // click cannot start an overlapping run.
            mCalibrateButton.setEnabled(false);
            CalibrateStatus = mSensorManager.calibrateSensor(getSensor(), true);
            try {
                // The one-second wait runs on the calling thread between the start and stop calls;
                // an interrupt only prints the trace and goes on to the stop call.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CalibrateStopStatus = mSensorManager.calibrateSensor(getSensor(), false);

            // Pass needs both results; if either the start or the stop call returns false, the
            // fail string is shown.
            if (CalibrateStatus && CalibrateStopStatus) {
                mSensorValueCalibrateTextView.setText(R.string.cit_calibration_pass);
            } else {
                mSensorValueCalibrateTextView.setText(R.string.cit_calibration_fail);
            }
            mCalibrateButton.setEnabled(true);
            mCalibrate = false;
        }
    }

}
