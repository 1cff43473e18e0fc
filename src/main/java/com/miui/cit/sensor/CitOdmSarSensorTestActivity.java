/*
 * Runs a SAR sensor test screen that combines a calibration step with a check of near/far
 * readings. onCreate picks the sensor type, counts whether that sensor exists, and arms a 60 s
 * monitor runnable on mHandler. The calibrate button runs the native calibration on a worker
 * thread. The worker posts the outcome back to mHandler, which shows it and sets calibrateResult
 * on the main thread. onSensorChanged latches the near/far states it sees. Once enough states are
 * seen and calibration has succeeded, it ends the test once, guarded by mTestEnd. onStop and
 * onRestart save, pause and resume that end state and the monitor.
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
import com.miui.cit.compate.Compate;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;
import com.xiaomi.sensor.Calibrate;

import java.util.ArrayList;

public class CitOdmSarSensorTestActivity extends CitSensorCheckBaseActivity {

    private static final String TAG = "CitOdmSarSensorTestActivity";
    private TextView mTvShowCurrentAngle;
    private TextView mTvShowCurrentSensorData;
    private TextView mTvShowCalibrateResult;
    private Button mBtnStartCalibrate;

    private ArrayList<Integer> mSarSensors = new ArrayList<Integer>();
    /**
     * Default sensor type. onCreate replaces it with the stored setting unless that setting is -1.
     * getSarSensorNums, getRegisteredSensors, startSarCalibrate and onSensorChanged all use
     * whatever value is current.
     */
    private int FIRST_SAR_SENSOR_TYPE = 33171015;
    /**
     * Either 0 or 1, from getSarSensorNums. With 1, onSensorChanged can end the test; with 0, the
     * calibrate worker returns without doing anything.
     */
    private int mSarSensorNums;
    private boolean mFirstSarSensorTestPass;

    private String mFirstSarSensorCurrentData;

    private static final int MSG_WHAT_SAR_CALIBRATE_RESULT = 1000;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;

    private static final int NO_SAR_MATCH_VALUE = 0;

    private static final int CALIBRATE_RESULT_SUCCESS = 1;
    private static final int CALIBRATE_RESULT_FAIL = 0;

    /**
     * Codes are compared against float event values. The SINGLE codes are only checked in
     * values[0]; the DOUBLE codes are checked in values[0] (upper) and values[3] (lower).
     */
    private float SAR_STATE_SENSOR_NONE = 0;
    private float SAR_STATE_SINGLE_SENSOR_NEAR = 1;
    private float SAR_STATE_SINGLE_SENSOR_FAR = 2;
    private float SAR_STATE_DOUBLE_SENSOR_NEAR = 3;
    private float SAR_STATE_DOUBLE_SENSOR_FAR = 4;

    /**
     * Latched flags: once an event sets one, nothing in this class clears it again.
     */
    private boolean mSingleNearChecked = false;
    private boolean mSingleFarChecked = false;
    private boolean mDoubleUpNearChecked = false;
    private boolean mDoubleUpFarChecked = false;
    private boolean mDoubleDownNearChecked = false;
    private boolean mDoubleDownFarChecked = false;

    private boolean mTestEnd = false;
    /**
     * Snapshot of mTestEnd taken in onStop before mTestEnd is forced to true. onRestart reads it
     * to tell a finished test from an interrupted one.
     */
    private boolean mTestEndedBeforeStop;
    private boolean isStartCalibrate = false;
    /**
     * Set only on the main thread, by mHandler, after a successful calibration. Both pass
     * conditions in onSensorChanged require it.
     */
    private boolean calibrateResult = false;

    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60000;


    /**
     * This no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. That lets the calibrate worker hand its result to UI code here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_WHAT_SAR_CALIBRATE_RESULT) {
                if(msg.arg1 == CALIBRATE_RESULT_FAIL){
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_fail));
                    mTvShowCalibrateResult.setTextColor(Color.RED);
                }else{
                    mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_calibrate_success));
                    mTvShowCalibrateResult.setTextColor(Color.GREEN);
                    calibrateResult = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pass button stays disabled until onSensorChanged sees a complete, calibrated run.
        setPassButtonEnable(false);

        mBtnStartCalibrate = (Button)findViewById(R.id.btn_calibrate);

        mTvShowCurrentAngle = (TextView)findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentAngle.setVisibility(View.GONE);

        mTvShowCurrentSensorData = (TextView)findViewById(R.id.tv_show_current_sar_sensor_data);
        mTvShowCalibrateResult = (TextView)findViewById(R.id.tv_calibrate_result);

        mBtnStartCalibrate.setOnClickListener(sarCalibrateClickListener);

        int tmpSarId = CitSetting.get().getSarSensorID1();
        // A stored value of -1 means no sensor id is configured, so the default type is kept.
        if(tmpSarId != -1){
            FIRST_SAR_SENSOR_TYPE = tmpSarId;
        }

        // Runs after the type override, so the count checks the type that is actually used.
        mSarSensorNums = getSarSensorNums();
        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);

        mFirstSarSensorTestPass = false;
        mTestEnd = false;
        mFirstSarSensorCurrentData = "";

        // On these three device names, writes "1" to the sar_trace sysfs node. onStop writes "0"
        // for the same names.
        if(Build.DEVICE.toLowerCase().contains("dandelion") || Build.DEVICE.toLowerCase().contains("angelica") || Build.DEVICE.toLowerCase().contains("cattail")){
            CitUtils.writeSysValue("/sys/devices/platform/sar_hub_s/sar_trace","1");
        }

        // If the test has not passed within 60 s, the runnable fires. onSensorChanged cancels it
        // on success, and onStop cancels it as well.
        startMonitorSarSensorDataCollect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must be saved before mTestEnd is forced to true on the next lines; otherwise onRestart
        // could never resume an unfinished test.
        mTestEndedBeforeStop = mTestEnd;
        mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
        // Keeps onSensorChanged's success branch from running while stopped, until onRestart
        // clears the flag.
        mTestEnd = true;
        if(Build.DEVICE.toLowerCase().contains("dandelion") || Build.DEVICE.toLowerCase().contains("angelica")||  Build.DEVICE.toLowerCase().contains("cattail")){
            CitUtils.writeSysValue("/sys/devices/platform/sar_hub_s/sar_trace","0");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resume the unfinished test and its timeout when the screen returns.
        if (!mTestEndedBeforeStop) {
            mTestEnd = false;
            startMonitorSarSensorDataCollect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFirstSarSensorTestPass = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void startSarCalibrate(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no sensor, the worker returns without sending a message. The result text
                // stays unchanged, and the button stays disabled from the click.
                if(mSarSensorNums == 0){
                    Logger.t(TAG).e("No Sar Sensor!");
                    return;
                }
                Logger.t(TAG).d("Start Sar sensor calibrate");
                // This blocking native call runs on the worker thread. Its boolean result becomes
                // arg1 of the message below.
                boolean calbrateResult =  Calibrate.nativeCalibrate(FIRST_SAR_SENSOR_TYPE, 0);
                Compate compate = CompateMgr.getCompate("compate_type");
                // The product name is only logged here.
                String product = compate.getProductName().toLowerCase();
                Log.d(TAG, "product name = " + product);

                Message message = mHandler.obtainMessage();
                message.what = MSG_WHAT_SAR_CALIBRATE_RESULT;
                if(calbrateResult){
                    message.arg1 = CALIBRATE_RESULT_SUCCESS;
                    Logger.t(TAG).e("Sar Sensor calibrate success");
                }else{
                    message.arg1 = CALIBRATE_RESULT_FAIL;
                    Logger.t(TAG).e("Sar Sensor calibrate fail");
                }
                isStartCalibrate = true;
                // Sending through mHandler means the result text, its color and calibrateResult
                // are changed on the main thread.
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // Events of any other type skip the parsing but still reach the count check and the text
        // refresh below.
        if(type == FIRST_SAR_SENSOR_TYPE){
            if(type != -1){
                // values[0] carries the single/upper antenna state, values[3] the lower antenna state
                float cs0 = event.values[0];
                // All six values are read, so a matching event must carry at least six entries.
                float cs1 = event.values[1];
                float cs2 = event.values[2];
                float cs3 = event.values[3];
                float cs4 = event.values[4];
                float cs5 = event.values[5];
                // Example: values[0]=1 in one event and 2 in a later one sets both single flags.
                // values[0]=3 and 4 with values[3]=3 and 4 sets all four double flags.
                if(cs0 == SAR_STATE_SINGLE_SENSOR_NEAR){
                    mSingleNearChecked = true;
                }else if(cs0 == SAR_STATE_SINGLE_SENSOR_FAR){
                    mSingleFarChecked = true;
                }else if(cs0 == SAR_STATE_DOUBLE_SENSOR_NEAR){
                    mDoubleUpNearChecked = true;
                }else if(cs0 == SAR_STATE_DOUBLE_SENSOR_FAR){
                    mDoubleUpFarChecked = true;
                }else if(cs0 == SAR_STATE_SENSOR_NONE){
                    Logger.t(TAG).d("cs0无效数据!!");
                }else{
                    Logger.t(TAG).d("cs0错误数据!!");
                }

                if(cs3 == SAR_STATE_DOUBLE_SENSOR_NEAR){
                    mDoubleDownNearChecked = true;
                }else if(cs3 == SAR_STATE_DOUBLE_SENSOR_FAR){
                    mDoubleDownFarChecked = true;
                }else if(cs3 == SAR_STATE_SENSOR_NONE){
                    Logger.t(TAG).d("cs3单天线!!");
                }else{
                    Logger.t(TAG).d("cs3错误数据!!");
                }

                // calibrateResult is checked here, so readings gathered before calibration still
                // count. The pass only registers on the first matching event after calibration
                // succeeds.
                if(mSingleNearChecked && mSingleFarChecked && calibrateResult){
                    Logger.t(TAG).d("单天线采集通过!!");
                    mFirstSarSensorTestPass = true;
                }
                if(mDoubleUpNearChecked && mDoubleUpFarChecked && mDoubleDownNearChecked && mDoubleDownFarChecked&& calibrateResult){
                    Logger.t(TAG).d("双天线采集通过!!");
                    mFirstSarSensorTestPass = true;
                }

                // Rebuilt on each matching event and shown at the end of this method.
                mFirstSarSensorCurrentData = String.format("\n" + "First Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f\n CS3: %f\n CS4: %f\n CS5: %f", cs0,cs1,cs2,cs3,cs4,cs5);
                Log.d(TAG, mFirstSarSensorCurrentData);
            }
        }
        // The only path that ends the test successfully. Setting mTestEnd first makes this branch
        // run once.
        if(mSarSensorNums == 1){
            if(mFirstSarSensorTestPass && !mTestEnd){
                Logger.t(TAG).d("sar test success");
                mTestEnd = true;
                mTvShowCalibrateResult.setText(getString(R.string.sar_sensor_test_success));
                mTvShowCalibrateResult.setTextColor(Color.GREEN);
                setPassButtonEnable(true);
                mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                // In run-in mode pass() is called automatically; otherwise the enabled pass button
                // waits for the user.
                if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                    pass();
                }
            }
        }

        // Runs on every event, so a non-matching event re-shows the last SAR text, which is empty
        // before the first match.
        mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData);
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Appends the FIRST_SAR_SENSOR_TYPE value in effect at call time to the shared list and
        // returns that list.
        if (mSarSensors != null) {
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
        }
        return mSarSensors;
    }

    private View.OnClickListener sarCalibrateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.t(TAG).d("sarCalibrate button is clicked");
            // Disabling the button stops repeated clicks from starting parallel calibrations;
            // nothing in this class enables it again.
            mBtnStartCalibrate.setEnabled(false);
            startSarCalibrate();
        }
    };

    private void startMonitorSarSensorDataCollect() {
        // Each call schedules a full 60 s delay, so a resume from onRestart starts the wait over.
        mHandler.postDelayed(mRunnableMonitorSarSensorDataCollect, SAR_SENSOR_DATA_COLLECT_TIMEOUT);
    }

    private Runnable mRunnableMonitorSarSensorDataCollect = new Runnable() {

        @Override
        public void run() {
            Message message = mHandler.obtainMessage();
            // With one sensor, the message code reflects mFirstSarSensorTestPass; with zero
            // sensors, the message keeps its default what of 0.
            if(mSarSensorNums == 1){
                if(mFirstSarSensorTestPass){
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS;
                }else{
                    message.what = MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL;
                }
            }

            mHandler.sendMessage(message);
        }
    };

    private int getSarSensorNums() {
        int sensorNums = 0;
        // The count is 1 if SensorManager has a default sensor of the chosen type, and 0
        // otherwise.
        if(mSensorManager.getDefaultSensor(FIRST_SAR_SENSOR_TYPE) != null){
            Logger.t(TAG).d(" First sar sensor =" + FIRST_SAR_SENSOR_TYPE);
            sensorNums ++;
        }
        return sensorNums;
    }

    @Override
    public String getClassName() {
        return CitOdmSarSensorTestActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.sar_sensor_test_description);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_sar_sensor_test;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.sar_sensor_test_description);
    }

    @Override
    protected String getSummary(Context context) {
        return getString(R.string.sar_sensor_test_summary);
    }

    private String floatToString(float number){
        // Uses %f, which gives six decimal places, for example 1.0f becomes "1.000000".
        return String.format("%f", number);
    }
}
