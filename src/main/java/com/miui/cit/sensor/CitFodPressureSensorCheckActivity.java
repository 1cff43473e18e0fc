/*
 * Tests a pressure sensor under the fingerprint area by converting each touch's pressure into a
 * weight, showing it live and averaging it over a fixed window. The first touch whose weight is
 * within 80..120 starts a two-second delay that skips the initial contact. After that delay,
 * monitoring turns on and a check is scheduled three seconds later. One Handler carries
 * everything: onTouchEvent posts weight messages, and handleMessage sums and counts them while
 * monitoring and updates the text. The check runnable averages the weights, reports too small, too
 * big or success, and sets the pass button.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;
import com.miui.cit.utils.DipPixelUtil;
import com.miui.cit.view.CitBaseActivity;

public class CitFodPressureSensorCheckActivity extends CitBaseActivity {

    private static final String TAG = "CitFodPressureSensorCheckActivity";
    private static final int MSG_WHAT_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT = 1;
    /**
     * The chain yields codes 1, 3, 4, 5, 6 and 7, all distinct Message.what values handled by
     * mHandler.
     */
    private static final int MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_LESS_THAN_THRESHOLD = MSG_WHAT_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT + 2;
    private static final int MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_BIGGER_THAN_THRESHOLD = MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_LESS_THAN_THRESHOLD + 1;
    private static final int MSG_WHAT_TEST_SUCCESS = MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_BIGGER_THAN_THRESHOLD + 1;
    private static final int MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_BIGGER = MSG_WHAT_TEST_SUCCESS + 1;
    private static final int MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_LESS = MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_BIGGER + 1;

    /**
     * Inclusive bounds for both the live weight and the final average; values below 80 or above
     * 120 are out of range.
     */
    private static final int MIN_WEIGHT_THRESHOLD = 80;
    private static final int MAX_WEIGHT_THRESHOLD = 120;

    /**
     * Bundle key under which each touch message carries its weight.
     */
    private static final String MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT = "real_time_weight";

    private ImageView mImgPressureSensorLocation;
    private TextView mTvRealTimePressureSensorWight, mTvRealTimePressureSensorTestResult;

    /**
     * Set by the delay runnable and cleared in onPause; handleMessage adds weights to the sum only
     * while it is true.
     */
    private boolean mMonitoringRunnableStarted = false;
    /**
     * Once true, later in-range touches no longer schedule the delay runnable.
     */
    private boolean mFirstRealTimePressureInThreshold = false;
    private boolean mEverOutofThreshold = false;
    private boolean mEverSuccofThreshold = false;

    /**
     * Set when the check runs, so the "collecting" text stops overwriting the result text.
     */
    private boolean testFinished = false;
    private int average = 0;

    /**
     * Running sum and count of weights seen while monitoring; their quotient is the average.
     */
    private long fod_pressure_weight = 0;
    private long pressure_count = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message handled while monitoring is counted, whatever its what value; a
            // message without a weight bundle adds 0 to the sum.
            if(mMonitoringRunnableStarted) {
                if(!testFinished) {
                    mTvRealTimePressureSensorTestResult.setText(R.string.fod_pressure_sensor_pressure_data_collection);
                }
                fod_pressure_weight += msg.getData().getInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT);
                Log.i(TAG,"MSG_WHAT_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT: " + String.valueOf(msg.getData().getInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT)));
                pressure_count++;
            }
            switch (msg.what) {
                case MSG_WHAT_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT:
                    // Only an in-range weight can start the warm-up delay; out-of-range touches
                    // just update the displayed number.
                    if (!mFirstRealTimePressureInThreshold) {
                        mFirstRealTimePressureInThreshold = true;
                        mHandler.postDelayed(mSetMonitorGignRunnable, 2000); // Ignore the error caused by the first touch
                    }
                    mTvRealTimePressureSensorWight.setText(String.valueOf(msg.getData().getInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT)));
                    break;
                case MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_LESS_THAN_THRESHOLD:
                    mTvRealTimePressureSensorWight.setText(String.valueOf(msg.getData().getInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT)));
                    break;
                case MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_BIGGER_THAN_THRESHOLD:
                    mTvRealTimePressureSensorWight.setText(String.valueOf(msg.getData().getInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT)));
                    break;
                case MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_BIGGER://Pressure detection failed because the average value is bigger than max threshold
                    mHandler.removeCallbacks(mCheckRealTimeWeightOverThresholdRunnable);
                    String big_sentence = String.format(getResources().getString(R.string.fod_pressure_sensor_test_pressure_too_big), average);
                    mTvRealTimePressureSensorTestResult.setText(big_sentence);
                    break;
                case MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_LESS://Pressure detection failed because the average value is smaller than min threshold
                    mHandler.removeCallbacks(mCheckRealTimeWeightOverThresholdRunnable);
                    String sml_sentence = String.format(getResources().getString(R.string.fod_pressure_sensor_test_pressure_too_small), average);
                    mTvRealTimePressureSensorTestResult.setText(sml_sentence);
                    break;
                case MSG_WHAT_TEST_SUCCESS://Pressure test passed
                    mHandler.removeCallbacks(mCheckRealTimeWeightOverThresholdRunnable);
                    mEverSuccofThreshold = true;
                    String suc_sentence = String.format(getResources().getString(R.string.fod_pressure_sensor_test_success), average);
                    mTvRealTimePressureSensorTestResult.setText(suc_sentence);
                    break;
            }
        }
    };
    private Runnable mCheckRealTimeWeightOverThresholdRunnable = new Runnable() {
        @Override
        public void run() {
               // Average the pressure collected while monitoring and check it against the thresholds;
               // the pass button is enabled only if the average is within range.
            testFinished = true;
            // Example: a sum of 1000 over 10 samples gives 100, within range, so the test passes.
            // With no samples, 0f/0f is NaN, which the int cast turns into 0, reported as too
            // small.
            average = (int) ((float)fod_pressure_weight / (float)pressure_count);
            // what stays 0 when the average is in range, so this message matches no case; the
            // success text comes from the empty message sent below.
            Message pressure_msg = mHandler.obtainMessage();
	        Log.i(TAG,"pressure_count,average = " + pressure_count +" "+average);
            if (average < MIN_WEIGHT_THRESHOLD) {
                mEverOutofThreshold = true;
                pressure_msg.what = MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_LESS;
            } else if (average > MAX_WEIGHT_THRESHOLD) {
                mEverOutofThreshold = true;
                pressure_msg.what = MSG_WHAT_AVERAGE_PRESSURE_WEIGHT_BIGGER;
            } else {
                mEverOutofThreshold = false;
                //test success
            }
            mHandler.sendMessage(pressure_msg);
            // The pass button follows the latest check: disabled when out of range, enabled when
            // within it.
            if (mEverOutofThreshold) {
                setPassButtonEnable(false);
            } else {
                mHandler.sendEmptyMessage(MSG_WHAT_TEST_SUCCESS);
                setPassButtonEnable(true);
            }
        }
    };

    private Runnable mSetMonitorGignRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag keeps a repeated run from scheduling a second check.
            if(!mMonitoringRunnableStarted){
                mMonitoringRunnableStarted = true;
                // Schedule a Runnable which determines
                // whether the average is over the threshold
                mHandler.postDelayed(mCheckRealTimeWeightOverThresholdRunnable, 3000);//3000为时限，单位毫秒
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops accumulation; the sum and count keep their values.
        mMonitoringRunnableStarted = false;
        mHandler.removeCallbacks(mCheckRealTimeWeightOverThresholdRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a warm-up delay still pending when the activity is destroyed.
        mHandler.removeCallbacks(mSetMonitorGignRunnable);
    }

    public static String getTitle(Context context) {
        return CitApplication.getApp().getString(R.string.fod_pressure_sensor_test_title);
    }

    @Override
    public String getClassName() {
        return CitFodPressureSensorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.fod_pressure_sensor_test_title);
    }

    @Override
    protected String getSummary(Context context) {
        return CitApplication.getApp().getString(R.string.fod_pressure_sensor_test_summary);
    }

    @Override
    protected void initResources() {
        super.initResources();
        mTvRealTimePressureSensorWight = (TextView) findViewById(R.id.real_time_pressure_sensor_wight);
        mTvRealTimePressureSensorTestResult = (TextView) findViewById(R.id.real_time_pressure_sensor_test_result);
        mImgPressureSensorLocation = (ImageView) findViewById(R.id.img_finger_location);
        // Must run after the image view is looked up above.
        setFingerprintIcon2RealLocate();
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_fod_pressure_sensor_view;
    }

    /**
     * Moves the fingerprint icon by the configured left and top offsets, taken as dp and converted
     * to pixels; the icon's layout params must be RelativeLayout params for the cast.
     */
    private void setFingerprintIcon2RealLocate() {
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) mImgPressureSensorLocation.getLayoutParams();
        int marginLeft = CitSetting.get().getFodPressureSensorMarginLeft();
        int marginTop = CitSetting.get().getFodPressureSensorMarginTop();
        Log.i(TAG, "Fod pressure sensor margin left = " + marginLeft + ", margin top:" + marginTop);
        imgLayoutParams.leftMargin = DipPixelUtil.dip2px(this, marginLeft);
        imgLayoutParams.topMargin = DipPixelUtil.dip2px(this, marginTop);
        mImgPressureSensorLocation.setLayoutParams(imgLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Message pressure_msg = mHandler.obtainMessage();
        // Scales pressure by 2048 and truncates: 0.05 gives 102 (within range), 0.03 gives 61
        // (below) and 0.06 gives 122 (above).
        int real_time_weight = (int) (event.getPressure() * 2048);//real time value
        if (real_time_weight < MIN_WEIGHT_THRESHOLD) {
            pressure_msg.what = MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_LESS_THAN_THRESHOLD;
        } else if (real_time_weight > MAX_WEIGHT_THRESHOLD) {
            pressure_msg.what = MSG_WHAT_REAL_TIME_PRESSURE_WEIGHT_BIGGER_THAN_THRESHOLD;
        } else {
            pressure_msg.what = MSG_WHAT_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_KEY_REAL_TIME_FOD_PRESSURE_SENSOR_WEIGHT, real_time_weight);
        pressure_msg.setData(bundle);
        mHandler.sendMessage(pressure_msg);
        // The message is only queued, so the text updates after this returns; the event still goes
        // on to the base class.
        return super.onTouchEvent(event);
    }
}
