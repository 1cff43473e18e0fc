/*
 * Checks the accelerometer by turning each reading into the angle between the measured vector and
 * the device's z axis. In normal mode the pass button is enabled once the angle has been seen in
 * both 40–50 and 120–140 degrees; in run-in mode the test also passes automatically. In fast-test
 * mode, any change between two consecutive readings passes. A timer posted in onCreate fails the
 * fast test after three seconds unless onStop removes it first.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.R;

import java.util.ArrayList;

public class CitAccelermeterDataCheckActivity extends CitSensorCheckBaseActivity {

    private static final String TAG = "CitAccelermeterDataCheckActivity";
    /**
     * Sentinel for "no previous reading": the fast-test comparison is skipped while any stored
     * component still equals it, so the first event only seeds the fields.
     */
    private static final float TEMP_XYZ = 0.0001f;
    /**
     * These two flags are only ever set to true here, so each range needs to be reached just once,
     * in either order.
     */
    private boolean mZPositiveResule;
    private boolean mZNegetiveResule;
    private double mAngle;
    /**
     * Keeps fast mode from calling pass() more than once.
     */
    private boolean mIsExecutePass = false;
    private float mTempAx = TEMP_XYZ, mTempAy = TEMP_XYZ, mTempAz = TEMP_XYZ;

    private ArrayList<Integer> mSensors = new ArrayList<>();
    /**
     * Only posts and removes the timeout runnable; its handleMessage ignores messages.
     */
    private Handler mTestTimeOutHandler = new TestTimeOutHandler();
    private Runnable mFastTestTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fail();
        }
    };
    private static final int TEST_TIMEOUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        if (CitLauncherActivity.mIsFastTest) {
            mTestTimeOutHandler.postDelayed(mFastTestTimeOutRunnable, TEST_TIMEOUT);
        }
    }

    @Override
    public String getClassName() {
        return CitAccelermeterDataCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_accdata_sensor_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_accdata_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_accdata_sensor_check_summary);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        // g is the reading's magnitude, and az/g is the cosine of its angle from the z axis. An
        // all-zero reading gives NaN, which matches neither angle range below.
        double g = Math.sqrt(ax*ax+ay*ay+az*az);
        double cos = az/g;
        if (CitLauncherActivity.mIsFastTest) {
            if ((mTempAx != TEMP_XYZ) && (mTempAy != TEMP_XYZ) && (mTempAz != TEMP_XYZ)) {
                // Example: (0.1, 9.8, 0.2) followed by (0.1, 9.7, 0.2) differs in y, so the second
                // event passes.
                if ((mTempAx != ax) || (mTempAy != ay) || (mTempAz != az)) {
                    if (!mIsExecutePass) {
                        pass();
                        mIsExecutePass = true;
                    }
                }
            }
        } else {
            // Rounding can push the ratio just past ±1, where Math.acos would return NaN.
            if (cos > 1) {
                cos = 1;
            } else if (cos < -1) {
                cos = -1;
            }
            double theta = Math.acos(cos)*180/Math.PI;//离z轴半角
            mAngle = (float) theta;

            String formatStr = String.format(
				"Accelerometer:\nX: %f m/s^2\nY: %f m/s^2\nZ: %f m/s^2\n\n curAngle: %f",
				ax, ay, az, mAngle);
            mTestPanelTextView.setText(formatStr);
            CitLog.i(TAG, "current angle:" + mAngle);
            // Example: ay=6.93, az=6.93 gives g≈9.80, cos≈0.707 and 45 degrees, setting the first
            // flag. ay=7.5, az=-6.3 gives cos≈-0.643 and about 130 degrees, setting the second.
            // Angles between 50 and 120, or above 140, set neither.
            if(mAngle <= 50 && mAngle >= 40){
               mZPositiveResule = true;
            }else if(mAngle <= 140 && mAngle >= 120){
               mZNegetiveResule = true;
            }
            if (mZPositiveResule && mZNegetiveResule) {
                setPassButtonEnable(true);
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }
        }
        // Stored in both modes, so the fast check always compares against the immediately
        // preceding event.
        mTempAx = ax;
        mTempAy = ay;
        mTempAz = az;
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSensors != null) {
            // Adds the accelerometer type to the list the base class registers.
            mSensors.add(Sensor.TYPE_ACCELEROMETER);
        }
        return mSensors;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending failure so it cannot fire after the activity stops.
        if (CitLauncherActivity.mIsFastTest) {
            mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
        }
    }

    private static class TestTimeOutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
