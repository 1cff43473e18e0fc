/*
 * Runs an accelerometer test against a non-standard sensor type, with a manual and an automatic
 * outcome. onSensorChanged shows each reading on the panel and converts it into the angle between
 * the device Z axis and the measured acceleration; an angle within 40–50° and one within 120–140°,
 * in either order, enable the pass button. When onCreate finds auto-test mode, a reading with Z
 * above 9.0 marks success and queues handler message 1003, and autoTestFinish turns the stored
 * flag into the activity result.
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

public class CitAccelermeterSecondCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitAccelermeterSecondCheckActivity.class.getSimpleName();

    /**
     * Returned by getRegisteredSensors in place of the platform accelerometer type.
     */
    private static final int SENSOR_TYPE_ID = 33171043;

    private static final float TEMP_XYZ = 0.0001f;
    private float mTempAx = TEMP_XYZ;
    private float mTempAy = TEMP_XYZ;
    private float mTempAz = TEMP_XYZ;

    /**
     * Latched by readings inside their angle window and never cleared while the activity lives.
     */
    private boolean mZPositiveResule;
    private boolean mZNegetiveResule;

    private double mAngle;
    private ArrayList mSensors = new ArrayList();

    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;

    @Override
    public String getClassName() {
        return CitAccelermeterSecondCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689653);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689653);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(SENSOR_TYPE_ID);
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

        // Result code 1 on pass, -1 otherwise; the intent is built from the same flag and item
        // name.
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

        // gxy is the length of the acceleration vector, about 9.8 at rest; with all three values 0
        // the ratio becomes NaN and neither window below matches.
        double gxy = Math.sqrt(ax * ax + ay * ay + az * az);
        double rxz = az / gxy;
        double rxzValue;

        if (mAutoTestMode) {
            if (az > 9.0) {
                mAutoTestResult = true;
                mHandler.sendEmptyMessageDelayed(1003, 1500);
            }
        }

        // Clamps the cosine so float rounding can't push it past ±1, where Math.acos returns NaN.
        if (rxz > 1.0) {
            rxzValue = 1.0;
        } else if (rxz < -1.0) {
            rxzValue = -1.0;
        } else {
            rxzValue = rxz;
        }

        // Example: ax=0, ay=7.51, az=-6.3 gives gxy≈9.8, rxz≈-0.643 and about 130°, setting the
        // second flag; ay=az=6.93 gives about 45° for the first.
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
