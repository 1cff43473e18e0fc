/*
 * Runs a two-phase SAR sensor check on one or two proximity-type sensors, with an accelerometer
 * used to keep the phone tilted at about 135 degrees. onCreate counts the sensors and starts a
 * 60-second timeout; the button starts a background calibration thread plus an angle-watching
 * thread. When calibration succeeds, the main-thread handler arms a "far" phase in
 * onSensorChanged, which needs 5 consecutive far samples and then 3 consecutive near samples per
 * sensor. The test ends on the first of three events: every sensor passes, the timeout runs, or
 * the angle leaves its range. Flags such as mTestEnd, mExitCheckCurrentAngle and isStartCalibrate
 * are shared between the sensor callback, the handler and both worker threads.
 */
package com.miui.cit.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.FileUtil;
import com.orhanobut.logger.Logger;
import com.xiaomi.sensor.Calibrate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Only one calibration run per screen is possible, because the button is disabled after the first
 * accepted press and nothing in this class enables it again.
 */
public class CitSarSensorTestActivity extends CitSensorCheckBaseActivity {

    private static final String TAG = "CitSarSensorTestActivity";

    /**
     * All files go under the app's external cache directory, which is read once when the class
     * loads.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = SAR_ROOT_PATH + "sar_sensor_data.txt";
    private static final String SAR_CALIB_RESULT_PATH = SAR_ROOT_PATH + "sar_sensor_result.txt";
    /**
     * Message code for the calibration thread's result, which is carried in arg1 as one of the two
     * values below.
     */
    private static final int MSG_WHAT_SAR_CALIBRATE_RESULT = 1000;
    private static final int CALIBRATE_RESULT_FAIL = 0;
    private static final int CALIBRATE_RESULT_SUCCESS = 1;

    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;
    private static final int MSG_WHAT_CURRENT_ANGLE_FAIL = 1003;

    /**
     * A stored match value equal to this means that no expected calibration value is configured,
     * so the config check is skipped.
     */
    private static final int NO_SAR_MATCH_VALUE = 0;

    /**
     * A far phase needs 5 consecutive qualifying samples and a near phase needs 3. Any sample
     * outside the window resets the count to 0.
     */
    private static final int SAR_SENSOR_DATA_F_IN_THRESHOLD = 5;
    private static final int SAR_SENSOR_DATA_N_IN_THRESHOLD = 3;
    /**
     * Time in milliseconds from posting until mRunnableMonitorSarSensorDataCollect decides pass or
     * fail, so 60000 means one minute.
     */
    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60 * 1000;
    /**
     * Far window: |CS0| below 800 and CS1 above 300. Near window: |CS0| strictly between 3000 and
     * 30000.
     */
    private static final int SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD = 800;
    private static final int SAR_SENSOR_F_C1_DATA_MIN_THRESHOLD = 300;
    private static final int SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD = 3000;
    private static final int SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD = 30000;

    private static final int ACCELEROMETER_SENSOR_TYPE = Sensor.TYPE_ACCELEROMETER;
    /**
     * Vendor sensor type ids, used for the SensorManager lookup, for event dispatch and as the
     * first argument to the native calibrate and config calls.
     */
    private static final int FIRST_SAR_SENSOR_TYPE = 33171015;
    private static final int SECOND_SAR_SENSOR_TYPE = 33171016;

