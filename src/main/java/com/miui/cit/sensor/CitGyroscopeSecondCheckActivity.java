/*
 * Shows live readings from the sensor whose type id is SENSOR_TYPE_ID, which getRegisteredSensors
 * lists. onSensorChanged prints X, Y and Z. In auto-test mode, every reading marks success and
 * queues message 1003 on mHandler after 1.5 s. autoTestFinish returns result 1 if a reading came
 * in and -1 otherwise, with itemName TEST_GYRO, and then closes the screen.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;

public class CitGyroscopeSecondCheckActivity extends CitSensorCheckBaseActivity {

    private static final String TAG = CitGyroscopeSecondCheckActivity.class.getSimpleName();
    private static final int SENSOR_TYPE_ID = 33171044;
    private ArrayList mSensors = new ArrayList();

    private boolean mAutoTestMode = false;
    /**
     * Stays false until a reading arrives in auto mode, so with no readings autoTestFinish reports
     * -1.
     */
    private boolean mAutoTestResult = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitUtils.logV(TAG,"onAccuracyChanged");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reads the first three values of the event, so the sensor must report at least three.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        mTestPanelTextView.setText(String.format("Gyroscope:%nX: %f%nY: %f%nZ: %f", x, y, z));

        if(mAutoTestMode){
            mAutoTestResult = true;
            // Each reading queues another 1003 message, so several can be pending at once.
            mHandler.sendEmptyMessageDelayed(1003,1500);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_GYRO");
        CitUtils.logV(TAG,"******* in autoTestFinish , mAutoTestResult:"+mAutoTestResult);
        if(mAutoTestResult){
           setResult(1,intent);
        }else{
           setResult(-1,intent);
        }
        finish();
    }

    @Override
    public String getClassName() {
        return CitGyroscopeSecondCheckActivity.class.getName();
    }
    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.sensor_gyroscope_second_screen_test_info);
    }
    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sensor_gyroscope_second_check);
    }
    public String getItemTitle(){
        return CitApplication.getApp().getString(R.string.sensor_gyroscope_second_check);
    }
    @Override
    public ArrayList getRegisteredSensors() {
    	// Appends the id to the same list object on every call and returns that list.
    	if(mSensors != null){
          mSensors.add(SENSOR_TYPE_ID);
    	}
        return mSensors;
    }
}
