/*
 * Runs the accelerometer tilt test for a second-screen sensor identified by a non-standard type
 * number, labelling the panel output accordingly. Readings pass through onSensorChanged, which
 * shows X, Y, Z and the Z-axis angle, latches one flag per angle window and enables the pass
 * button when both are set. Auto-test mode, captured in onCreate, accepts a Z value above 9.0 as
 * success and queues message 1003; autoTestFinish then maps that flag to result code 1 or -1 and
 * closes the activity.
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

public class CitAccelermeterSensorSecondScreenCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitAccelermeterSensorSecondScreenCheckActivity.class
            .getSimpleName();
    /**
     * Sensor type number reported by getRegisteredSensors.
     */
    private static final int SENSOR_TYPE_ID = 268369921;
    private static final float TEMP_XYZ = 0.0001f;
    private float mTempAx = TEMP_XYZ;
    private float mTempAy = TEMP_XYZ;
    private float mTempAz = TEMP_XYZ;

    /**
     * Positive and negative window flags; only ever set to true, so the order of the two tilts
     * does not matter.
     */
    private boolean mZPositiveResule;
    private boolean mZNegetiveResule;

    private double mAngle;
    private ArrayList mSensors = new ArrayList();

    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;

    @Override
    public String getClassName() {
        return CitAccelermeterSensorSecondScreenCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689656);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689656);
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
        // Auto mode is fixed for the activity's life once read here.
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
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];

        double rxzValue;

        // Dividing az by the vector length gives the cosine of the Z-axis angle regardless of how
        // strong gravity reads; e.g. (3, 4, 0) gives gxy=5 and rxz=0.
        double gxy = Math.sqrt(ax * ax + ay * ay + az * az);
        double rxz = az / gxy;

        if (mAutoTestMode) {
            if (az > 9.0) {
                mAutoTestResult = true;
                mHandler.sendEmptyMessageDelayed(1003, 1500);
            }
        }

        // Bounds the ratio to [-1, 1] before acos, guarding against rounding such as 1.0000001.
        if (rxz > 1.0) {
            rxzValue = 1.0;
        } else if (rxz < -1.0) {
            rxzValue = -1.0;
        } else {
            rxzValue = rxz;
        }

        mAngle = (float) (Math.acos(rxzValue) * 180.0 / Math.PI);
        String accel = String.format(
                "Second Screen Accelermeter:%nX: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2%nCurAngle: %f",
                ax, ay, az, mAngle);
        mTestPanelTextView.setText(accel);
        LogUtil.info(TAG, "current angle:" + mAngle);
        // 40–50° sets the first flag, 120–140° the second; angles outside both leave the flags as
        // they were.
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