    /**
     * Holds 0, 1 or 2, as counted by getSarSensorNums. It chooses how many sensors are calibrated,
     * registered and required to pass.
     */
    private int mSarSensorNums;
    /**
     * Consecutive-sample counters for each sensor and phase. Each one grows only while its phase
     * flag is armed and returns to 0 on a sample outside the window.
     */
    private int mFirstSarSensorFDataInThresholdNums;
    private int mFirstSarSensorNDataInThresholdNums;
    private int mSecondSarSensorFDataInThresholdNums;
    private int mSecondSarSensorNDataInThresholdNums;
    private boolean mFirstSarSensorTestPass;
    private boolean mSecondSarSensorTestPass;
    /**
     * Loop guard for the angle-watching thread: false keeps it polling, true stops it. It is set
     * from the sensor callback, the timeout runnable and the watcher itself.
     */
    private boolean mExitCheckCurrentAngle;
    private int mSarSensorMatchValue;
    private int mSarSensorMixValueForParam1;
    private int mSarSensorMaxValueForParam1;
    /**
     * Phase flags, where F is the far phase and N is the near phase, with suffix 1 or 2 for the
     * sensor. Calibration success sets both F flags, and each F pass moves its sensor into N.
     */
    private boolean mStartStatisticFDatas1;
    private boolean mStartStatisticNDatas1;
    private boolean mStartStatisticFDatas2;
    private boolean mStartStatisticNDatas2;
    /**
     * Set once a pass or fail outcome has been shown. It stops onSensorChanged from repeating the
     * success branch and is also forced true while the activity is stopped.
     */
    private boolean mTestEnd;
    /**
     * Saves mTestEnd at onStop, so onRestart can tell a finished test from one that was only
     * interrupted by leaving the screen.
     */
    private boolean mTestEndedBeforeStop;
    /**
     * Tilt in degrees, 0 to 180, written by the accelerometer callback and read by the watcher
     * thread and the button handler.
     */
    private double mCurrentAngle;
    private DecimalFormat mDecimalFormat;
    private WriteFileOperate mSarSensorFileWriter;
    /**
     * False while samples are buffered in memory, true once the calibration thread has flushed the
     * buffer. After that, samples go straight to the data file.
     */
    private boolean isStartCalibrate = false;
    /**
     * Pre-calibration samples are kept in order here. The list is also the lock that orders the
     * flush against sensor writes.
     */
    private LinkedList<String> beforeSarSensorCalibrateData = new LinkedList<>();
    private String mProductName;

    private ArrayList<Integer> mSarSensors = new ArrayList<>();

    private Button mBtnStartCalibrate;
    private TextView mTvShowCurrentAngle;
    private TextView mTvShowCurrentSensorData;
    private TextView mTvShowCalibrateResult;

