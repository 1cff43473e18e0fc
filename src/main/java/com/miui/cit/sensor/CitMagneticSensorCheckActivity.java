/*
 * Runs a magnetometer check that draws a compass and passes once the user has turned the device
 * through a full 360 degrees. onCreate picks an orientation sensor, falling back to rotation
 * vector, and also picks the magnetometer and accelerometer; onResume registers all three with one
 * shared listener. The listener feeds each reading into the CompassView, shows raw values through
 * onSensorChanged, and sends the compass heading to updateAngleRoute. updateAngleRoute sums
 * heading changes until their span reaches 360, then either records an auto-test pass and asks the
 * base handler to finish, or enables the Pass button.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CitMagneticSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = "CitMagneticSensorCheck";
    /**
     * Non-zero start value for the last X/Y/Z reading before any event arrives.
     */
    private static final float TEMP_XYZ = 0.0001F;
    Sensor mOrientationSensor;
    /**
     * This field hides the base class sensor manager; onCreate and getSpecifySensor set it.
     */
    SensorManager mSensorManager;
    Sensor mMag;
    CompassView mCompassView;
    private float mTempX = TEMP_XYZ;
    private float mTempY = TEMP_XYZ;
    private float mTempZ = TEMP_XYZ;
    /**
     * Accuracy of the last magnetometer event, or -1 before the first one.
     */
    int mMagAccuracy = -1;
    boolean isOrientsensor = false;

    float[] mGData = new float[3];
    float[] mMData = new float[3];
    float[] mOData = new float[3];

    /**
     * Number of initial headings used only as the reference before turning is measured.
     */
    private final float COUNT_MIN = 10;
    private long mCount = 0;
    /**
     * Angle bookkeeping for updateAngleRoute: mAngle is the summed turn since the reference, and
     * mStartAngle and mStopAngle are the lowest and highest sums seen.
     */
    private float mPreAngle;
    private float mInitAngle;
    private float mStartAngle;
    private float mStopAngle;
    private float mAngle;
    private Sensor mAcc;

    /**
     * Holds up to four rotation-vector values passed on to the compass view.
     */
    float[] mRotationData = new float[4];
    float[] mR = new float[16];
    float[] mI = new float[16];
    float[] mOrientation = new float[3];
    /**
     * Starts as true, so updateAngleRoute returns at once until onCreate clears this flag; set
     * again once a full turn is tracked.
     */
    private boolean mbFinished = true;

    /**
     * Only the magnetic field type is listed here; the other sensors are registered directly in
     * onResume.
     */
    private ArrayList mSensors = new ArrayList();

    boolean mAutoTestMode = false;
    boolean mAutoTestResult = false;

    @Override
    public String getClassName() {
        return CitMagneticSensorCheckActivity.class.getName();
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        }
        return mSensors;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
        HashMap hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_magnetic_test");
        if (hashMap == null) {
            l0.c_2.logDebug(TAG, " **hashMap == null** ");
            isOrientsensor = false;
        } else {
            l0.c_2.logDebug(TAG, " **hashMap != null** ");
            // A missing config map or key leaves isOrientsensor false, so raw values come from the
            // magnetometer rather than the orientation sensor.
            isOrientsensor = (Boolean) (hashMap.getOrDefault("sensor_magnetic_orientsensor_config", false));
        }
        l0.c_2.logDebug(TAG, "isOrientsensor: " + isOrientsensor);
        mCompassView = null;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Prefers the first TYPE_ORIENTATION sensor and uses the first rotation-vector sensor only
        // when no orientation sensor is listed.
        mOrientationSensor = getSpecifySensor(Sensor.TYPE_ORIENTATION);
        if (mOrientationSensor == null) {
            mOrientationSensor = getSpecifySensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        mMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        setContentView(getContentView());

        initResources();

        mCompassView = (CompassView) findViewById(R.id.compass);
        mbFinished = false;
        // Only manual mode hides the summary and waits for Pass; Pass stays off until a full turn
        // is tracked.
        if (!mAutoTestMode) {
            TextView summary = (TextView) findViewById(R.id.summary);
            setPassButtonEnable(false);
            setFailButtonEnable(true);
            summary.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (mMag != null) {
            mSensorManager.registerListener(mSensorEventListener, mMag, SensorManager.SENSOR_DELAY_NORMAL);
            l0.c_2.logDebug(TAG, "magnetic is no null");
        } else {
            l0.c_2.logDebug(TAG,"magnetic is null");
        }
        if (mAcc != null) {
            mSensorManager.registerListener(mSensorEventListener, mAcc, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        l0.c_2.logDebug(TAG,"onAccuracyChanged");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        int accuracy = event.accuracy;

        TextView textView = (TextView) (findViewById(R.id.gyro_vals_text));
        if (textView != null) {
            if (isOrientsensor) {
                textView.setText(String.format("X: %f ut%nY: %f ut%nZ: %f ut", x, y, z));
            } else {
                textView.setText(String.format("X: %f ut%nY: %f ut%nZ: %f ut%naccuracy: %d", x, y, z, accuracy));
            }
        }

        mTempX = x;
        mTempY = y;
        mTempZ = z;
    }

    @Override
    public void autoTestFinish() {
        l0.c_2.logDebug(TAG, "******* in autoTestFinish , mAutoTestResult:" + mAutoTestResult);
        Intent myIntent = new Intent();
        myIntent.putExtra("itemName", "TEST_MAGNETISM");
        if (mAutoTestResult) {
            setResult(1, myIntent);
        } else {
            setResult(-1, myIntent);
        }

        finish();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689937);
    }

    @Override
    public int getSubContentView() {
        return 2131427420;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689937);
    }

    @Override
    public String getSummary(Context context) {
        if (mAutoTestMode) {
            return context.getString(2131689935);
        }
        return context.getString(2131689936);
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logDebug(TAG, "******* in autoTestTimeOut , mAutoTestResult:" + mAutoTestResult);
        Intent myIntent = new Intent();
        myIntent.putExtra("itemName", "TEST_MAGNETISM");
        setResult(3, myIntent);
        finish();
    }

    /**
     * Posts message 1003 to the inherited base handler after 1.1 s.
     */
    final void callBaseFinish (){
        mHandler.sendEmptyMessageDelayed(1003, 1100);
    }

    /**
     * Returns the first sensor the manager lists for the type, or null when none is listed; it
     * fetches the manager first if it is not set yet.
     */
    private Sensor getSpecifySensor(int sensorType) {
        l0.c_2.logDebug(TAG, "getSpecifySensor: sensorType=" + sensorType);
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        Sensor sensor = null;
        List sensorlist = mSensorManager.getSensorList(sensorType);
        if (sensorlist.size() > 0) {
            sensor = (Sensor) sensorlist.get(0);
        }
        return sensor;
    }

    /**
     * Feeds each sensor type into the compass view; unhandled types return early and skip the
     * heading update below.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    l0.c_2.logDebug(TAG,"in TYPE_MAGNETIC_FIELD");
                    mMData[0] = event.values[0];
                    mMData[1] = event.values[1];
                    mMData[2] = event.values[2];
                    mMagAccuracy = event.accuracy;
                    mCompassView.setMagRawData(mMData);
                    mCompassView.updateDirection();
                    mCompassView.invalidate();
                    // The magnetometer drives the raw-value text only when the orientation sensor
                    // is not the configured source, and the orientation case below does the
                    // reverse.
                    if (!isOrientsensor) {
                        CitMagneticSensorCheckActivity.this.onSensorChanged(event);
                    }
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    mGData[0] = event.values[0];
                    mGData[1] = event.values[1];
                    mGData[2] = event.values[2];
                    mCompassView.setAccRawData(mGData);
                    mCompassView.updateDirection();
                    mCompassView.invalidate();
                    break;
                case Sensor.TYPE_ORIENTATION:
                    mCompassView.setOrientation(event.values[0]);
                    mCompassView.updateDirection();
                    mCompassView.invalidate();
                    if (isOrientsensor) {
                        CitMagneticSensorCheckActivity.this.onSensorChanged(event);
                    }
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    // Rotation events with more than four values are cut to the first four;
                    // shorter arrays go to the view as they are.
                    if(event.values != null && event.values.length > 4) {
                        mRotationData = Arrays.copyOf(event.values, 4);
                        mCompassView.setRotationMatrixData(mRotationData);
                    } else if (event.values != null) {
                        mRotationData = event.values;
                        mCompassView.setRotationMatrixData(mRotationData);
                    } else {
                        l0.c_2.logDebug(TAG,"rotationData vector is null");
                    }
                    mCompassView.updateDirection();
                    mCompassView.invalidate();
                    break;
                default:
                    return;
            }
            // The turn is tracked on the heading the compass works out of these readings.
            Float heading = mCompassView.getDirection();
            if (heading != null) {
                updateAngleRoute(heading);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Tracks the turned angle from successive headings and stops once the span between the lowest
     * and highest summed angle reaches 360.
     */
    final void updateAngleRoute(float angle) {

        l0.c_2.logDebug(TAG, "updateAngleRoute: angle=" + angle);

        if (mbFinished) {
            return;
        }

        // The first samples only set the reference angle; afterwards the turned range is tracked
        if (mCount < COUNT_MIN) {
            mInitAngle = angle;
            mAngle = mStartAngle = mStopAngle = 0;
        } else {
            // Each step is taken as the shorter way round. For example, going from 170 to -170
            // gives a difference of -340, and since -170 is not positive the step is 360 - 170 -
            // 170 = +20.
            float newPos = 0.0f;
            if (Math.abs(angle - mPreAngle) < 180) {
                newPos = angle - mPreAngle;
            } else if (angle > 0.0f) {
                newPos = angle - mPreAngle - 360;
            } else {
                newPos = 360 + angle - mPreAngle;
            }

            mAngle += newPos;

            // Because start begins at or below 0 and stop at or above 0, one sample only ever
            // moves one bound.
            if (mAngle < mStartAngle) {
                mStartAngle = mAngle;
            } else if (mAngle > mStopAngle) {
                mStopAngle = mAngle;
            }
            // For example, turning from 0 to -100 and then to +260 gives a span of 260 - (-100) =
            // 360, which completes the check.
            if (mStopAngle - mStartAngle >= 360) {
                mbFinished = true;
                if (mAutoTestMode) {
                    mAutoTestResult = true;
                    callBaseFinish();
                } else {
                    setPassButtonEnable(true);
                }
            }
        }

        // The count and previous heading also advance during the reference phase, so the first
        // measured step starts from the last reference heading.
        mCount++;
        mPreAngle = angle;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mSensorManager.unregisterListener(mSensorEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // Unregisters again on destroy, with the same exception handling as onPause.
        super.onDestroy();
        try {
            mSensorManager.unregisterListener(mSensorEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
