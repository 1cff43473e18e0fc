/*
 * Runs a two-step check on a sensor found by a fixed type id. The listener is registered in
 * onResume and removed in onPause, and it keeps only the first value of the latest event. Pressing
 * Start makes a call with that id and a fixed argument, then swaps the buttons so only Stop is
 * enabled. Pressing Stop turns the stored value into a whole magnitude, shows it with a pass or
 * fail label, enables Pass only when that magnitude is inside a fixed range, and re-enables Start.
 * If the sensor is absent, Start is disabled and the retry message is shown.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitFocusRingCheck extends CitBaseActivity implements OnClickListener {

    static final String TAG = CitFocusRingCheck.class.getSimpleName();
    private SensorManager mSensorManager;
    private Sensor targetSensor;
    private SensorEventListener mSensorListener;
    /**
     * Used both as the sensor type for getDefaultSensor in onResume and as the first argument of
     * the Start call.
     */
    private int sensorID = 33171136;
    private int mSensorFrequency = SensorManager.SENSOR_DELAY_NORMAL;
    private TextView mTextView;
    private Button startBt;
    private Button stopBt;

    /**
     * Holds only the most recent values[0]. Earlier readings are overwritten, and Stop reads
     * whatever arrived last.
     */
    volatile float sumVal;


    @Override
    public int getSubContentView() {
        return R.layout.cit_check_focus_ring_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mTextView = findViewById(R.id.hall_real_label);
        mTextView.setText(R.string.check_wait);

        startBt = findViewById(R.id.start_check_focus_ring);
        startBt.setOnClickListener(this);
        stopBt = findViewById(R.id.stop_cali_focus_ring);
        stopBt.setEnabled(false);
        stopBt.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                l0.c_2.logDebug(TAG, "mSensorListener result: " + event.values[0]);
                sumVal = event.values[0];
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // targetSensor stays null when onResume found no sensor, and in that case there is no
        // listener to remove.
        if (targetSensor != null) {
            mSensorManager.unregisterListener(mSensorListener, targetSensor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup runs again on every resume, so a sensor that is missing keeps Start disabled
        // each time the screen returns.
        targetSensor = mSensorManager.getDefaultSensor(sensorID);
        if (targetSensor != null) {
            mSensorManager.registerListener(mSensorListener, targetSensor, mSensorFrequency);
        } else {
            l0.c_2.logError(TAG, "ERROR,SensorManager.getDefaultSensor is null:" + sensorID);
            mTextView.setText(R.string.pls_check_again);
            startBt.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_check_focus_ring:
                l0.c_2.logDebug(TAG, "start_check_focus_ring click");
                try {
                    // Any exception from this call is swallowed, so the screen still moves to the
                    // checking state.
                    l0.c_2.calibrateSensorAidl(sensorID, 35);

                } catch (Exception e) {
                    e.toString();
                }
                mTextView.setText(R.string.check_ing);
                stopBt.setEnabled(true);
                startBt.setEnabled(false);
                break;
            case R.id.stop_cali_focus_ring:
                l0.c_2.logDebug(TAG, "stop_cali_focus_ring click");
                StringBuilder resultInfo = new StringBuilder();
                try {
                    // Worked example: a reading of -4000.7 truncates toward zero to -4000, and its
                    // absolute value 4000 passes the range check.
                    float result = sumVal;
                    int resSumDelta = Math.abs((int) result);
                    l0.c_2.logDebug(TAG, "read resSumDelta:" + resSumDelta);
                    resultInfo.append(resSumDelta + "\n");
                    // Both bounds are inclusive, so 3888 and 4752 pass, while 3887 and 4753 fail.
                    if (resSumDelta <= 4752 && resSumDelta >= 3888) {
                        l0.c_2.logDebug(TAG, "read resSumDelta sucdess");
                        resultInfo.append(getResources().getString(R.string.check_sun) + "\n");
                        setPassButtonEnable(true);
                    } else {
                        l0.c_2.logDebug(TAG, "read resSumDelta fail");
                        resultInfo.append(getResources().getString(R.string.check_fail) + "\n");
                        setPassButtonEnable(false);
                    }
                    mTextView.setText(resultInfo.toString());
                    // Stop re-enables Start whatever the outcome, so the check can be repeated
                    // without leaving the screen.
                    stopBt.setEnabled(false);
                    startBt.setEnabled(true);
                } catch (Exception e) {
                    e.toString();
                    mTextView.setText(R.string.pls_check_again);
                }
                break;
        }
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.focus_ring_check);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.focus_ring_check);
    }

    @Override
    public String getClassName() {
        return CitFocusRingCheck.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.focus_ring_check_des);
    }
}