    private String mCurrentAnglePrefix;
    private String mFirstSarSensorCurrentData;
    private String mSecondSarSensorCurrentData;
    private boolean mIsCs2OverTwentyThousand = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SAR_CALIBRATE_RESULT:
                    // On a failed calibration the phase flags stay unarmed, so no sample can pass
                    // and the test ends only when the timeout reports failure.
                    if (msg.arg1 == CALIBRATE_RESULT_FAIL) {
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_fail));
                        mTvShowCalibrateResult.setTextColor(Color.RED);
                    } else {
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_success));
                        mTvShowCalibrateResult.setTextColor(Color.GREEN);
                        mSarSensorFileWriter.writeFile("Data after Sar Sensor calibrate\n");

                        // Calibration success is the only place that arms the far phase. The
                        // second flag is set even with one sensor, because only events from a
                        // second sensor would read it.
                        mStartStatisticFDatas1 = true;
                        mStartStatisticFDatas2 = true;
                    }
                    break;

                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:
                    // The three outcome cases clear all phase flags, so later samples are shown
                    // and logged but no longer counted.
                    mStartStatisticFDatas1 = false;
                    mStartStatisticNDatas1 = false;
                    mStartStatisticFDatas2 = false;
                    mStartStatisticNDatas2 = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    // The pass button becomes usable only through a success outcome.
                    setPassButtonEnable(true);
                    Logger.t(TAG).d("sar test success,begin write result file ");
                    FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success\n");
                    Logger.t(TAG).d("sar test success,write result file finished");
                    mTestEnd = true;
                    break;

                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL:
                    mStartStatisticFDatas1 = false;
                    mStartStatisticNDatas1 = false;
                    mStartStatisticFDatas2 = false;
                    mStartStatisticNDatas2 = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_timeout));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    setPassButtonEnable(false);
                    Logger.t(TAG).d("sar test fail,begin write result file ");
                    FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: fail\n");
                    Logger.t(TAG).d("sar test fail,write result file finished");
                    mTestEnd = true;
                    break;

                // Sent by the watcher thread when the tilt leaves 130 to 140 degrees during
                // collection. The result file gets the same fail line as a timeout.
                case MSG_WHAT_CURRENT_ANGLE_FAIL:
                    mStartStatisticFDatas1 = false;
                    mStartStatisticNDatas1 = false;
                    mStartStatisticFDatas2 = false;
                    mStartStatisticNDatas2 = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_err_angle));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    setPassButtonEnable(false);
                    Logger.t(TAG).d("sar test fail,begin write result file ");
                    FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: fail\n");
                    Logger.t(TAG).d("sar test fail,write result file finished");
                    mTestEnd = true;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The tilt is checked once at press time; after that the watcher thread keeps checking it
     * until it is told to stop.
     */
    private View.OnClickListener sarCalibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.t(TAG).d("sarCalibrate button is clicked");
            if (!isCanCalibrate()) {
                Toast.makeText(CitSarSensorTestActivity.this, getString(R.string.tips_not_placed_right_angle), Toast.LENGTH_LONG).show();
                Log.d(TAG, getString(R.string.tips_not_placed_right_angle));
                return;
            }
            // Disabling the button before starting the thread keeps a second press from starting
            // another calibration thread while one is running.
            mBtnStartCalibrate.setEnabled(false);
            startSarCalibrate();
            // The flag must be cleared before the watcher starts; left true, the watcher's loop
            // would exit before its first check.
            mExitCheckCurrentAngle = false;
            startCheckCurrentAngle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPassButtonEnable(false);

        mCurrentAnglePrefix = getString(R.string.current_angle);
        mBtnStartCalibrate = (Button) findViewById(R.id.btn_calibrate);
        mTvShowCurrentAngle = (TextView) findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentSensorData = (TextView) findViewById(R.id.tv_show_current_sar_sensor_data);
        mTvShowCalibrateResult = (TextView) findViewById(R.id.tv_calibrate_result);
        mBtnStartCalibrate.setOnClickListener(sarCalibrateClickListener);

        // The lowercased product name chooses the nine-channel handling and display for the first
        // sensor when it contains either of the two listed substrings.
        Compate compate = CompateMgr.getCompate("compate_type");
        mProductName = compate.getProductName().toLowerCase();

        // The count comes from the base class's SensorManager. The calibration thread,
        // getRegisteredSensors, the timeout runnable and the final check in onSensorChanged all
        // depend on it.
        mSarSensorNums = getSarSensorNums();
        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);
        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorNDataInThresholdNums = 0;
        mSecondSarSensorFDataInThresholdNums = 0;
        mSecondSarSensorNDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mSecondSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartStatisticFDatas1 = false;
        mStartStatisticNDatas1 = false;
        mStartStatisticFDatas2 = false;
        mStartStatisticNDatas2 = false;
        mTestEnd = false;

        // Formats the tilt with two decimals, for example 135.0 becomes "135.00" and 0.5 becomes
        // ".50".
        mDecimalFormat = new DecimalFormat("#.00");
        mFirstSarSensorCurrentData = "";
        mSecondSarSensorCurrentData = "";

        // The writer is created here but is opened only by the calibration thread, just before the
        // buffered samples are flushed.
        mSarSensorFileWriter = new WriteFileOperate(SAR_FILE_PATH);
        // These two header lines lead the buffer, so they are written ahead of every buffered
        // sample at flush time.
        beforeSarSensorCalibrateData.add("Data before Sar Sensor calibrate\n");
        beforeSarSensorCalibrateData.add("CS0:0.0,CS1:0.0,CS2:0.0,CS3:0.0,CS4:0.0,CS5:\n");

        if(Build.PRODUCT.toLowerCase().contains("perseus") || Build.DEVICE.toLowerCase().contains("perseus")) {
            mIsCs2OverTwentyThousand = false;
        } else {
            mIsCs2OverTwentyThousand = true;
        }

        // The timeout counts from screen creation, not from the button press, so slow placement of
        // the phone shortens the collection window.
        startMonitorSarSensorDataCollect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is saved before mTestEnd is forced to true below, or an unfinished test would
        // look finished on restart.
        mTestEndedBeforeStop = mTestEnd;
        // Removing the pending timeout and marking the test ended keep a stopped screen from
        // reporting a result.
        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
        mTestEnd = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resume the unfinished test and its timeout when the screen returns.
        if (!mTestEndedBeforeStop) {
            mTestEnd = false;
            // The timeout is posted again for a full 60 seconds, not for the time that was left.
            startMonitorSarSensorDataCollect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the data file writer that the calibration thread opened.
        mSarSensorFileWriter.closeableFile();
        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mSecondSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartStatisticFDatas1 = false;
        mStartStatisticNDatas1 = false;
        mStartStatisticFDatas2 = false;
        mStartStatisticNDatas2 = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Removes any earlier result file, so the result lines written by this run are not mixed with
     * an older run's lines.
     */
    private void deleteHistoryCalibrateFile(final String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            try {
                file.delete();
                Logger.t(TAG).d("delete sar test result file: " + SAR_CALIB_RESULT_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startSarCalibrate() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // With no SAR sensor the thread ends here without a message. The timeout runnable
                // later sends a message whose what stays 0, and the handler's default case ignores
                // it.
                if (mSarSensorNums == 0) {
                    Logger.t(TAG).e("No Sar Sensor!");
                    return;
                }
                Logger.t(TAG).d("Start Sar sensor calibrate");
                // Each native calibrate call takes a sensor type and 0. With two sensors, both
                // results must be true.
                boolean calbrateResult = Calibrate.nativeCalibrate(FIRST_SAR_SENSOR_TYPE, 0);
                if (mSarSensorNums == 2) {
                    boolean secondCalResult = Calibrate.nativeCalibrate(SECOND_SAR_SENSOR_TYPE,
                            0);
                    calbrateResult = calbrateResult && secondCalResult;
                }

                double getConfigResult = 0;
                boolean getCalibrateConfigResult;
                String strCalibrateResultForParam1 = "";
                String strCalibrateResultForParam2 = "";

                Compate compate = CompateMgr.getCompate("compate_type");
                String product = compate.getProductName().toLowerCase();
                Log.d(TAG,"product name = " + product);
                // Only these three product names check the calibration config values. All other
                // products accept the native calibrate result alone.
                if (product.equals("perseus")
                        || product.equals("grus")
                        || product.equals("cepheus")) {
                    getCalibrateConfigResult = false;
                    // Config index 0 is compared with the stored match value, index 1 with the
                    // stored min/max range, and index 2 is only logged and written to the file.
                    getConfigResult = Calibrate.nativeGetconfig(FIRST_SAR_SENSOR_TYPE, 0);
                    double getConfigResultForParam1 = Calibrate.nativeGetconfig(FIRST_SAR_SENSOR_TYPE, 1);
                    strCalibrateResultForParam1 = String.valueOf(Calibrate.nativeGetconfig(FIRST_SAR_SENSOR_TYPE, 1));
                    strCalibrateResultForParam2 = String.valueOf(Calibrate.nativeGetconfig(FIRST_SAR_SENSOR_TYPE, 2));

                    // A stored match value of 0 skips the check and accepts the config.
                    if (CitSetting.get().getSarSensorMatchValue()==NO_SAR_MATCH_VALUE) {
                        Log.d(TAG,"sar_sensor_match_value 没有配置，不需要检查校准值");
                        getCalibrateConfigResult = true;
                    }else {
                        mSarSensorMatchValue = CitSetting.get().getSarSensorMatchValue();
                        mSarSensorMixValueForParam1 = CitSetting.get().getSarSensorMixValueForParam1();
                        mSarSensorMaxValueForParam1 = CitSetting.get().getSarSensorMaxValueForParam1();
                        Log.d(TAG,"sar_sensor_match_value 配置校准值: " + mSarSensorMatchValue
                                + " mix: " + mSarSensorMixValueForParam1 + " max: " +  mSarSensorMaxValueForParam1);
                        Log.d(TAG,"getConfigResult: " + getConfigResult
                                + " getConfigResultForParam1: " + getConfigResultForParam1);
                        // Values are truncated to int before comparing. For example, with match
                        // 6000, min 100 and max 200, a config of 6000.9 and 150.4 becomes 6000 and
                        // 150, which passes; 5999.9 becomes 5999 and fails.
                        if (((int) getConfigResult == mSarSensorMatchValue)
                                && (mSarSensorMixValueForParam1 <= (int) getConfigResultForParam1)
                                && ((int) getConfigResultForParam1 <= mSarSensorMaxValueForParam1)) {
                            getCalibrateConfigResult = true;
                        }
                    }

                    // For the first listed product this fixed config value is accepted even when
                    // the stored check failed.
                    if ((product.equals("perseus") && ((int) getConfigResult == 6482))) {
                        getCalibrateConfigResult = true;
                    }
                    Log.d(TAG,"nativeGetconfig result = "
                            + String.valueOf(getConfigResult) + ", " + strCalibrateResultForParam1
                            + ", " + strCalibrateResultForParam2);
                } else {
                    getCalibrateConfigResult = true;
                }

                // The result message is built now but sent only after the buffer flush, so the
                // "after calibrate" header is written after the buffered data.
                Message message = mHandler.obtainMessage();
                message.what = MSG_WHAT_SAR_CALIBRATE_RESULT;
                if (calbrateResult && getCalibrateConfigResult) {
                    message.arg1 = CALIBRATE_RESULT_SUCCESS;
                    Logger.t(TAG).e("Sar Sensor calibrate success");
                } else {
                    message.arg1 = CALIBRATE_RESULT_FAIL;
                    Logger.t(TAG).e("Sar Sensor calibrate fail");
                }

                synchronized (beforeSarSensorCalibrateData) {
                mSarSensorFileWriter.openFile(true);
                deleteHistoryCalibrateFile(SAR_CALIB_RESULT_PATH);
                isStartCalibrate = true;
                for (String sarData : beforeSarSensorCalibrateData) {
                    mSarSensorFileWriter.writeFile(sarData);
                    Logger.t(TAG).d("Sar data: " + sarData);
                }
                mSarSensorFileWriter.writeFile("Sar sensor calibrate config:" + getConfigResult + ", " + strCalibrateResultForParam1
                        + ", " + strCalibrateResultForParam2 + "\n");
                // isStartCalibrate is set and the buffer is iterated on this worker thread while
                // holding the buffer lock, which onSensorChanged also takes, so no sample can land
                // in the buffer during the flush.
                beforeSarSensorCalibrateData.clear();
                }

                // Both the handler's UI update and the file line use the same combined result:
                // native calibrate and config check together.
                mHandler.sendMessage(message);
                boolean calAndGetConfigResult = calbrateResult && getCalibrateConfigResult;
                FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "calibrate_result:" + calAndGetConfigResult + "\n");

            }
        }).start();
    }

    private void startCheckCurrentAngle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms until a pass, the timeout or an angle failure sets the exit
                // flag.
                while (!mExitCheckCurrentAngle) {
                    if (!isCanCalibrate()) {
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_WHAT_CURRENT_ANGLE_FAIL;
                        mHandler.sendMessage(message);
                        Logger.t(TAG).e("err:采集数据过程中手机摆放角度异常");
                        // The thread stops itself after one failure message, so a failure is
                        // reported only once.
                        mExitCheckCurrentAngle = true;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Thread is Interrupted, exception = " + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Accepts a tilt from 130 to 140 degrees inclusive. For example, 134.7 passes and 141.2 fails.
     * A NaN angle fails, because every comparison with NaN is false.
     */
    private boolean isCanCalibrate() {
        int angle = 135;
        int minAngle = angle - 5;
        int maxAngle = angle + 5;
        if (minAngle <= mCurrentAngle && mCurrentAngle <= maxAngle) {
            return true;
        }
        return false;
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case ACCELEROMETER_SENSOR_TYPE: {
                float ax = event.values[0];
                float ay = event.values[1];
                float az = event.values[2];
                // The angle is between the device y axis and the measured acceleration vector,
                // from acos(ay / |a|). For example, ay = -0.7071 * |a| gives 135 degrees. Clamping
                // keeps float rounding from pushing the ratio just past ±1, where acos would
                // return NaN.
                double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
                double cosAngle = (ay / magnitude);
                if (cosAngle > 1.0) {
                    cosAngle = 1.0;
                } else if (cosAngle < -1.0) {
                    cosAngle = -1.0;
                }
                mCurrentAngle = ((180 * Math.acos(cosAngle)) / Math.PI);
                mTvShowCurrentAngle.setText(mCurrentAnglePrefix + mDecimalFormat.format(mCurrentAngle));
                break;
            }

            case FIRST_SAR_SENSOR_TYPE: {
                // Nine channel values are read for every product, so the event must carry at least
                // nine values.
                float firstCS0 = event.values[0];
                float firstCS1 = event.values[1];
                float firstCS2 = event.values[2];
                float firstCS3 = event.values[3];
                float firstCS4 = event.values[4];
                float firstCS5 = event.values[5];
                float firstCS6 = event.values[6];
                float firstCS7 = event.values[7];
                float firstCS8 = event.values[8];

                // Far phase: each sample inside the far window adds one, and any sample outside
                // resets to 0. For example, CS0 values of 120, 90, 950 reset the count at 950, and
                // five in-window samples in a row then complete the phase.
                if (mStartStatisticFDatas1) {
                    //Fail:首先判别CS0,CS1是否满足未靠近手机阈值
                    if ((Math.abs(firstCS0) < SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD) && (firstCS1 > SAR_SENSOR_F_C1_DATA_MIN_THRESHOLD)) {
                        // For the two listed product substrings, CS3 and CS6 must also be under
                        // 800. If only they fail, the count is neither increased nor reset.
                        if(mProductName.contains("cmi") || mProductName.contains("umi")) {
                            if((Math.abs(firstCS3) < SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD) && (Math.abs(firstCS6) < SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD)){
                                mFirstSarSensorFDataInThresholdNums++;
                            }
                        } else {
                            mFirstSarSensorFDataInThresholdNums++;
                        }
                    } else {
                        mFirstSarSensorFDataInThresholdNums = 0;
                        Logger.t(TAG).d("远离手机时未满足连续采集5次");
                    }
                    Logger.t(TAG).d("mFirstSarSensorFDataInThresholdNums: " + mFirstSarSensorFDataInThresholdNums);
                    // After five far samples, counting switches to the near phase, which starts
                    // with the N counter at whatever value it already has.
                    if (mFirstSarSensorFDataInThresholdNums >= SAR_SENSOR_DATA_F_IN_THRESHOLD) {
                        Logger.t(TAG).d("mStartStatisticFDatas1采集通过，控制挡板靠近手机");
                        mStartStatisticFDatas1 = false;
                        mStartStatisticNDatas1 = true;
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_next_step));
                    }
                }

                if (mStartStatisticNDatas1) {
                    // Near phase: |CS0| must be strictly between 3000 and 30000. For example, 3000
                    // itself or 31000 resets the count, and 4500 counts.
                    if ((SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD < Math.abs(firstCS0)) && (Math.abs(firstCS0) < SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD)) {

                        // For the listed products, CS3 and CS6 must also fall in the near window.
                        // If only they fail, the count holds.
                        if(mProductName.contains("cmi") || mProductName.contains("umi")) {
                            if(SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD < Math.abs(firstCS3) && Math.abs(firstCS3) < SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD
                                    && SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD < Math.abs(firstCS6) && Math.abs(firstCS6) < SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD){
                                mFirstSarSensorNDataInThresholdNums++;
                            }
                        } else {
                            mFirstSarSensorNDataInThresholdNums++;
                        }
                    } else {
                        mFirstSarSensorNDataInThresholdNums = 0;
                        Logger.t(TAG).d("靠近手机时未满足连续采集3次");
                    }
                    Logger.t(TAG).d("mFirstSarSensorNDataInThresholdNums: " + mFirstSarSensorNDataInThresholdNums);
                    if (mFirstSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                        Logger.t(TAG).d("mStartStatisticNDatas1采集通过,采集通过");
                        mStartStatisticNDatas1 = false;
                        mFirstSarSensorTestPass = true;

                        // On devices whose name contains the listed substring, the second sensor
                        // is counted as passed once the first passes.
                        if (Build.DEVICE.toLowerCase().contains("polaris")){
                            mSecondSarSensorTestPass = true;
                        }

                        // Both branches stop the angle watcher once the first sensor passes,
                        // whatever the second sensor's state.
                        if (mSarSensorNums == 2 && mFirstSarSensorTestPass
                                && mSecondSarSensorTestPass) {
                            mExitCheckCurrentAngle = true;
                        } else if (mFirstSarSensorTestPass) {
                            mExitCheckCurrentAngle = true;
                        }
                    }
                }

                // Builds the on-screen text: six channels by default, nine for the listed product
                // substrings.
                StringBuilder builder = new StringBuilder();
                builder.append("\nFirst Sar Sensor:");
                if(!mProductName.contains("cmi") && !mProductName.contains("umi")) {
                    builder.append("\nCS0: " + firstCS0);
                    builder.append("\nCS1: " + firstCS1);
                    builder.append("\nCS2: " + firstCS2);
                    builder.append("\nCS3: " + firstCS3);
                    builder.append("\nCS4: " + firstCS4);
                    builder.append("\nCS5: " + firstCS5);
                } else {
                    builder.append("\nCS0: " + firstCS0);
                    builder.append("\nCS1: " + firstCS1);
                    builder.append("\nCS2: " + firstCS2);
                    builder.append("\nCS3: " + firstCS3);
                    builder.append("\nCS4: " + firstCS4);
                    builder.append("\nCS5: " + firstCS5);
                    builder.append("\nCS6: " + firstCS6);
                    builder.append("\nCS7: " + firstCS7);
                    builder.append("\nCS8: " + firstCS8);
                }

                mFirstSarSensorCurrentData = builder.toString();
                // The lock makes each sample either join the buffer before the flush or be written
                // to the file after it, so none is lost or written twice.
                synchronized (beforeSarSensorCalibrateData) {
                if (isStartCalibrate) {
                    // Only CS0 to CS5 go to the file, even when nine channels are shown.
                    mSarSensorFileWriter.writeFile("First,CS0:" + floatToString(firstCS0) + ",CS1:"
                            + floatToString(firstCS1) + ",CS2:" + floatToString(firstCS2) + ",CS3:"
                            + floatToString(firstCS3)+ ",CS4:" + floatToString(firstCS4) + ",CS5:"
                            + floatToString(firstCS5) + "\n");
                } else {
                    beforeSarSensorCalibrateData.add("First,CS0:" + floatToString(firstCS0) + ",CS1:"
                            + floatToString(firstCS1) + ",CS2:" + floatToString(firstCS2) + ",CS3:"
                            + floatToString(firstCS3)+ ",CS4:" + floatToString(firstCS4) + ",CS5:"
                            + floatToString(firstCS5) + "\n");
                }
                }
                Log.d(TAG, mFirstSarSensorCurrentData);
                break;
            }

            case SECOND_SAR_SENSOR_TYPE: {
                float secondCS0 = event.values[0];
                float secondCS1 = event.values[1];
                float secondCS2 = event.values[2];
                // The second sensor follows the same far-then-near rules, checking CS0 and CS1
                // only.
                if (mStartStatisticFDatas2) {
                    //Fail:首先判别CS0,CS1是否满足未靠近手机阈值

                    if ((Math.abs(secondCS0) < SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD) && (secondCS1 > SAR_SENSOR_F_C1_DATA_MIN_THRESHOLD)) {
                        mSecondSarSensorFDataInThresholdNums++;
                    } else {
                        mSecondSarSensorFDataInThresholdNums = 0;
                        Logger.t(TAG).d("远离手机时未满足连续采集5次");
                    }
                    Logger.t(TAG).d("mSecondSarSensorFDataInThresholdNums: " + mSecondSarSensorFDataInThresholdNums);
                    if (mSecondSarSensorFDataInThresholdNums >= SAR_SENSOR_DATA_F_IN_THRESHOLD) {
                        Logger.t(TAG).d("mStartStatisticFDatas2采集通过，控制挡板靠近手机");
                        mStartStatisticFDatas2 = false;
                        mStartStatisticNDatas2 = true;
                        mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_next_step));
                    }
                }

                if (mStartStatisticNDatas2) {
                    if ((SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD < Math.abs(secondCS0)) && (Math.abs(secondCS0) < SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD)) {
                        mSecondSarSensorNDataInThresholdNums++;
                    } else {
                        mSecondSarSensorNDataInThresholdNums = 0;
                        Logger.t(TAG).d("靠近手机时未满足连续采集3次");
                    }
                    Logger.t(TAG).d("mSecondSarSensorNDataInThresholdNums: " + mSecondSarSensorNDataInThresholdNums);
                    if (mSecondSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                        Logger.t(TAG).d("mStartStatisticNDatas2采集通过,采集通过");
                        mStartStatisticNDatas2 = false;
                        mSecondSarSensorTestPass = true;
                        // The angle watcher is stopped only when the first sensor has also passed.
                        if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                            mExitCheckCurrentAngle = true;
                        }
                    }
                }

                // "%f" prints six decimals using the default locale, so the decimal separator can
                // differ between locales.
                mSecondSarSensorCurrentData = String.format("\nSecond Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f",
                        secondCS0, secondCS1, secondCS2);
                synchronized (beforeSarSensorCalibrateData) {
                if (isStartCalibrate) {
                    mSarSensorFileWriter.writeFile("Second,CS0:" + floatToString(secondCS0) + ",CS1:" +
                            floatToString(secondCS1) + ",CS2:" + floatToString(secondCS2) + "\n");
                } else {
                    beforeSarSensorCalibrateData.add("Second,CS0:" + floatToString(secondCS0) + ",CS1:" +
                            floatToString(secondCS1) + ",CS2:" + floatToString(secondCS2) + "\n");
                }
                }
                Log.d(TAG, mSecondSarSensorCurrentData);
                break;
            }

            default: {
                break;
            }
        }
        Log.d(TAG, "mSarSensorNums: " + mSarSensorNums + " mFirstSarSensorTestPass: " +
                mFirstSarSensorTestPass + " mTestEnd: " + mTestEnd);
        // Success is decided here on each event, for any sensor type. mTestEnd makes this branch
        // run only once.
        if (mSarSensorNums == 1) {
            if (mFirstSarSensorTestPass && !mTestEnd) {
                mTestEnd = true;
                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                mTvShowCalibrateResult.setTextColor(Color.GREEN);
                setPassButtonEnable(true);
                // Cancelling the timeout keeps mRunnableMonitorSarSensorDataCollect from sending a
                // second outcome after this success.
                mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                Logger.t(TAG).d("sar test success,begin write result file ");
                FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success\n");
                Logger.t(TAG).d("sar test success,write result file finished");
                // In a run-in test flow, a success ends the activity through pass() automatically.
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }
        } else if (mSarSensorNums == 2) {

            // The same device-name override is repeated here, so a two-sensor device with that
            // name finishes on the first sensor's pass.
            if (Build.DEVICE.toLowerCase().contains("polaris")){
                mSecondSarSensorTestPass = true;
            }

            if (mFirstSarSensorTestPass && mSecondSarSensorTestPass && !mTestEnd) {
                mTestEnd = true;
                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                mTvShowCalibrateResult.setTextColor(Color.GREEN);
                setPassButtonEnable(true);
                mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                Logger.t(TAG).d("sar test success,begin write result file ");
                FileUtil.writeFile(SAR_CALIB_RESULT_PATH, "sar data analyze result: success\n");
                Logger.t(TAG).d("sar test success,write result file finished");
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }
        }

        // Both sensors' latest text is shown together. The second part stays empty until a
        // second-sensor event arrives.
        mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n" +
                mSecondSarSensorCurrentData);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Lists the first SAR type, the second only if mSarSensorNums is already 2 when this runs, and
     * the accelerometer. Each call appends to the same list.
     */
    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSarSensors != null) {
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
            if (mSarSensorNums == 2) {
                mSarSensors.add(SECOND_SAR_SENSOR_TYPE);
            }
            mSarSensors.add(ACCELEROMETER_SENSOR_TYPE);
        }
        return mSarSensors;
    }

    private Runnable mRunnableMonitorSarSensorDataCollect = new Runnable() {

        @Override
        public void run() {

            // Runs on the main thread when the timeout expires and turns the current pass flags
            // into a success or fail message.
            Message message = mHandler.obtainMessage();
            if (mSarSensorNums == 1) {
                if (mFirstSarSensorTestPass) {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            } else if (mSarSensorNums == 2) {

                if (Build.DEVICE.toLowerCase().contains("polaris")){
                    mSecondSarSensorTestPass = true;
                }

                if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            }

            mHandler.sendMessage(message);
            // Stops the angle watcher, so an angle failure cannot follow the timeout outcome.
            mExitCheckCurrentAngle = true;
        }
    };

    private void startMonitorSarSensorDataCollect() {
        // Posting again without removing first could queue two timeouts; onStop removes the
        // pending one before onRestart posts it again.
        mHandler.postDelayed(mRunnableMonitorSarSensorDataCollect, SAR_SENSOR_DATA_COLLECT_TIMEOUT);
    }

    /**
     * Counts 0 to 2 by checking each vendor type separately, so a second sensor is counted even
     * when the first is absent.
     */
    private int getSarSensorNums() {
        int sensorNums = 0;
        if (mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE) != null) {
            Logger.t(TAG).d(" First sar sensor =" + FIRST_SAR_SENSOR_TYPE);
            sensorNums++;
        }

        if (mSensorManager.getDefaultSensor(SECOND_SAR_SENSOR_TYPE) != null) {
            Logger.t(TAG).d(" Second sar sensor =" + SECOND_SAR_SENSOR_TYPE);
            sensorNums++;
        }
        return sensorNums;
    }

    @Override
    public String getClassName() {
        return CitSarSensorTestActivity.class.getName();
    }

    @Override
    public String description() {
        return this.getString(R.string.sar_sensor_test_description);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_sar_sensor_test;
    }

    /**
     * Static so the title can be read with any Context before the activity exists.
     */
    public static String getTitle(Context context) {
        return context.getString(R.string.sar_sensor_test_description);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.sar_sensor_test_summary);
    }

    /**
     * Six decimals in the default locale, for example 812.5 gives "812.500000".
     */
    private String floatToString(float number) {
        return String.format("%f", number);
    }
}
