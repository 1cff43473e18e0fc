/*
 * Runs the accelerometer test on the platform's standard accelerometer. Every event is displayed
 * and reduced to the tilt angle of the device Z axis from the measured acceleration vector; the
 * two tilt windows, 40–50° and 120–140°, must each be reached before the pass button is enabled.
 * In auto-test mode a Z reading above 9.0, as when lying flat screen-up, records success, queues
 * message 1003 and leaves autoTestFinish to report it.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.util.ResultHelper;

import java.util.ArrayList;

import l0.LogUtil;

public class CitAccelermeterSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitAccelermeterSensorCheckActivity.class.getSimpleName();

    private static final float TEMP_XYZ = 0.0001f;
    private float mTempAx = TEMP_XYZ;
    private float mTempAy = TEMP_XYZ;
    private float mTempAz = TEMP_XYZ;

    private boolean mZPositiveResule;
    private boolean mZNegetiveResule;

    private double mAngle;
    private ArrayList mSensors = new ArrayList();

    /**
     * Auto mode is read once in onCreate; mAutoTestResult only ever moves from false to true.
     */
    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;

    @Override
    public String getClassName() {
        return CitAccelermeterSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689655);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689655);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            // Standard type constant, where the other accelerometer checks register non-standard
            // type numbers.
            mSensors.add(Sensor.TYPE_ACCELEROMETER);
        }

        return mSensors;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689654);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
        LogUtil.verbose(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);

        mAutoTestMode = getTestMode();
    }

    @Override
    public void autoTestFinish() {
        Intent intent = ResultHelper.buildResultIntent(
                new StringBuilder("******* in autoTestFinish , mAutoTestResult:"), mAutoTestResult, TAG,
                "itemName", "TEST_ACCELEROMETER");

        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }

        finish();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get ax,ay,az
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];

        double gxy = Math.sqrt(ax * ax + ay * ay + az * az);
        double rxz = az / gxy;
        double rxzValue;

        // Checked before the angle math, so auto mode still updates the display and flags; each
        // qualifying reading queues another message 1003, so several can be pending.
        if (mAutoTestMode) {
            if (az > 9.0) {
                mAutoTestResult = true;
                mHandler.sendEmptyMessageDelayed(1003, 1500);
            }
        }

        if (rxz > 1.0) {
            rxzValue = 1.0;
        } else if (rxz < -1.0) {
            rxzValue = -1.0;
        } else {
            rxzValue = rxz;
        }

        // acos yields 0–180° after the radian conversion, and the float cast drops precision
        // before storing into the double field; e.g. rxz=1 (flat, screen up) gives 0°, rxz=0
        // (standing on an edge) gives 90°.
        mAngle = (float) (Math.acos(rxzValue) * 180.0 / Math.PI);

        /**
         * check the phone's angle only check the angle of Z axis
         */

        // capture force g value
        String accel = String.format(
                "Accelerometer:%nX: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2%nCurAngle: %f", ax, ay, az,
                mAngle);
        mTestPanelTextView.setText(accel);
        LogUtil.info(TAG, "current angle:" + mAngle);

        // A reading between the windows, such as 90°, sets neither flag; 40–50° is a tilt from
        // screen-up, 120–140° a tilt toward screen-down.
        if ((mAngle <= 50) && (mAngle >= 40)) {
            mZPositiveResule = true;
        } else if ((mAngle <= 140) && (mAngle >= 120)) {
            mZNegetiveResule = true;
        }

        if (mZPositiveResule && mZNegetiveResule) {
            setPassButtonEnable(true);
        }

        mTempAx = ax;
        mTempAy = ay;
        mTempAz = az;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
