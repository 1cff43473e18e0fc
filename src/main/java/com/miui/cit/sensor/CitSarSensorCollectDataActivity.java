/*
 * Runs a SAR sensor check: the accelerometer tracks the phone's tilt, and after the start button
 * is pressed with the phone at 135 ± 5 degrees, each SAR sensor must give a run of in-range far
 * readings on channel C0 and/or C3, then a run of in-range near readings 3000 ms later. While
 * collection is on, every SAR event is also written to a text file in the app's external cache.
 * Sensor callbacks, a background angle-watch thread and a 60-second timeout runnable share plain
 * boolean flags and counters, and the Handler turns their messages into a pass, timeout or
 * wrong-angle result. Channel counts, thresholds, the sensor count and the fake-calibrate button
 * come from the home menu config, which onCreate reads before it counts the sensors.
 */
package com.miui.cit.sensor;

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
import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.sensor.WriteFileOperate;
import com.orhanobut.logger.Logger;
import com.xiaomi.sensor.Calibrate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SAR sensor collect data test
 * Collects SAR sensor data while the phone rests at a fixed angle and writes it to a file.
 */
@Deprecated
public class CitSarSensorCollectDataActivity extends CitSensorCheckBaseActivity {
    static private final String TAG = CitSarSensorCollectDataActivity.class.getSimpleName();
    /**
     * Same value as the Android accelerometer type, so it matches the accelerometer events in
     * onSensorChanged.
     */
    private static final int ACCELEROMETER_SENSOR_TYPE = 1;
    /**
     * Built once when the class loads, so CitApplication.getApp() must already return the
     * application by then.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = SAR_ROOT_PATH + "sar_sensor_collect_data.txt";
    /**
     * Number of counted in-range near readings a sensor needs; far readings need 5. The count
     * rises once per checked channel per sample, so it does not always equal a sample count.
     */
    private static final int SAR_SENSOR_DATA_N_IN_THRESHOLD = 3;
    private static final int SAR_SENSOR_DATA_F_IN_THRESHOLD = 5;
    /**
     * Message codes handled by mHandler: collection result, wrong angle, and the delayed start of
     * the near stage for each sensor.
     */
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;
    private static final int MSG_WHAT_CURRENT_ANGLE_FAIL = 1003;
    private static final int MSG_START_COLLECT_NEAR_FIRST_SAR = 1004;
    private static final int MSG_START_COLLECT_NEAR_SECOND_SAR = 1005;
    /**
     * Timeout in milliseconds, counted from onCreate or onRestart, when the runnable is posted,
     * and not from the start button press.
     */
    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60 * 1000;
    /**
     * Sensor type ids used in three places: with getDefaultSensor to count sensors, against
     * event.sensor.getType() to route events, and as the argument to Calibrate.nativeCalibrate.
     */
    private static final int FIRST_SAR_SENSOR_TYPE = 33171015;
    private static final int SECOND_SAR_SENSOR_TYPE = 33171016;
    /**
     * Filled by getRegisteredSensors and returned to the base activity, which registers listeners
     * for these types.
     */
    private ArrayList<Integer> mSarSensors = new ArrayList<Integer>();
    private Button mStartCollectDataBt, mFakeCaliBt;
    private TextView mTvShowCurrentSensorData;
    private TextView mTvShowCurrentSecondSensorData;
    private TextView mTvShowCalibrateResult;
    private TextView mTvShowCurrentAngle, mTvShowSecondSarResult;
    /**
     * Last formatted readout of each sensor. Rebuilt on that sensor's events and shown in the
     * result block of onSensorChanged.
     */
    private String mFirstSarSensorCurrentData,mSecondSarSensorCurrentData;
    private String mCurrentAnglePrefix;
    private WriteFileOperate mSarSensorFileWriter;
    /**
     * Defaults, replaced when the config gives a list. For the first sensor a far reading passes
     * when min <= |value| < max; for example, with 300 and 800, a value of 300 passes and 800
     * fails.
     */
    private int FIRST_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD = 800;//C0 far program max  threshold
    private int FIRST_SAR_SENSOR_F_C0_DATA_MIN_THRESHOLD = 300;//C0 far program min threshold
    private int FIRST_SAR_SENSOR_F_C1_DATA_MIN_THRESHOLD = 300;
    /**
     * Near defaults for the first sensor. Both bounds are exclusive, so with 3000 and 30000 a
     * value of 3000 fails and 3001 passes.
     */
    private int FIRST_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD = 30000;//C0 near program max  threshold
    private int FIRST_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD = 3000;//C0 near program min threshold
    private int FIRST_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD = 800;//C3 far program max threshold
    private int FIRST_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD = 300;//C3 far program min threshold
    private int FIRST_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD = 30000;//C3 near program max threshold
    private int FIRST_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD = 3000;//C3 near program min threshold
    /**
     * Second-sensor defaults. Far ranges include both bounds; near ranges exclude the minimum and
     * include the maximum.
     */
    private int SECOND_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD = 2000;//C0 far program max  threshold
    private int SECOND_SAR_SENSOR_F_C0_MIN_THRESHOLD = 10; //C0 far program min threshold
    private int SECOND_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD = 30000;//C0 near program max  threshold
    private int SECOND_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD = 2000;//C0 near program min threshold
    private int SECOND_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD = 200;//C3 far program max threshold
    private int SECOND_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD = 0;//C3 far program min threshold
    private int SECOND_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD = 30000;//C3 near program max threshold
    private int SECOND_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD = 2000;//C3 near program min threshold
    /**
     * Counters of consecutive in-range readings per sensor and stage. Any checked channel that is
     * out of range resets the counter to 0.
     */
    private int mSarSensorNums, mFirstSarSensorFDataInThresholdNums, mSecondSarSensorFDataInThresholdNums;//first | second sar sensor far threshold nums of
    private int mFirstSarSensorNDataInThresholdNums, mSecondSarSensorNDataInThresholdNums;//first | second  sar sensor near threshold nums of
    /**
     * Become true when the near count is reached and are never reset during the test. The timeout
     * runnable and the result block read them.
     */
    private boolean mFirstSarSensorTestPass, mSecondSarSensorTestPass;
    /**
     * Loop condition of the angle-watch thread. It starts true, so nothing is polled until the
     * start button clears it; success, timeout and wrong angle set it back to true.
     */
    private boolean mExitCheckCurrentAngle;
    /**
     * Stage flags: far and near counting for the first sensor, then for the second. Only one stage
     * per sensor is true at a time, and the Handler clears all four when the test ends.
     */
    private boolean mStartStatisticFDatas, mStartStatisticNDatas, mStartCollectFDatas_2nd_sar, mStartCollectNDatas_2nd_sar;
    private String mProductName;
    private double mCurrentAngle;
    private DecimalFormat mDecimalFormat;
    /**
     * mTestEnd guards the one-sensor success branch so it runs once. mTestEndedBeforeStop keeps
     * its value across onStop so onRestart can tell whether to resume.
     */
    private boolean mTestEnd;
    private boolean mTestEndedBeforeStop;
    /**
     * Set only by startCollectData and never cleared, so file writes go on for every later SAR
     * event.
     */
    private boolean isStartCollectData;
    /**
     * Gap between the end of far counting and the start of near counting, applied through a
     * delayed Handler message.
     */
    private int TIME_FROM_FAR_NEAR = 3000;// 3000ms
    /**
     * Affect only the on-screen readout: 3 shows CS0 to CS2, 6 shows CS0 to CS5, and any other
     * value shows all nine. The file always gets nine channels.
     */
    private int mFirstSarChanelNum = 9, mSecondSarChanelNum = 9;
    /**
     * Which channels are checked against thresholds. Each one is set by whether its config list
     * exists; if both flags of a sensor are false, its counters never rise and it cannot pass.
     */
    private boolean isCheckC0FirstSar, isCheckC3FirstSar, isCheckC0SecondSar, isCheckC3SecondSar;
    /**
     * 0 means use the number of sensors found on the device; any other value from the config
     * replaces it.
     */
    private int mSarNumConfig = 0;
    //default: don't  show  fake calibrate button
    private boolean supportShowFakeCaliBt = false;


