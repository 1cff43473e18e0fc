/*
 * Runs a proximity sensor check whose rules depend on the launcher's test mode. In normal mode, it
 * marks a far reading (above 0.5) and a near reading (below 0.5) and enables pass once both have
 * been seen. In auto test, it ends with a result code instead. In fast or run-in mode, each event
 * arms a 3 s timeout that calls fail(), and any change from the previous reading calls pass().
 * mTempDistance carries the previous reading between events in every mode.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.R;

import java.util.ArrayList;

public class CitProximityDataCheckActivity extends CitSensorCheckBaseActivity {

    private TextView mSensorValueTextView;
    private boolean result_data;

    protected static final String TAG = "CitProximityDataCheckActivity";

    private boolean mTestResult = false;

    private ArrayList<Integer> mSensors = new ArrayList<Integer>();

    /**
     * A sentinel meaning no reading yet. The fast path ignores the first event because
     * mTempDistance still equals it.
     */
    private static final float TEMP_DISTANCE = 0.0001f;
    private float mTempDistance = TEMP_DISTANCE;
    private static final int TEST_TIMEOUT = 3000;
    /**
     * Only used to post and remove the fast-mode timeout runnable; its handleMessage does nothing.
     */
    private Handler mTestTimeOutHandler = new TestTimeOutHandler();
    private static class TestTimeOutHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorValueTextView = (TextView) findViewById(R.id.cit_accelermeter_textview);

        Button testButton = (Button) findViewById(R.id.cit_accelermeter_button);

        testButton.setVisibility(View.GONE);

        setPassButtonEnable(false);
        if (mIsAutoTest) {
            // In auto test the fail button stays disabled; the outcome is reported through
            // autoTestFinish.
            setFailButtonEnable(false);
        }
        result_data = false;
        // data[0] is the far flag and data[1] the near flag. A value of -1 means not seen yet, and
        // 1 means seen.
        data = new int[2];
        data[0] = -1;
        data[1] = -1;
    }
    private int[] data;

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();

        if (mTestResult) {
            // Result code 1 means pass and -1 means fail. The caller receives it through
            // onActivityResult.
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
         finish();
    }

    @Override
    public String getClassName() {
        return CitProximityDataCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_proximity_sensor_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_proximity_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_proximity_data_check_summary);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float mProximityValue = event.values[0];
        if (!CitLauncherActivity.mIsFastTest && !CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
            // both a far and a near reading must be seen before the test can pass
            if(mProximityValue > 0.5) {
                data[0] = 1;
            }
            // A reading of exactly 0.5 sets neither flag. Example: 5.0 sets data[0], then 0.0 sets
            // data[1], and the pass button is enabled.
            if(mProximityValue < 0.5) {
                data[1] = 1;
            }
            CitLog.e(TAG,"Psensor"+" data[] = {"+ data[0] + ", " + data[1] + "}");
            mSensorValueTextView.setText(String.valueOf(mProximityValue));
            if (data[0] == 1 && data[1] == 1) {
                result_data = true;
                setPassButtonEnable(true);
            }

            if (!mIsAutoTest) {
                // In manual mode this re-applies the latched result on every event.
                setPassButtonEnable(checkTestResult());
            }

            // Casting to int drops the fraction. A reading of 5.0 finishes as pass, while 0.7
            // becomes 0 and waits for the next event.
            if (((int)mProximityValue != 0) && mIsAutoTest) {
                mTestResult = true;
                autoTestFinish();
            }
        } else {
            mSensorValueTextView.setText(String.valueOf(mProximityValue));
            // Posts a 3 s timeout that calls fail(); onStop removes any pending posts.
            mTestTimeOutHandler.postDelayed(mFastTestTimeOutRunnable, TEST_TIMEOUT);
            // Example: a first event of 5.0 only stores the value; a next event of 0.0 differs
            // from it, so pass() is called.
            if (mTempDistance != TEMP_DISTANCE && mTempDistance != mProximityValue) {
                pass();
            }
        }
        // Stored in both branches, so the fast path always compares against the reading just
        // before.
        mTempDistance = mProximityValue;
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_accelermeter_view;
    }

    private boolean checkTestResult() {
        return result_data;
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Appends TYPE_PROXIMITY to the shared list and returns it as the sensor set to register.
        if (mSensors != null) {
            mSensors.add(Sensor.TYPE_PROXIMITY);
        }
        return mSensors;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTestTimeOutHandler.removeCallbacks(mFastTestTimeOutRunnable);
    }

    private Runnable mFastTestTimeOutRunnable = new Runnable() {
        public void run() {
            fail();
        }
    };
}
