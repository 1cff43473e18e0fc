/*
 * Checks the standard gyroscope with optional timing limits read from the
 * home_sensor_gyroscope_test config. The limits arrive as strings in the @Value fields, default
 * "-1", and onCreate parses them. When all three are set, onSensorChanged timestamps each reading
 * and counts gaps longer than the threshold, and reaching the limit fails the test. A watchdog
 * runnable on mWorkHandler fails the test if readings stop altogether. autoTestFinish turns
 * mAutoTestResult into result 1 or -1 with itemName TEST_GYRO.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.Value;
import com.miui.cit.manager.Configuration;
import com.miui.cit.utils.CitUtils;

import java.util.ArrayList;

@Configuration(value = "home_sensor_gyroscope_test")
public class CitGyroscopeSensorCheckActivity extends CitSensorCheckBaseActivity {
    static final String TAG = CitGyroscopeSensorCheckActivity.class.getSimpleName();

	@Value(key="timeout_threshold_config", def="-1")
	private String mTimeOutThresholdConfig;

	@Value(key="acquisition_frequnency_config", def="-1")
	private String mAcquisitionFrequnencyConfig;

    @Value(key="times_of_timeout_config", def="-1")
	private String mTimesOfTimeoutConfig;
	/**
	 * Parsed in onCreate. -1 means unset and turns the interval checks off.
	 */
	private int TimeOutThresholdVal;
    private int AcquisitionFrequnencyVal;
	private int TimesOfTimeOutVal;
    private ArrayList mSensors = new ArrayList();

    boolean mAutoTestMode = false;
    boolean mAutoTestResult = true;
	boolean mTestResult = true;
	/**
	 * Wall-clock time of the last checked reading. 0 means no reading yet, and the first reading
	 * then starts the watchdog.
	 */
	private long lastGetTime = 0L;
	volatile int mTimesOut = 0;
    private static final float TEMP_XYZ = 0.0001f;

    /**
     * Set by the watchdog after its first quiet period and never cleared. Once it is true,
     * onSensorChanged stops updating lastGetTime.
     */
    volatile boolean shouldStop;

    /**
     * Compares the gap since the previous reading with the threshold and updates lastGetTime
     * either way. With a 200 ms threshold and readings at 1000, 1250 and 1400, the second reading
     * gives a gap of 250 and returns false, and the third gives 150 and returns true.
     */
    private boolean checkIntervals(long currentSensorTime){
		long intervals = currentSensorTime - lastGetTime;
		if(intervals > TimeOutThresholdVal){
			CitUtils.logE(TAG, "!timeout "+",intervals: "+intervals+",bigger than TimeOutThresholdVal: "+TimeOutThresholdVal );
			lastGetTime = currentSensorTime;
			return false;
		}else{
			lastGetTime = currentSensorTime;
			return true;
		}
    }
    /**
     * If the gap since the last reading reaches the threshold, the first run sets shouldStop and
     * checks again 500 ms later. Because readings no longer update lastGetTime after that, the
     * second run always finds the gap still open, clears both results and calls autoTestFinish.
     * Otherwise it reschedules itself one threshold later. removeCallbacks before each post keeps
     * at most one pending copy.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(System.currentTimeMillis() - lastGetTime >= TimeOutThresholdVal){
                if(shouldStop) {
                    CitUtils.logV(TAG,"runnable startTimer shouldStop timeout");
                    mTestResult = false;
                    mAutoTestResult = false;
                    autoTestFinish();
                }
                else {
                    shouldStop = true;
                    mWorkHandler.removeCallbacks(runnable);
                    mWorkHandler.postDelayed(runnable, 500);
                    CitUtils.logV(TAG,"runnable startTimer shouldStop next timeout");
                }
            } else {
                mWorkHandler.removeCallbacks(runnable);
                mWorkHandler.postDelayed(runnable, TimeOutThresholdVal);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
		// Integer.valueOf throws NumberFormatException on any string that is not a whole number.
		// Pass stays disabled when all three values are set.
		TimeOutThresholdVal	= Integer.valueOf(mTimeOutThresholdConfig);
		AcquisitionFrequnencyVal = Integer.valueOf(mTimeOutThresholdConfig);
		TimesOfTimeOutVal	= Integer.valueOf(mTimesOfTimeoutConfig);
		if (TimeOutThresholdVal != -1 && AcquisitionFrequnencyVal != -1 &&
				TimesOfTimeOutVal != -1){
		    CitUtils.logV(TAG, "TimeOutThresholdVal:"+TimeOutThresholdVal+",TimesOfTimeOutVal: "
		    		+TimesOfTimeOutVal +",AcquisitionFrequnencyVal:"+AcquisitionFrequnencyVal);
		    setPassButtonEnable(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitUtils.logV(TAG,"onAccuracyChanged");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        mTestPanelTextView.setText(String.format("Gyroscope:%nX: %f%nY: %f%nZ: %f", x, y, z));
        // interval checking runs only when all three limits are configured
        if (TimeOutThresholdVal != -1 && AcquisitionFrequnencyVal != -1 &&
        		TimesOfTimeOutVal != -1) {
            // After the watchdog sets shouldStop, the panel still shows values, but the checks and
            // the auto-test message are skipped.
            if (shouldStop) return;

		    long currentTimeMillis = System.currentTimeMillis();

            // The first reading starts the watchdog after 1 s and seeds lastGetTime, so the check
            // below sees a gap of 0 and passes.
            if(lastGetTime == 0L){
               mWorkHandler.postDelayed(runnable, 1000L);
               lastGetTime = currentTimeMillis;
            }

		    boolean checkRes = checkIntervals(currentTimeMillis);
		    CitUtils.logV(TAG, "** checkRes: "+checkRes+", onSensorChanged Time: "+currentTimeMillis);
		    if(!checkRes){
			    ++mTimesOut;
			    CitUtils.logV(TAG, "** mTimesOut: "+mTimesOut);
			    // With a limit of 3, the third late reading fails the test. mTimesOut is never
			    // reset, so late readings need not be consecutive.
			    if (mTimesOut >= TimesOfTimeOutVal){
			        CitUtils.logV(TAG, "** mTimesOut has beyond TimesOfTimeOutVal,test faill **");
				    if(mAutoTestMode) mAutoTestResult = false;
			        mTestResult = false;
			    }
		    }
        }

        if(mAutoTestMode){
            // Each reading queues another 1003 message after 3 s.
            mHandler.sendEmptyMessageDelayed(1003,3000);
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
        return CitGyroscopeSensorCheckActivity.class.getName();
    }
    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.sensor_gyroscope_second_screen_test_info);

    }
    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sensor_gyroscope_check);
    }

    public String getItemTitle(){
        return CitApplication.getApp().getString(R.string.sensor_gyroscope_check);
    }
    @Override
    public ArrayList getRegisteredSensors() {
    	if(mSensors != null){
          if (TimeOutThresholdVal != -1 && AcquisitionFrequnencyVal != -1 ){
			  // When both values are set, the base field mSensorFrequency takes the threshold
			  // value.
			  mSensorFrequency = TimeOutThresholdVal;
		    }
          mSensors.add(Sensor.TYPE_GYROSCOPE);
    	}
        return mSensors;
    }
}
