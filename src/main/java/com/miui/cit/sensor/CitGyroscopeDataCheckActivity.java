/*
 * Shows each gyroscope event's three values on the test panel and, in fast-test or run-in mode,
 * passes once two consecutive samples differ. The stored previous sample starts at a sentinel, so
 * the first event never passes. In fast-test mode, onCreate posts a timeout that calls fail()
 * after 3000 ms, and onStop removes it.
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
import com.miui.cit.R;

import java.util.ArrayList;

public class CitGyroscopeDataCheckActivity extends CitSensorCheckBaseActivity {
    /**
     * Sentinel for "no previous sample yet"; a stored component equal to this blocks the pass
     * check.
     */
    private static final float TEMP_XYZ = 0.0001F;
    /**
     * Delay in milliseconds before the fast-test timeout calls fail().
     */
    private static final int TEST_TIMEOUT = 3000;
    private ArrayList<Integer> mSensors;
    private float mTempX;
    private float mTempY;
    private float mTempZ;
    /**
     * Keeps pass() to a single call per activity instance.
     */
    private boolean mIsExecutePass;
    /**
     * Its handleMessage is empty; it only runs runnables posted to the looper of the thread that
     * creates the activity.
     */
    private static class TestTimeOutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
    private Handler mTestTimeOutHandler;
    private Runnable mFastTestTimeOutRunnable;

    public CitGyroscopeDataCheckActivity() {
        mSensors = new ArrayList<>();
        mTempX = TEMP_XYZ;
        mTempY = TEMP_XYZ;
        mTempZ = TEMP_XYZ;
        mIsExecutePass = false;
        mTestTimeOutHandler = new TestTimeOutHandler();
        mFastTestTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                fail();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CitLauncherActivity.mIsFastTest) {
            // Only the fast-test mode gets a timeout; other modes wait for data with no limit.
            mTestTimeOutHandler.postDelayed(mFastTestTimeOutRunnable, TEST_TIMEOUT);
        }
    }

    @Override
    public String getClassName() {
        return CitGyroscopeDataCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_gyrodata_sensor_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_gyrodata_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_gyrodata_sensor_check_summary);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        mTestPanelTextView.setText(String.format("Gyroscope:\nX: %f\nY: %f\nZ: %f", x, y, z));
        // Pass once the readings change after a first valid sample
        if (CitLauncherActivity.mIsFastTest || CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
            // Example: the first event (0.1, 0.2, 0.3) meets the sentinels and is only stored; a
            // second event (0.1, 0.2, 0.35) differs in z, so pass() runs.
            float lastX = mTempX;
            if (lastX != TEMP_XYZ) {
                float lastY = mTempY;
                if (lastY != TEMP_XYZ) {
                    float lastZ = mTempZ;
                    if (lastZ != TEMP_XYZ && (lastX != x || lastY != y || lastZ != z) && !mIsExecutePass) {
                        pass();
                        mIsExecutePass = true;
                    }
                }
            }
        }
        // Stored after the comparison so the next event is compared with this one; storing first
        // would make every comparison equal.
        mTempX = x;
        mTempY = y;
        mTempZ = z;
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        ArrayList<Integer> sensors = mSensors;
        if (sensors != null) {
            // Each call appends another entry to the same list.
            sensors.add(4);
        }
        return mSensors;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (CitLauncherActivity.mIsFastTest) {
            // Removes the pending timeout so fail() cannot fire after the screen has stopped.
            mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
        }
    }
}