    /**
     * 处理采集结果、超时及角度异常
     */
    private Handler mHandler = new Handler() {
        // Runs every UI change at the end of the test. Each end case clears all four stage flags
        // so later sensor events stop counting.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only by the timeout runnable, when every present sensor has already passed.
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:
                    Logger.t(TAG).d("sar test success");
                    mStartStatisticFDatas = false;
                    mStartStatisticNDatas = false;
                    mStartCollectFDatas_2nd_sar = false;
                    mStartCollectNDatas_2nd_sar = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    setPassButtonEnable(true);
                    mTestEnd = true;
                    break;

                // Sent by the timeout runnable when any sensor has not passed, so the text shown
                // is the timeout string. With two sensors, both result labels turn red.
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL:
                    Logger.t(TAG).d("sar test fail");
                    mStartStatisticFDatas = false;
                    mStartStatisticNDatas = false;
                    mStartCollectFDatas_2nd_sar = false;
                    mStartCollectNDatas_2nd_sar = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_timeout));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    if (mSarSensorNums == 2) {
                        mTvShowSecondSarResult.setText(getString(R.string.sar_sensor_test_timeout));
                        mTvShowSecondSarResult.setTextColor(Color.RED);
                    }
                    setPassButtonEnable(false);
                    mTestEnd = true;
                    break;

                // Sent by the angle-watch thread the first time the tilt leaves the 130 to 140
                // degree window during collection.
                case MSG_WHAT_CURRENT_ANGLE_FAIL:
                    Logger.t(TAG).d("Sar Sensor测试过程中手机摆放角度不对");
                    mStartStatisticFDatas = false;
                    mStartStatisticNDatas = false;
                    mStartCollectFDatas_2nd_sar = false;
                    mStartCollectNDatas_2nd_sar = false;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_err_angle));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    if (mSarSensorNums == 2) {
                        mTvShowSecondSarResult.setText(getString(R.string.sar_sensor_test_err_angle));
                        mTvShowSecondSarResult.setTextColor(Color.RED);
                    }
                    setPassButtonEnable(false);
                    mTestEnd = true;
                    break;

                // Posted 3000 ms after the first sensor finishes far counting. Near counting
                // begins only from here.
                case MSG_START_COLLECT_NEAR_FIRST_SAR:
                    Logger.t(TAG).d("** will start collect first sar, near data **");
                    mStartStatisticNDatas = true;
                    break;

                // Second-sensor counterpart of the message above. It turns on near counting for
                // the second sensor.
                case MSG_START_COLLECT_NEAR_SECOND_SAR:
                    Logger.t(TAG).d("** will start collect first sar, near data **");
                    mStartCollectNDatas_2nd_sar = true;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Calls Calibrate.nativeCalibrate with -1 for the first sensor and, if two are counted, for
     * the second, then hides the button so it can be pressed only once per screen.
     */
    private View.OnClickListener sarFakeCaliButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.t(TAG).d("sarFakeCalibrate button is clicked");
            Calibrate.nativeCalibrate(FIRST_SAR_SENSOR_TYPE, -1);
            if (mSarSensorNums == 2) {
                Calibrate.nativeCalibrate(SECOND_SAR_SENSOR_TYPE, -1);
            }
            mFakeCaliBt.setVisibility(View.GONE);
        }
    };

    /**
     * Starts collection only when the current angle is inside the window; otherwise it shows a
     * toast and nothing changes. The button is disabled so collection and the watch thread start
     * just once.
     */
    private View.OnClickListener sarButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.t(TAG).d("sar button is clicked");
            if (!isCanCollect()) {
                Toast.makeText(CitSarSensorCollectDataActivity.this, getString(R.string.tips_not_placed_right_angle), Toast.LENGTH_LONG).show();
                Log.d(TAG, getString(R.string.tips_not_placed_right_angle));
                return;
            }
            mStartCollectDataBt.setEnabled(false);
            startCollectData();
            // Cleared after startCollectData so the new thread finds the loop open. The thread
            // stops on its own when a result sets the flag again.
            mExitCheckCurrentAngle = false;
            startCheckCurrentAngle();
        }
    };

    /**
     * Timeout check: with one sensor, the first sensor's pass decides; with two, both must have
     * passed. For any other count, what stays 0 and the Handler's default branch ignores the
     * message.
     */
    private Runnable mRunnableMonitorSarSensorDataCollect = new Runnable() {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            if (mSarSensorNums == 1) {
                if (mFirstSarSensorTestPass) {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            } else if (mSarSensorNums == 2) {
                if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            }
            mHandler.sendMessage(message);
            // Stops the angle-watch thread whatever the result.
            mExitCheckCurrentAngle = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用例默认不通过，采集通过后才能pass
        setPassButtonEnable(false);
        Log.d(TAG, "** Build.PRODUCT.toLowerCase :" + Build.DEVICE.toLowerCase());
        mCurrentAnglePrefix = getString(R.string.current_angle);
        // initialize view from layout
        mStartCollectDataBt = findViewById(R.id.btn_collect_data);
        mFakeCaliBt = findViewById(R.id.btn_fake_cali);
        mTvShowCurrentAngle = findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentSensorData = (TextView) findViewById(R.id.tv_show_current_sar_sensor_data);
        mTvShowCalibrateResult = (TextView) findViewById(R.id.tv_calibrate_result);
        mTvShowCurrentSecondSensorData = (TextView) findViewById(R.id.tv_show_second_sar_sensor_current_data);
        mTvShowSecondSarResult = (TextView) findViewById(R.id.tv_show_second_sar_sensor_result);
        //Button OnClickListener
        mStartCollectDataBt.setOnClickListener(sarButtonClickListener);
        mFakeCaliBt.setOnClickListener(sarFakeCaliButtonClickListener);

        // parse sar sensor threshold params from the home menu config
        mProductName = Build.DEVICE.toLowerCase();
        Log.d(TAG, "** mProductName: " + mProductName);
        // Must run before getSarSensorNums, which reads mSarNumConfig, and before the visibility
        // check below, which reads supportShowFakeCaliBt.
        paraseSarThresholdParams();
        if (!supportShowFakeCaliBt) {
            mFakeCaliBt.setVisibility(View.GONE);
        }
        // initialize critical data firstly
        mSarSensorNums = getSarSensorNums();
        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);
        // Resets state at the start of the test. mExitCheckCurrentAngle starts true, so no angle
        // polling happens before the button is pressed.
        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartStatisticFDatas = false;
        mStartStatisticNDatas = false;
        // Second-sensor counters are reset only when two sensors are counted. Otherwise they keep
        // the field default of 0.
        if (2 == mSarSensorNums) {
            mSecondSarSensorFDataInThresholdNums = 0;
            mSecondSarSensorNDataInThresholdNums = 0;
            mSecondSarSensorTestPass = false;
        }
        mTestEnd = false;
        // Formats the displayed angle with two decimals; for example, 135.0 shows as 135.00 and
        // 0.5 as .50, since # prints no leading zero.
        mDecimalFormat = new DecimalFormat("#.00");

        // initialize other objects
        mFirstSarSensorCurrentData = "";
        mSecondSarSensorCurrentData = "";
        // Only creates the writer here. The file is opened and the header written later, when the
        // start button calls startCollectData.
        mSarSensorFileWriter = new WriteFileOperate(SAR_FILE_PATH);
        // Starts the 60-second timeout at screen creation, so the time before the button press
        // counts against it.
        startMonitorSarSensorDataCollect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Records whether the test had ended, cancels the pending timeout, and sets mTestEnd so the
     * one-sensor success branch cannot fire while stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mTestEndedBeforeStop = mTestEnd;
        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
        mTestEnd = true;
    }

    /**
     * An unfinished test gets a new full 60-second timeout. Counters and stage flags keep the
     * values they had when the screen was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resume the unfinished test and its timeout when the screen returns.
        if (!mTestEndedBeforeStop) {
            mTestEnd = false;
            startMonitorSarSensorDataCollect();
        }
    }

    /**
     * Closes the result file and resets the first sensor's state. Setting mExitCheckCurrentAngle
     * also ends any angle-watch thread still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSarSensorFileWriter.closeableFile();
        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartStatisticFDatas = false;
        mStartStatisticNDatas = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //restore portrait
    }

    /**
     * Opens the file, writes a start line and a zero row for CS0 to CS8, then turns on file
     * writing and far counting. Far counting for the second sensor starts only when two sensors
     * are counted.
     */
    private void startCollectData() {
        mSarSensorFileWriter.openFile(true);
        mSarSensorFileWriter.writeFile("Begin collect Sar Sensor Data\n");
        mSarSensorFileWriter.writeFile("CS0:0.0,CS1:0.0,CS2:0.0,CS3:0.0,CS4:0.0,CS5:0.0,CS6:0.0,CS7:0.0,CS8:0.0\n");
        isStartCollectData = true;
        mStartStatisticFDatas = true;
        if (2 == mSarSensorNums) {
            mStartCollectFDatas_2nd_sar = true;
        }
    }

    /**
     * 启动子线程监控手机角度，在金属版采集过程中是否动过手机
     */
    private void startCheckCurrentAngle() {
        // Polls the tilt every 10 ms on a background thread. On the first reading outside the
        // window it sends one wrong-angle message and sets the flag that ends its own loop. An
        // interrupt is logged and polling continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mExitCheckCurrentAngle) {
                    if (!isCanCollect()) {
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_WHAT_CURRENT_ANGLE_FAIL;
                        mHandler.sendMessage(message);
                        Logger.t(TAG).e("err:采集数据过程中手机摆放角度异常");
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
     * Inclusive window from 130 to 140 degrees; for example, 130.0 passes and 140.5 fails. Reads
     * mCurrentAngle, which only accelerometer events update.
     */
    private boolean isCanCollect() {
        // the phone must rest at 135 degrees, within 5 degrees either way
        int mStandardAngle = 135;
        int cur_sub = (mStandardAngle - 5);
        int cur_add = (mStandardAngle + 5);
        return mCurrentAngle >= cur_sub && mCurrentAngle <= cur_add;
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "*********** onAccuracyChanged ***********");
    }

    /**
     * Handles accelerometer and SAR events by sensor type, then refreshes the pass state and
     * readouts after every event, including accelerometer ones.
     */
    @Override
    protected void onSensorChanged(SensorEvent event) {
        float x0_1st_sar, x1, x2, x3_1st_sar, x4, x5, x6, x7, x8;
        float cs0_2nd_sar, cs1_2nd_sar, cs2_2nd_sar, cs3_2nd_sar, cs4_2nd_sar, cs5_2nd_sar, cs6_2nd_sar, cs7_2nd_sar, cs8_2nd_sar;
        switch (event.sensor.getType()) {
            // Angle between the device y axis and the measured acceleration, in degrees. For
            // example, ax = 0, ay = -6.93, az = 6.93 gives g = 9.80, cos = -0.707 and about 135
            // degrees.
            case ACCELEROMETER_SENSOR_TYPE: // angle between the y axis and gravity
                float ax = event.values[0];
                float ay = event.values[1];
                float az = event.values[2];
                double g = Math.sqrt(ax * ax + ay * ay + az * az);
                double cos = ay / g;
                // Rounding can push the ratio just past ±1, where Math.acos returns NaN, so it is
                // clamped first.
                if (cos > 1.0) {
                    cos = 1.0;
                } else if (cos < -1.0) {
                    cos = -1.0;
                }
                mCurrentAngle = Math.acos(cos) * 180.0 / Math.PI;
                mTvShowCurrentAngle.setText(mCurrentAnglePrefix + mDecimalFormat.format(mCurrentAngle));
                break;

            case FIRST_SAR_SENSOR_TYPE:  // first sar sensor: count consecutive far samples, then near samples, within thresholds
                // Both SAR cases read values[0] to values[8], so each event must carry at least
                // nine values.
                x0_1st_sar = event.values[0];
                x1 = event.values[1];
                x2 = event.values[2];
                x3_1st_sar = event.values[3];
                x4 = event.values[4];
                x5 = event.values[5];
                x6 = event.values[6];
                x7 = event.values[7];
                x8 = event.values[8];

                // Far counting for the first sensor. It runs only between the start button and
                // reaching the far count.
                if (mStartStatisticFDatas) {// distal statistics
                    Log.d(TAG, "mStartStatisticFDatas is true *************");
                    // C0 and C3 share one counter. With both checked, a sample with both in range
                    // adds 2, so 3 good samples reach 5 (2, 4, 6). If C0 passes and C3 fails, the
                    // counter goes to 1 and then back to 0.
                    if (isCheckC0FirstSar) {
                        if (Math.abs(x0_1st_sar) >= FIRST_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD || Math.abs(x0_1st_sar) < FIRST_SAR_SENSOR_F_C0_DATA_MIN_THRESHOLD) {
                            Log.d(TAG, "远离手机时，C0未满足连续采集3次");
                            mFirstSarSensorFDataInThresholdNums = 0;
                        } else {
                            Log.d(TAG, "** isCheckC0FirstSar is true,C0 far data this time meet the requirements **");
                            mFirstSarSensorFDataInThresholdNums++;
                        }
                    }
                    if (isCheckC3FirstSar) {
                        if (Math.abs(x3_1st_sar) >= FIRST_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD || Math.abs(x3_1st_sar) < FIRST_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD) {
                            Log.d(TAG, "远离手机时，C3未满足连续采集3次");
                            mFirstSarSensorFDataInThresholdNums = 0;
                        } else {
                            Log.d(TAG, "** isCheckC3FirstSar is true,C3 far data this time meet the requirements **");
                            mFirstSarSensorFDataInThresholdNums++;
                        }
                    }
                    Log.d(TAG, "mFirstSarSensorFDataInThresholdNums: " + mFirstSarSensorFDataInThresholdNums);
                    // Ends far counting at once and schedules near counting 3000 ms later. During
                    // that gap neither stage flag is true, so readings are only logged and written
                    // to the file.
                    if (mFirstSarSensorFDataInThresholdNums >= SAR_SENSOR_DATA_F_IN_THRESHOLD) {
                        Log.d(TAG, "mStartStatisticFDatas采集通过，控制挡板靠近手机");
                        mStartStatisticFDatas = false;
                        mHandler.sendEmptyMessageDelayed(MSG_START_COLLECT_NEAR_FIRST_SAR, TIME_FROM_FAR_NEAR);
                        mTvShowCalibrateResult.setText("First SAR :" + getString(R.string.sar_sensor_test_next_step));
                        mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    }
                } else {
                    Log.d(TAG, "mStartStatisticFDatas is false *************");
                }
                // Near counting for the first sensor. Unlike far counting, a value equal to the
                // minimum also fails.
                if (mStartStatisticNDatas) {
                    // near data threshold check
                    if (isCheckC0FirstSar) {
                        if (Math.abs(x0_1st_sar) >= FIRST_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD || Math.abs(x0_1st_sar) <= FIRST_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD) {
                            Log.d(TAG, "靠近手机时，C0未满足连续采集3次");
                            mFirstSarSensorNDataInThresholdNums = 0;
                        } else {
                            Log.d(TAG, "** isCheckC0FirstSar is true,C0 near data this time meet the requirements **");
                            mFirstSarSensorNDataInThresholdNums++;
                        }
                    }
                    if (isCheckC3FirstSar) {
                        if (Math.abs(x3_1st_sar) >= FIRST_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD || Math.abs(x3_1st_sar) <= FIRST_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD) {
                            Log.d(TAG, "靠近手机时，C3未满足连续采集3次");
                            mFirstSarSensorNDataInThresholdNums = 0;
                        } else {
                            Log.d(TAG, "** isCheckC0FirstSar is true,C3 near data this time meet the requirements **");
                            mFirstSarSensorNDataInThresholdNums++;
                        }
                    }
                    Log.d(TAG, "mFirstSarSensorNDataInThresholdNums: " + mFirstSarSensorNDataInThresholdNums);
                    // Latches the first sensor's pass. Near counting stops, and the result block
                    // below acts on the flag in this same call.
                    if (mFirstSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                        Log.d(TAG, "mStartStatisticNDatas采集通过,采集通过");
                        mStartStatisticNDatas = false;
                        mFirstSarSensorTestPass = true;
                    }
                }

                // Readout text only; the channel count chooses how many of the nine values are
                // shown.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("First Sar Sensor:");
                if (mFirstSarChanelNum == 3) {
                    stringBuilder.append("\nCS0: " + x0_1st_sar);
                    stringBuilder.append("\nCS1: " + x1);
                    stringBuilder.append("\nCS2: " + x2);
                } else if (mFirstSarChanelNum == 6) {
                    stringBuilder.append("\nCS0: " + x0_1st_sar);
                    stringBuilder.append("\nCS1: " + x1);
                    stringBuilder.append("\nCS2: " + x2);
                    stringBuilder.append("\nCS3: " + x3_1st_sar);
                    stringBuilder.append("\nCS4: " + x4);
                    stringBuilder.append("\nCS5: " + x5);
                } else {
                    stringBuilder.append("\nCS0: " + x0_1st_sar);
                    stringBuilder.append("\nCS1: " + x1);
                    stringBuilder.append("\nCS2: " + x2);
                    stringBuilder.append("\nCS3: " + x3_1st_sar);
                    stringBuilder.append("\nCS4: " + x4);
                    stringBuilder.append("\nCS5: " + x5);
                    stringBuilder.append("\nCS6: " + x6);
                    stringBuilder.append("\nCS7: " + x7);
                    stringBuilder.append("\nCS8: " + x8);
                }
                mFirstSarSensorCurrentData = stringBuilder.toString();

                // Writes all nine channels in every stage once collection has started, including
                // the gap between far and near.
                if (isStartCollectData) {
                    mSarSensorFileWriter.writeFile("First sar,CS0:" + floatToString(x0_1st_sar) +
                            ",CS1:" + floatToString(x1) + ",CS2:" + floatToString(x2) +
                            ",CS3:" + floatToString(x3_1st_sar) + ",CS4:" + floatToString(x4) +
                            ",CS5:" + floatToString(x5) + ",CS6:" + floatToString(x6) +
                            ",CS7:" + floatToString(x7) + ",CS8:" + floatToString(x8) + "\n");
                }
                Log.d(TAG, mFirstSarSensorCurrentData);
                break;

            // Same far-then-near counting as the first sensor, with different bounds and reset
            // rules.
            case SECOND_SAR_SENSOR_TYPE:// second sar sensor: count consecutive far samples, then near samples, within thresholds
                Log.d(TAG, " receive second sar sensor data, mStartCollectFDatas_2nd_sar:" + mStartCollectFDatas_2nd_sar + ",mStartCollectNDatas_2nd_sar: " + mStartCollectNDatas_2nd_sar);
                cs0_2nd_sar = event.values[0];
                cs1_2nd_sar = event.values[1];
                cs2_2nd_sar = event.values[2];
                cs3_2nd_sar = event.values[3];
                cs4_2nd_sar = event.values[4];
                cs5_2nd_sar = event.values[5];
                cs6_2nd_sar = event.values[6];
                cs7_2nd_sar = event.values[7];
                cs8_2nd_sar = event.values[8];
                Log.d(TAG, "** cs0_2nd_sar:" + cs0_2nd_sar + ",cs1_2nd_sar:" + cs1_2nd_sar + ",cs2_2nd_sar:" + cs2_2nd_sar +
                        ",cs3_2nd_sar:" + cs3_2nd_sar + ",cs4_2nd_sar:" + cs4_2nd_sar + ",cs5_2nd_sar:" + cs5_2nd_sar +
                        ",cs6_2nd_sar:" + cs6_2nd_sar + ",cs7_2nd_sar:" + cs7_2nd_sar + ",cs8_2nd_sar:" + cs8_2nd_sar);

                // far data threshold check
                if (isCheckC0SecondSar) {
                    // The stage flag is part of the pass test, so every event outside the far
                    // stage also resets the far counter to 0. Far bounds are inclusive; with
                    // defaults 10 and 2000, both 10 and 2000 pass.
                    if (mStartCollectFDatas_2nd_sar && Math.abs(cs0_2nd_sar) >= SECOND_SAR_SENSOR_F_C0_MIN_THRESHOLD && Math.abs(cs0_2nd_sar) <= SECOND_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD) {
                        Log.d(TAG, "** isCheckC0SecondSar is true,C0 far data this time meet the requirements **");
                        mSecondSarSensorFDataInThresholdNums++;
                    } else {
                        mSecondSarSensorFDataInThresholdNums = 0;
                        Log.d(TAG, "2nd SAR 远离手机时未满足连续采集5次或者采集的数据不满足远离的阈值");
                    }
                }
                if (isCheckC3SecondSar) {
                    if (mStartCollectFDatas_2nd_sar && Math.abs(cs3_2nd_sar) >= SECOND_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD && Math.abs(cs3_2nd_sar) <= SECOND_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD) {
                        Log.d(TAG, "** isCheckC3SecondSar is true,C3 far data this time meet the requirements **");
                        mSecondSarSensorFDataInThresholdNums++;
                    } else {
                        mSecondSarSensorFDataInThresholdNums = 0;
                        Log.d(TAG, "2nd SAR 远离手机时未满足连续采集5次或者采集的数据不满足远离的阈值");
                    }
                }
                Log.d(TAG, "** now mSecondSarSensorFDataInThresholdNums: " + mSecondSarSensorFDataInThresholdNums);
                // The literal 5 has the same value as SAR_SENSOR_DATA_F_IN_THRESHOLD. As with the
                // first sensor, C0 and C3 both add to one counter.
                if (mSecondSarSensorFDataInThresholdNums >= 5) {
                    Logger.t(TAG).d(" 2nd SAR mStartCollectFDatas_2nd_sar 采集通过，控制挡板靠近手机");
                    mStartCollectFDatas_2nd_sar = false;
                    mHandler.sendEmptyMessageDelayed(MSG_START_COLLECT_NEAR_SECOND_SAR, TIME_FROM_FAR_NEAR);// 3s
                    mTvShowSecondSarResult.setText("Second SAR :" + getString(R.string.sar_sensor_test_next_step));
                    mTvShowSecondSarResult.setTextColor(Color.GREEN);
                }

                // near data threshold check
                if (isCheckC0SecondSar) {
                    // Near bounds exclude the minimum and include the maximum; with defaults 2000
                    // and 30000, 2000 fails and 30000 passes. Events outside the near stage reset
                    // this counter.
                    if (mStartCollectNDatas_2nd_sar && Math.abs(cs0_2nd_sar) > SECOND_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD && Math.abs(cs0_2nd_sar) <= SECOND_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD) {
                        Log.d(TAG, "** isCheckC0SecondSar is true,C0 near data this time meet the requirements **");
                        mSecondSarSensorNDataInThresholdNums++;
                    } else {
                        mSecondSarSensorNDataInThresholdNums = 0;
                        Log.d(TAG, "2nd SAR 靠近手机时未满足连续采集3次或者采集的数据不满足靠近的阈值");
                    }
                }
                if (isCheckC3SecondSar) {
                    if (mStartCollectNDatas_2nd_sar && Math.abs(cs3_2nd_sar) > SECOND_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD && Math.abs(cs3_2nd_sar) <= SECOND_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD) {
                        Log.d(TAG, "** isCheckC3SecondSar is true,C3 near data this time meet the requirements **");
                        mSecondSarSensorNDataInThresholdNums++;
                    } else {
                        mSecondSarSensorNDataInThresholdNums = 0;
                        Log.d(TAG, "2nd SAR 靠近手机时未满足连续采集3次或者采集的数据不满足靠近的阈值");
                    }
                }
                // Latches the second sensor's pass; near counting stops so the counter no longer
                // changes.
                if (mSecondSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                    mStartCollectNDatas_2nd_sar = false;
                    mSecondSarSensorTestPass = true;
                }

                //make up second sar data to be printed out
                StringBuilder stringBuilder2 = new StringBuilder();
                // The leading newline separates the heading from the top of its own TextView. The
                // channel count chooses how many values appear, as for the first sensor.
                stringBuilder2.append("\nSecond Sar Sensor:");
                if (mSecondSarChanelNum == 3) {
                    stringBuilder2.append("\nCS0: " + (cs0_2nd_sar));
                    stringBuilder2.append("\nCS1: " + (cs1_2nd_sar));
                    stringBuilder2.append("\nCS2: " + (cs2_2nd_sar));
                } else if (mSecondSarChanelNum == 6) {
                    stringBuilder2.append("\nCS0: " + (cs0_2nd_sar));
                    stringBuilder2.append("\nCS1: " + (cs1_2nd_sar));
                    stringBuilder2.append("\nCS2: " + (cs2_2nd_sar));
                    stringBuilder2.append("\nCS3: " + (cs3_2nd_sar));
                    stringBuilder2.append("\nCS4: " + (cs4_2nd_sar));
                    stringBuilder2.append("\nCS5: " + (cs5_2nd_sar));
                } else {
                    stringBuilder2.append("\nCS0: " + (cs0_2nd_sar));
                    stringBuilder2.append("\nCS1: " + (cs1_2nd_sar));
                    stringBuilder2.append("\nCS2: " + (cs2_2nd_sar));
                    stringBuilder2.append("\nCS3: " + (cs3_2nd_sar));
                    stringBuilder2.append("\nCS4: " + (cs4_2nd_sar));
                    stringBuilder2.append("\nCS5: " + (cs5_2nd_sar));
                    stringBuilder2.append("\nCS6: " + (cs6_2nd_sar));
                    stringBuilder2.append("\nCS7: " + (cs7_2nd_sar));
                    stringBuilder2.append("\nCS8: " + (cs8_2nd_sar));
                }
                mSecondSarSensorCurrentData = stringBuilder2.toString();
                Log.d(TAG, " mSecondSarSensorCurrentData: " + mSecondSarSensorCurrentData);

                // File row for the second sensor. It has the same layout as the first sensor's row
                // and is told apart by its prefix.
                if (isStartCollectData) {
                    mSarSensorFileWriter.writeFile("Second sar,CS0:" + floatToString(cs0_2nd_sar) +
                            ",CS1:" + floatToString(cs1_2nd_sar) + ",CS2:" + floatToString(cs2_2nd_sar) +
                            ",CS3:" + floatToString(cs3_2nd_sar) + ",CS4:" + floatToString(cs4_2nd_sar) +
                            ",CS5:" + floatToString(cs5_2nd_sar) + ",CS6:" + floatToString(cs6_2nd_sar) +
                            ",CS7:" + floatToString(cs7_2nd_sar) + ",CS8:" + floatToString(cs8_2nd_sar) + "\n");
                }
                break;

            default:
                break;
        }//end of switch
        Log.d(TAG, "** mSarSensorNums: " + mSarSensorNums + " ,will check , mSecondSarSensorTestPasss: " + mSecondSarSensorTestPass + ",mFirstSarSensorTestPass: " + mFirstSarSensorTestPass);
        // One sensor: success is shown here directly rather than through the Handler, and the
        // pending timeout is removed so no timeout result replaces it. The mTestEnd guard keeps
        // this from running again on later events.
        if (mSarSensorNums == 1) {
            if (mFirstSarSensorTestPass) {
                mExitCheckCurrentAngle = true;
                if (!mTestEnd) {
                    Log.d(TAG, "sar test success");
                    mTestEnd = true;
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    setPassButtonEnable(true);
                    mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                }
            }
            mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n");
        } else if (mSarSensorNums == 2) {
            // Two sensors: each label turns green on its own. Only when both have passed are the
            // pass button enabled, the thread stopped and the timeout removed; mTestEnd is not set
            // on this path.
            if (mFirstSarSensorTestPass) {
                mTvShowCalibrateResult.setText("First SAR:" + getString(R.string.sar_sensor_test_success));
                mTvShowCalibrateResult.setTextColor(Color.GREEN);
            }
            if (mSecondSarSensorTestPass) {
                mTvShowSecondSarResult.setText("Second SAR :" + getString(R.string.sar_sensor_test_success));
                mTvShowSecondSarResult.setTextColor(Color.GREEN);
            }
            if (mSecondSarSensorTestPass && mFirstSarSensorTestPass) {
                mExitCheckCurrentAngle = true;
                setPassButtonEnable(true);
                mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
            }
            mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n");
            mTvShowCurrentSecondSensorData.setText(mSecondSarSensorCurrentData + "\n");
        }
    }

    /**
     * Appends all three types, whether or not the second SAR sensor exists, and returns the list
     * to the base activity for registration.
     */
    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSarSensors != null) {
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
            mSarSensors.add(ACCELEROMETER_SENSOR_TYPE);
            mSarSensors.add(SECOND_SAR_SENSOR_TYPE);
        }
        return mSarSensors;
    }

    /**
     * Monitor the sar sensor data collection timeout
     */
    private void startMonitorSarSensorDataCollect() {
        // Posts the timeout runnable on mHandler; onStop removes it and onRestart posts it again.
        mHandler.postDelayed(mRunnableMonitorSarSensorDataCollect, SAR_SENSOR_DATA_COLLECT_TIMEOUT);
    }

    /**
     * Counts the SAR sensors found through mSensorManager, then lets a nonzero config value win.
     * For example, both found with config 1 returns 1; none found with config 0 returns 0.
     */
    private int getSarSensorNums() {
        int sarSensorNums = 0;
        if (mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE) != null) {
            Logger.t(TAG).d(" First sar sensor =" + FIRST_SAR_SENSOR_TYPE);
            sarSensorNums++;
        }
        if (mSensorManager.getDefaultSensor(SECOND_SAR_SENSOR_TYPE) != null) {
            Logger.t(TAG).d(" Second sar sensor =" + SECOND_SAR_SENSOR_TYPE);
            sarSensorNums++;
        } else {
            Logger.t(TAG).d(" there is no Second sar sensor =");
        }
        Logger.t(TAG).d("** mSarNumConfig: " + mSarNumConfig + ",sensorNums: " + sarSensorNums);
        return mSarNumConfig == 0 ? sarSensorNums : mSarNumConfig;
    }

    @Override
    public String getClassName() {
        return CitSarSensorCollectDataActivity.class.getName();
    }

    @Override
    public String getDescription() {
        // Same description string as getItemTitle. The static method gives it without an activity
        // instance.
        return CitApplication.getApp().getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_sar_sensor_collect_layout;
    }

    public static String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.sar_sensor_collect_test_summary);
    }

    /**
     * Formats with six decimals in the default locale; for example, 1.5f becomes 1.500000 where
     * the decimal mark is a dot.
     */
    private String floatToString(float f) {
        return String.format("%f", f);
    }

    /**
     * parse sar channel numbers and threshold params from the home menu config
     */
    private void paraseSarThresholdParams() {
        // The casts need the map to hold an Integer or a Boolean under each key; a missing key
        // takes the default given to getOrDefault. With no map, the field defaults stay.
        HashMap<String, Object> mSarThresholdMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_sar_data_collect_test");
        if (mSarThresholdMap != null) {
            mFirstSarChanelNum = (int) mSarThresholdMap.getOrDefault("first_sar_chanel_num", 9);
            mSecondSarChanelNum = (int) mSarThresholdMap.getOrDefault("second_sar_chanel_num", 9);
            mSarNumConfig = (int) mSarThresholdMap.getOrDefault("sar_sensor_num", 0);
            supportShowFakeCaliBt = (boolean) mSarThresholdMap.getOrDefault("show_fake_cali_bt", false);
        }
        Log.d(TAG, "** mFirstSarChanelNum: " + mFirstSarChanelNum + ",mSecondSarChanelNum: " + mSecondSarChanelNum + ",mSarNumConfig: " + mSarNumConfig + ",supportShowFakeCaliBt: " + supportShowFakeCaliBt);

        // Each list holds the minimum at index 0 and the maximum at index 1. A list that is
        // present replaces both defaults and turns on that channel's check; an empty one clears
        // the check flag.
        ConfigManager.ConfigTable sarThresholdConfigTable = HomeMenuConfigManager.getInstance().getItemConfig("home_sensor_sar_data_collect_test");
        List<Integer> sarThreshold = sarThresholdConfigTable.getList("c0_threshold_far_first_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C0_THRESHOLD_FAR_FIRST_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            FIRST_SAR_SENSOR_F_C0_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            FIRST_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            isCheckC0FirstSar = true;
        } else {
            isCheckC0FirstSar = false;
        }
        // Assigns isCheckC0FirstSar again, so its final value follows whether this near list
        // exists, after the far list above.
        sarThreshold = sarThresholdConfigTable.getList("c0_threshold_near_first_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C0_THRESHOLD_NEAR_FIRST_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            FIRST_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            FIRST_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            isCheckC0FirstSar = true;
        } else {
            isCheckC0FirstSar = false;
        }
        sarThreshold = sarThresholdConfigTable.getList("c0_threshold_far_second_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C0_THRESHOLD_FAR_SECOND_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            SECOND_SAR_SENSOR_F_C0_MIN_THRESHOLD = sarThreshold.get(0);
            SECOND_SAR_SENSOR_F_C0_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            isCheckC0SecondSar = true;
        } else {
            isCheckC0SecondSar = false;
        }
        // Same as above for the second sensor's C0: this near list sets the final value of
        // isCheckC0SecondSar.
        sarThreshold = sarThresholdConfigTable.getList("c0_threshold_near_second_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C0_THRESHOLD_NEAR_SECOND_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            SECOND_SAR_SENSOR_N_C0_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            SECOND_SAR_SENSOR_N_C0_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            isCheckC0SecondSar = true;
        } else {
            isCheckC0SecondSar = false;
        }
        // C3 lists follow the same [min, max] layout. The maximum is assigned first here, which
        // has no effect on the result.
        sarThreshold = sarThresholdConfigTable.getList("c3_threshold_far_first_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C3_THRESHOLD_FAR_FIRST_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            FIRST_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            FIRST_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            isCheckC3FirstSar = true;
        } else {
            isCheckC3FirstSar = false;
        }
        // This near list sets the final value of isCheckC3FirstSar, as the C0 near list does for
        // C0.
        sarThreshold = sarThresholdConfigTable.getList("c3_threshold_near_first_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C3_THRESHOLD_NEAR_FIRST_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            FIRST_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            FIRST_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            isCheckC3FirstSar = true;
        } else {
            isCheckC3FirstSar = false;
        }
        sarThreshold = sarThresholdConfigTable.getList("c3_threshold_far_second_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C3_THRESHOLD_FAR_SECOND_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            SECOND_SAR_SENSOR_F_C3_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            SECOND_SAR_SENSOR_F_C3_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            isCheckC3SecondSar = true;
        } else {
            isCheckC3SecondSar = false;
        }
        // Sets the final value of isCheckC3SecondSar, which is the last flag decided in this
        // method.
        sarThreshold = sarThresholdConfigTable.getList("c3_threshold_near_second_sar", new ArrayList(), Integer.class);
        if (sarThreshold.size() > 0) {
            Log.d(TAG, "C3_THRESHOLD_NEAR_SECOND_SAR:" + String.valueOf(sarThreshold.get(0)) + "," + String.valueOf(sarThreshold.get(1)));
            SECOND_SAR_SENSOR_N_C3_DATA_MAX_THRESHOLD = sarThreshold.get(1);
            SECOND_SAR_SENSOR_N_C3_DATA_MIN_THRESHOLD = sarThreshold.get(0);
            isCheckC3SecondSar = true;
        } else {
            isCheckC3SecondSar = false;
        }
    }
}
