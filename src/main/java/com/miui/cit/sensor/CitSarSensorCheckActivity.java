/*
 * Runs a factory check of one or two SAR sensors. A button press runs native calibration on a
 * worker thread, and the outcome returns to the UI thread through mHandler. On success,
 * mStartStatisticDatas turns on counting of CS0 readings in onSensorChanged, and a 60-second
 * timeout runnable is posted. The test passes once each expected sensor has had more than five
 * readings inside the threshold window and more than five below it. Every reading from the two SAR
 * types is appended to a data file, while calibration and analysis outcomes go to a separate
 * result file; mTestEnd makes sure the finish is recorded only once.
 */
package com.miui.cit.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;
import com.miui.cit.utils.FileUtil;
import com.orhanobut.logger.Logger;
import com.xiaomi.sensor.Calibrate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CitSarSensorCheckActivity extends CitSensorCheckBaseActivity {

    private Button mBtnStartCalibrate;
    private TextView mTvShowCurrentSensorData, mTvShowCalibrateResult;

    /**
     * Sensor types handed to the base class for registration; filled by getRegisteredSensors.
     */
    private ArrayList<Integer> mSarSensors = new ArrayList<>();

    private static final String TAG = "CitSarSensorCheckActivity";

    /**
     * Latest formatted reading text per sensor for the on-screen view; it starts as "" so the
     * display works before a sensor reports.
     */
    private String mFirstSarSensorCurrentData;
    private String mSecondSarSensorCurrentData;
    /**
     * Both output files live under the app's external cache directory and are resolved once, when
     * the class loads.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = SAR_ROOT_PATH + "sar_sensor_data.txt";
    private static final String SAR_CALIB_RESULT_PATH = SAR_ROOT_PATH + "sar_sensor_result.txt";

    /**
     * Values carried in arg1 of the calibration-result message.
     */
    private static final int CALIBRATE_RESULT_FAIL = 0;
    private static final int CALIBRATE_RESULT_SUCCESS = 1;
    /**
     * Message codes handled by mHandler; calibration results come from the worker thread and pass
     * or timeout results from the monitor runnable.
     */
    private static final int MSG_WHAT_SAR_CALIBRATE_RESULT = 1000;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;
    /**
     * Used when the stored setting is 0, so the test always expects at least one sensor.
     */
    private static final int DEFAULT_SAR_NUMBERS = 1;
    private static final int NO_SAR_NUMBERS = 0;
    /**
     * Delay in milliseconds before the monitor runnable judges pass or fail.
     */
    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60000;//60S


    /**
     * Sensor type ids used both for event dispatch in onSensorChanged and as the first argument to
     * nativeCalibrate.
     */
    private static final int FIRST_SAR_SENSOR_TYPE = 33171015;
    private static final int SECOND_SAR_SENSOR_TYPE = 33171016;

    /**
     * Count of post-calibration CS0 samples strictly below SAR_SENSOR_DATA_MIN_THRESHOLD.
     */
    private int mFirstSarSensorDataLessThanMinimumThresholdNums;
    private int mSecondSarSensorDataLessThanMinimumThresholdNums;
    /**
     * CS0 strictly between 1000 and 5000 counts as in range, and strictly below 1000 counts as
     * low. Exactly 1000, or 5000 and above, is counted nowhere.
     */
    private static final int SAR_SENSOR_DATA_MAX_THRESHOLD = 5000;
    private static final int SAR_SENSOR_DATA_MIN_THRESHOLD = 1000;
    /**
     * Each counter must exceed 5, meaning it has to reach at least 6, before a sensor's pass flag
     * is set.
     */
    private static final int SAR_SENSOR_DATA_IN_THRESHOLD = 5;
    private int mFirstSarSensorDataInThresholdNums;
    private int mSecondSarSensorDataInThresholdNums;


    /**
     * Either 1 or 2 in practice; it decides whether only the first pass flag or both are required.
     */
    private int mSarSensorNums;

    private boolean mFirstSarSensorTestPass;
    private boolean mSecondSarSensorTestPass;
    /**
     * True only between a successful calibration and the end of the test, so readings before
     * calibration are logged but not counted.
     */
    private boolean mStartStatisticDatas = false;

    private DecimalFormat mDecimalFormat;

    /**
     * Set once the outcome is decided, and also while the screen is stopped; it blocks a second
     * success write.
     */
    private boolean mTestEnd = false;
    /**
     * Snapshot of mTestEnd taken in onStop, so onRestart can tell a finished test from one that
     * was only paused.
     */
    private boolean mTestEndedBeforeStop;
    /**
     * Opened in onCreate and held until onDestroy; it receives every reading line.
     */
    private WriteFileOperate mSarSensorFileWriter;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_WHAT_SAR_CALIBRATE_RESULT:
                    // On failure, counting stays off and no timeout is posted. The calibrate
                    // button, disabled on click, stays disabled.
                    if (msg.arg1 == CALIBRATE_RESULT_FAIL) {
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_fail));
                        mTvShowCalibrateResult.setTextColor(Color.RED);
                    } else {
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_success));
                        mTvShowCalibrateResult.setTextColor(Color.GREEN);
                        // The marker line separates pre- and post-calibration readings in the data
                        // file; counting and the 60 s timeout start together.
                        mSarSensorFileWriter.writeFile("Data after Sar Sensor calibrate" + "\n");
                        mStartStatisticDatas = true;
                        startMonitorSarSensorDataCollect();
                    }
                    break;

                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:
                    // Counting stops, so later events neither change counters nor re-run the
                    // finish logic.
                    mStartStatisticDatas = false;
                    mTvShowCalibrateResult.setText("Sar Sensor测试成功");
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    setPassButtonEnable(true);
                    FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success" + "\n");
                    mTestEnd = true;

                    break;

                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL:
                    mStartStatisticDatas = false;
                    mTvShowCalibrateResult.setText("Sar Sensor测试超时");
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    setPassButtonEnable(false);
                    FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: fail" + "\n");
                    mTestEnd = true;
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener sarCalibrateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.t(TAG).d("sarCalibrate button is clicked");
            // Disabling before starting the thread stops repeated taps from launching overlapping
            // calibration threads.
            mBtnStartCalibrate.setEnabled(false);
            startSarCalibrate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        mBtnStartCalibrate = (Button) findViewById(R.id.btn_calibrate);
        mTvShowCurrentSensorData = (TextView) findViewById(R.id.tv_show_current_sar_sensor_data);
        mTvShowCalibrateResult = (TextView) findViewById(R.id.tv_calibrate_result) ;
        mBtnStartCalibrate.setOnClickListener(sarCalibrateClickListener);
        // A stored value of 0 is treated as unset. For example, a setting of 2 gives
        // mSarSensorNums = 2, while 0 gives 1.
        if (CitSetting.get().getSarSensorNumber() == NO_SAR_NUMBERS) {//Sar sensor number init
            mSarSensorNums = DEFAULT_SAR_NUMBERS;
        } else {
            mSarSensorNums = CitSetting.get().getSarSensorNumber();
        }

        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);
        // All counters and flags are reset so each launch starts a fresh test.
        mFirstSarSensorDataInThresholdNums = 0;
        mSecondSarSensorDataInThresholdNums = 0;
        mFirstSarSensorDataLessThanMinimumThresholdNums = 0;
        mSecondSarSensorDataLessThanMinimumThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mSecondSarSensorTestPass = false;
        mStartStatisticDatas = false;
        mTestEnd = false;
        mDecimalFormat = new DecimalFormat("#.00");
        mFirstSarSensorCurrentData = "";
        mSecondSarSensorCurrentData = "";
        // The writer stays open for the activity's whole life and is closed in onDestroy.
        mSarSensorFileWriter = new WriteFileOperate(SAR_FILE_PATH);
        mSarSensorFileWriter.openFile(true);
        Logger.t(TAG).d("before delete sar test result file ");
        // Removes the previous run's result file before this run writes calibration and analysis
        // lines to it.
        deleteHistoryCalibrateFile();
        Logger.t(TAG).d("finished delete test sar test result file");

        mSarSensorFileWriter.writeFile("Data before Sar Sensor calibrate" + "\n");
        // A fixed zero-valued line in the same CS format as the readings, written before any real
        // data.
        mSarSensorFileWriter.writeFile("CS0:0.0,CS1:0.0,CS2:0.0,CS3:0.0,CS4:0.0,CS5:" + "\n");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the test had finished, then cancels the pending timeout. Setting
        // mTestEnd keeps events arriving while stopped from recording a pass.
        mTestEndedBeforeStop = mTestEnd;
        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
        mTestEnd = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resume the unfinished test when the screen returns, and its timeout once calibrated.
        if (!mTestEndedBeforeStop) {
            // Re-posting gives a full new 60 s window. For example, a stop 40 s into the window
            // still leaves 60 s after the return.
            mTestEnd = false;
            if (mStartStatisticDatas) {
                startMonitorSarSensorDataCollect();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data writer and clears the pass state.
        mSarSensorFileWriter.closeableFile();
        mFirstSarSensorDataInThresholdNums = 0;
        mSecondSarSensorDataInThresholdNums = 0;
        mFirstSarSensorDataLessThanMinimumThresholdNums = 0;
        mSecondSarSensorDataLessThanMinimumThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mSecondSarSensorTestPass = false;
        mStartStatisticDatas = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * delete the history calibrate result file
     */
    private void deleteHistoryCalibrateFile() {
        // File.delete reports failure by returning false, which is ignored here, so a file that
        // cannot be deleted is left in place.
        File historySarCalibrateFile = new File(SAR_CALIB_RESULT_PATH);
        if (historySarCalibrateFile.exists()) {
            try {
                Logger.t(TAG).d("delete sar test result file: " + SAR_CALIB_RESULT_PATH);
                historySarCalibrateFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start calibrate sar sensor
     */
    private void startSarCalibrate() {
        // The native calls run on a new thread, and the result crosses back to the UI thread only
        // through mHandler.
        new Thread(new Runnable() {
            public void run() {
                if (mSarSensorNums == 0) {
                    Logger.t(TAG).e("No Sar Sensor!");
                    return;
                }
                Logger.t(TAG).d("Start Sar sensor calibrate");
                // Calibrates the first sensor; when two sensors are expected, the combined result
                // is true only if both calls succeed.
                boolean calbrateResult = Calibrate.nativeCalibrate(FIRST_SAR_SENSOR_TYPE, 0);
                if (mSarSensorNums == 2) {
                    // the second sensor is calibrated even if the first one failed
                    calbrateResult = Calibrate.nativeCalibrate(SECOND_SAR_SENSOR_TYPE, 0) && calbrateResult;
                }
                // The message comes from the handler's pool and is already targeted at mHandler.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_WHAT_SAR_CALIBRATE_RESULT;
                if (calbrateResult) {
                    msg.arg1 = CALIBRATE_RESULT_SUCCESS;
                    Logger.t(TAG).e("Sar Sensor calibrate success");
                } else {
                    msg.arg1 = CALIBRATE_RESULT_FAIL;
                    Logger.t(TAG).e("Sar Sensor calibrate fail");
                }
                mHandler.sendMessage(msg);
                // Written on the worker thread, so this line may land after the handler has
                // already processed the message.
                FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "calibrate_result:" + calbrateResult + "\n");
            }
        }).start();
    }

    /**
     * Fires 60 s after calibration success unless a pass in onSensorChanged or onStop removed it.
     * If mSarSensorNums is neither 1 nor 2, no what is set and the handler's default branch
     * ignores the message.
     */
    private Runnable mRunnableMonitorSarSensorDataCollect = new Runnable() {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            if (mSarSensorNums == 1) {
                if (mFirstSarSensorTestPass) {
                    msg.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    msg.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            } else if (mSarSensorNums == 2) {
                if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                    msg.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    msg.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            }
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        float firstSarSensorCs0Value=0F;
        float firstSarSensorCs1Value=0F;
        float firstSarSensorCs2Value=0F;
        float firstSarSensorCs3Value=0F;
        float firstSarSensorCs4Value=0F;
        float firstSarSensorCs5Value=0F;
        
        float secondSarSensorCs0Value=0F;
        float secondSarSensorCs1Value=0F;
        float secondSarSensorCs2Value=0F;

        // Events from any registered type arrive here; types other than the two SAR ids fall to
        // default and only refresh the display.
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case FIRST_SAR_SENSOR_TYPE:
                // The first sensor type is read as six channels and the second as three; only CS0
                // feeds the pass statistics.
                firstSarSensorCs0Value = event.values[0];
                firstSarSensorCs1Value = event.values[1];
                firstSarSensorCs2Value = event.values[2];
                firstSarSensorCs3Value = event.values[3];
                firstSarSensorCs4Value = event.values[4];
                firstSarSensorCs5Value = event.values[5];
                if (mStartStatisticDatas) {
                    // For example, CS0 = 3000 raises the in-range count, 800 raises the low count,
                    // and 6000 changes neither.
                    if ((SAR_SENSOR_DATA_MIN_THRESHOLD < firstSarSensorCs0Value) && (SAR_SENSOR_DATA_MAX_THRESHOLD > firstSarSensorCs0Value)) {
                        mFirstSarSensorDataInThresholdNums++;
                    } else if (SAR_SENSOR_DATA_MIN_THRESHOLD > firstSarSensorCs0Value) {
                        mFirstSarSensorDataLessThanMinimumThresholdNums++;
                    }
                    // Both counters must exceed 5, and the readings may come in any order. Once
                    // set, the flag stays true until onDestroy or the next onCreate resets it.
                    if ((mFirstSarSensorDataInThresholdNums > SAR_SENSOR_DATA_IN_THRESHOLD) && (mFirstSarSensorDataLessThanMinimumThresholdNums > SAR_SENSOR_DATA_IN_THRESHOLD)) {
                        mFirstSarSensorTestPass = true;
                    }
                }
                // The on-screen text uses %f, as does the file line built below through
                // floatToString.
                mFirstSarSensorCurrentData = String.format("\nFirst Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f\n CS3: %f\n CS4: %f\n CS5: %f",
                        firstSarSensorCs0Value, firstSarSensorCs1Value, firstSarSensorCs2Value,
                        firstSarSensorCs3Value, firstSarSensorCs4Value, firstSarSensorCs5Value);
                mSarSensorFileWriter.writeFile("First" + "," + "CS0:" + floatToString(firstSarSensorCs0Value) + "," + "CS1:" + floatToString(firstSarSensorCs1Value) + "," + "CS2:" + floatToString(firstSarSensorCs2Value)
                        + "," + "CS3:" + floatToString(firstSarSensorCs3Value)+ "," + "CS4:" + floatToString(firstSarSensorCs4Value)+ ","+ "CS5:" + floatToString(firstSarSensorCs5Value) + "\n");
                Log.d(TAG, mFirstSarSensorCurrentData);
                break;
            case SECOND_SAR_SENSOR_TYPE:
                secondSarSensorCs0Value = event.values[0];
                secondSarSensorCs1Value = event.values[1];
                secondSarSensorCs2Value = event.values[2];
                if (mStartStatisticDatas) {
                    // Same window and counting rule as the first sensor, applied to the second
                    // sensor's CS0.
                    if ((SAR_SENSOR_DATA_MIN_THRESHOLD < secondSarSensorCs0Value) && (SAR_SENSOR_DATA_MAX_THRESHOLD > secondSarSensorCs0Value)) {
                        mSecondSarSensorDataInThresholdNums++;
                    } else if (SAR_SENSOR_DATA_MIN_THRESHOLD > secondSarSensorCs0Value) {
                        mSecondSarSensorDataLessThanMinimumThresholdNums++;
                    }

                    if (mSecondSarSensorDataInThresholdNums > SAR_SENSOR_DATA_IN_THRESHOLD && mSecondSarSensorDataLessThanMinimumThresholdNums > SAR_SENSOR_DATA_IN_THRESHOLD) {
                        mSecondSarSensorTestPass = true;
                    }
                }
                mSecondSarSensorCurrentData = String.format("\nSecond Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f",
                        secondSarSensorCs0Value, secondSarSensorCs1Value, secondSarSensorCs2Value);
                mSarSensorFileWriter.writeFile("Second" + "," + "CS0:" + floatToString(secondSarSensorCs0Value) + "," + "CS1:" + floatToString(secondSarSensorCs1Value) + "," + "CS2:" + floatToString(secondSarSensorCs2Value) + "\n");
                break;
            default:
                break;
        }
        // The finish check runs after every event from either type, so a two-sensor test completes
        // on whichever event sets the last missing flag.
        if (mStartStatisticDatas) {
            if (mSarSensorNums == 1) {          //if only one sar
                if (mFirstSarSensorTestPass) {
                    // The mTestEnd guard makes this block run once. Removing the runnable stops
                    // the timeout from later reporting a fail or a second success.
                    if (!mTestEnd) {
                        mTestEnd = true;
                        setPassButtonEnable(true);
                        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                        Logger.t(TAG).d("sar test success,begin write result file ");
                        FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success" + "\n");
                        Logger.t(TAG).d("sar test success,write result file finished");
                    }
                }
            } else if (mSarSensorNums == 2) {   //if two sar sensors
                if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                    if (!mTestEnd) {
                        mTestEnd = true;
                        setPassButtonEnable(true);
                        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                        Logger.t(TAG).d("sar test success,begin write result file ");
                        FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success" + "\n");
                        Logger.t(TAG).d("sar test success,write result file finished");
                    }
                }
            }
        }

        // Shows both sensors' latest text together; a sensor that never reported shows an empty
        // string.
        mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n" + mSecondSarSensorCurrentData);
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Both types are added whatever the configured count, so events from either sensor can
        // arrive.
        if (mSarSensors != null) {
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
            mSarSensors.add(SECOND_SAR_SENSOR_TYPE);
        }
        return mSarSensors;
    }

    /**
     * start monitor sar sensor data to judge test pass or fail
     */
    private void startMonitorSarSensorDataCollect() {
        // Called after calibration success and again from onRestart; removeCallbacks in onStop and
        // onSensorChanged cancels it.
        mHandler.postDelayed(mRunnableMonitorSarSensorDataCollect, SAR_SENSOR_DATA_COLLECT_TIMEOUT);
    }

    /**
     * get sar sensors number on device
     *
     * @return sar sensor numbers
     */
    private int getSarSensorNums() {
        // Counts the SAR types the sensor manager can resolve, giving 0, 1 or 2.
        int sarSersorNums = NO_SAR_NUMBERS;
        if (null != mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE)) {
            sarSersorNums++;
            Logger.t(TAG).d(" First sar sensor =" + FIRST_SAR_SENSOR_TYPE);
        }
        if (null != mSensorManager.getDefaultSensor(SECOND_SAR_SENSOR_TYPE)) {
            sarSersorNums++;
            Logger.t(TAG).d(" Second sar sensor =" + SECOND_SAR_SENSOR_TYPE);
        }
        return sarSersorNums;
    }

    @Override
    public String getClassName() {
        return CitSarSensorCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.cit_sar_sensor_check_title);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_sar_sensor;
    }

    /**
     * Static, so a caller can get the title without an activity instance.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_sar_sensor_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.cit_sar_sensor_check_summary);
    }

    private String floatToString(float value) {
        // %f uses six decimals and the default locale, so 1234.5f becomes "1234.500000".
        String result = String.format("%f", value);
        return result;
    }
}
