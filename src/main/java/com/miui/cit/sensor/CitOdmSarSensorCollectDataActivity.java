/*
 * Gathers SAR sensor state events during a 60-second window and decides pass or fail. onCreate
 * picks the sensor type, counts whether that sensor exists and starts the timeout. onSensorChanged
 * records which states channels cs0 and cs3 have reported and declares success as soon as a full
 * set is seen. If the timeout runs first, it sends a success or fail message to mHandler, which
 * updates the result text. onStop cancels the timeout and onRestart restarts it when the test had
 * not ended.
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

import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class CitOdmSarSensorCollectDataActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = "CitOdmSarSensorCollectDataActivity";
    private ArrayList<Integer> mSarSensors = new ArrayList<>();
    /**
     * Default sensor type; onCreate replaces it with the stored setting unless that setting is -1.
     */
    private int FIRST_SAR_SENSOR_TYPE = 33171015;
    private float SAR_STATE_SENSOR_NONE = 0.0f;// SAR无效
    private float SAR_STATE_SINGLE_SENSOR_NEAR = 1.0f;// 单天线近
    private float SAR_STATE_SINGLE_SENSOR_FAR = 2.0f;// 单天线远
    private float SAR_STATE_DOUBLE_SENSOR_NEAR = 3.0f;// 双天线近
    private float SAR_STATE_DOUBLE_SENSOR_FAR = 4.0f;// 双天线远
    /**
     * These flags are never cleared, so states seen before a stop still count after onRestart.
     */
    private boolean mSingleNearChecked = false;// 记录单天线近
    private boolean mSingleFarChecked = false;// 单天线远
    private boolean mDoubleUpNearChecked = false;// 双天线上近
    private boolean mDoubleUpFarChecked = false;// 双天线上远
    private boolean mDoubleDownNearChecked = false;// 双天线下近
    private boolean mDoubleDownFarChecked = false;// 双天线下远
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;
    /**
     * Length of the collection window in milliseconds.
     */
    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60000;
    private static final int CALIBRATE_RESULT_FAIL = 0;
    private static final int CALIBRATE_RESULT_SUCCESS = 1;
    private TextView mTvShowCurrentAngle;
    private String mFirstSarSensorCurrentData;
    private TextView mTvShowCurrentSensorData;
    private boolean mFirstSarSensorTestPass;
    private Button mBtnStartCalibrate;
    private TextView mTvShowCalibrateResult;
    private boolean mTestEnd = false;// 测试是否已结束
    /**
     * mTestEnd as it was just before onStop forced it to true; onRestart reads this value.
     */
    private boolean mTestEndedBeforeStop;

    /**
     * Either message sets mTestEnd, so later sensor events cannot report a second result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:
                    Logger.t(TAG).d("sar test success");
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    setPassButtonEnable(true);
                    mTestEnd = true;
                    break;
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL:
                    Logger.t(TAG).d("sar test fail");
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_timeout));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                    setPassButtonEnable(false);
                    mTestEnd = true;
                    break;
            }
        }
    };

    private View.OnClickListener sarCalibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.t(TAG).d("sarCalibrate button is clicked");
            // Disabled first so repeated taps cannot start collection twice.
            mBtnStartCalibrate.setEnabled(false);
            startCollectData();
        }
    };

    private void startCollectData() {
        isStartCollectData = true;
    }

    private Runnable mRunnableMonitorSarSensorDataCollect = new Runnable() {// 超时后根据采集结果发送成功或失败消息
        public void run() {
            Message message = mHandler.obtainMessage();
            // mFirstSarSensorTestPass decides which result the timeout reports.
            if (mSarSensorNums == 1) {
                if (mFirstSarSensorTestPass) {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                } else {
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            }
            mHandler.sendMessage(message);
        }
    };
    private boolean isStartCollectData = false;
    private int mSarSensorNums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button stays off until a success is shown.
        setPassButtonEnable(false);
        mBtnStartCalibrate = this.findViewById(R.id.btn_calibrate);
        mTvShowCurrentAngle = this.findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentAngle.setVisibility(View.GONE);
        mTvShowCurrentSensorData = this.findViewById(R.id.tv_show_current_sar_sensor_data);
        mTvShowCalibrateResult = this.findViewById(R.id.tv_calibrate_result);
        mBtnStartCalibrate.setOnClickListener(sarCalibrateClickListener);
        mBtnStartCalibrate.setVisibility(View.GONE);

        // -1 means no ID is stored, so the default type is kept.
        int tmpSarId = CitSetting.get().getSarSensorID1();
        if (tmpSarId != -1) {
            FIRST_SAR_SENSOR_TYPE = tmpSarId;
        }

        // Must follow the type override, because the count looks up the chosen type.
        mSarSensorNums = getSarSensorNums();
        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);

        mFirstSarSensorTestPass = false;
        mTestEnd = false;
        mFirstSarSensorCurrentData = "";

        // On devices whose Build.DEVICE name matches, a sysfs trace node is set to "1" here and
        // reset to "0" in onStop.
        if (Build.DEVICE.toLowerCase().contains("dandelion")
                || Build.DEVICE.toLowerCase().contains("angelica")
                || Build.DEVICE.toLowerCase().contains("cattail")) {
            CitUtils.writeSysValue("/sys/devices/platform/sar_hub_s/sar_trace", "1");
        }

        // The window starts when the screen is created, not when the hidden button is clicked.
        startMonitorSarSensorDataCollect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The snapshot must come before mTestEnd is forced to true, or it would always record true
        // and onRestart would never resume.
        mTestEndedBeforeStop = mTestEnd;
        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
        // While stopped, sensor events cannot report success because mTestEnd is true.
        mTestEnd = true;

        if (Build.DEVICE.toLowerCase().contains("dandelion")
                || Build.DEVICE.toLowerCase().contains("angelica")
                || Build.DEVICE.toLowerCase().contains("cattail")) {
            CitUtils.writeSysValue("/sys/devices/platform/sar_hub_s/sar_trace", "0");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resume the unfinished test and its timeout when the screen returns.
        if (!mTestEndedBeforeStop) {
            mTestEnd = false;
            // This starts a new full 60 000 ms window, not the time that was left.
            startMonitorSarSensorDataCollect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFirstSarSensorTestPass = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onSensorChanged(SensorEvent sensorEvent) {
        int tmp = sensorEvent.sensor.getType();
        // Only events of the configured type update the state flags; other events still reach the
        // result check below.
        if (tmp == FIRST_SAR_SENSOR_TYPE && tmp != -1) {
            // Reads six values, so each event of this type must carry at least six.
            float cs0 = sensorEvent.values[0];
            float cs1 = sensorEvent.values[1];
            float cs2 = sensorEvent.values[2];
            float cs3 = sensorEvent.values[3];
            float cs4 = sensorEvent.values[4];
            float cs5 = sensorEvent.values[5];

            // The states are whole numbers from 0 to 4, so exact float comparison matches them.
            if (cs0 == SAR_STATE_SINGLE_SENSOR_NEAR) {
                mSingleNearChecked = true;
            } else if (cs0 == SAR_STATE_SINGLE_SENSOR_FAR) {
                mSingleFarChecked = true;
            } else if (cs0 == SAR_STATE_DOUBLE_SENSOR_NEAR) {
                mDoubleUpNearChecked = true;
            } else if (cs0 == SAR_STATE_DOUBLE_SENSOR_FAR) {
                mDoubleUpFarChecked = true;
            } else if (cs0 == SAR_STATE_SENSOR_NONE) {
                Logger.t(TAG).d("cs0无效数据!!");
            } else {
                Logger.t(TAG).d("cs0错误数据!!");
            }

            // cs3 reports only the lower antenna's double states; 0 is logged as a single-antenna
            // reading.
            if(cs3 == SAR_STATE_DOUBLE_SENSOR_NEAR){
                mDoubleDownNearChecked = true;
            } else if (cs3 == SAR_STATE_DOUBLE_SENSOR_FAR) {
                mDoubleDownFarChecked = true;
            } else if (cs3 == SAR_STATE_SENSOR_NONE) {
                Logger.t(TAG).d("cs3单天线!!");
            } else {
                Logger.t(TAG).d("cs3错误数据!!");
            }

            // Example: one event with cs0 = 1 and a later one with cs0 = 2 set both single flags,
            // and the sensor passes.
            if (mSingleNearChecked && mSingleFarChecked) {
                Logger.t(TAG).d("单天线采集通过!!");
                mFirstSarSensorTestPass = true;
            }

            // All four double states must be seen, possibly across events, for example (cs0 = 3,
            // cs3 = 3) and then (cs0 = 4, cs3 = 4).
            if (mDoubleUpNearChecked && mDoubleUpFarChecked && mDoubleDownNearChecked && mDoubleDownFarChecked) {
                Logger.t(TAG).d("双天线采集通过!!");
                mFirstSarSensorTestPass = true;
            }

            mFirstSarSensorCurrentData =
                    String.format("\nFirst Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f\n CS3: %f\n CS4: %f\n CS5: %f",
                            cs0, cs1, cs2, cs3, cs4, cs5);

            Log.d(TAG, mFirstSarSensorCurrentData);
        }
        // Success is reported here only when exactly one configured sensor was found; with none,
        // only the timeout can report.
        if (mSarSensorNums == 1) {
            // The !mTestEnd check stops this from running again after success, after the timeout
            // or while stopped.
            if (mFirstSarSensorTestPass && !mTestEnd) {
                Logger.t(TAG).d("sar test success");
                mTestEnd = true;
                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                mTvShowCalibrateResult.setTextColor(Color.GREEN);
                setPassButtonEnable(true);
                // Cancels the timeout so it cannot send a second result.
                mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                // pass() is called automatically only in run-in mode; otherwise the enabled pass
                // button is left to the operator.
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest){
                    pass();
                }
            }
        }
        mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData);
    }

    /**
     * @return 返回需要注册的sensor
     */
    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        if (mSarSensors != null) {
            // Uses the value FIRST_SAR_SENSOR_TYPE holds when this is called, and appends again on
            // every call.
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
        }
        return mSarSensors;
    }

    private void startMonitorSarSensorDataCollect() {
        mHandler.postDelayed(mRunnableMonitorSarSensorDataCollect, SAR_SENSOR_DATA_COLLECT_TIMEOUT);// 判断超时时间
    }

    private String floatToString(float number) {
        return String.format("%f", number);
    }

    /**
     * Returns 0 or 1, depending on whether the sensor manager has a default sensor of the
     * configured type.
     */
    private int getSarSensorNums() {
        int sensorNums = 0;

        if (mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE) != null) {
            Logger.t(TAG).d(" First sar sensor =" + FIRST_SAR_SENSOR_TYPE);
            sensorNums++;
        }

        return sensorNums;
    }

    @Override
    public String getClassName() {
        return CitOdmSarSensorCollectDataActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_sar_sensor_collect_test;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.sar_sensor_collect_test_summary);
    }

}
