/*
 * Runs a two-phase SAR sensor check while the device is held within a set tilt range. The
 * accelerometer gives the tilt angle. Each SAR channel must first report far readings inside
 * configured ranges, then, after a pause, near readings inside other ranges. onCreate loads the
 * per-region JSON config, gathers the sensor IDs to register and posts a 60-second timeout on the
 * main-looper handler; onResume and onPause register and unregister those sensors. The collect
 * button checks the angle, opens the data file, arms the far phases and starts a polling thread
 * that aborts the run if the angle leaves range. onSensorChanged routes each event, refreshes the
 * screen and, once both pass flags hold, enables the pass button and cancels the timeout.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cit.sensor.SarSensorCheckItemConfigInfo.SarSensorConfig;
import com.miui.cit.sensor.SarSensorCheckItemConfigInfo.SarThresholdVal;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import i.PathUtils;
import com.miui.cit.manager.ConfigManager.ConfigTable;
import l0.LogUtils;
import q0.TagLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events for every registered sensor ID, SAR and accelerometer alike, arrive through the single
 * onSensorChanged callback of this listener.
 */
public class CitSarSensorCollectDataCheckActivity extends CitBaseActivity implements SensorEventListener {

    static final String TAG = CitSarSensorCollectDataCheckActivity.class.getSimpleName();
    /**
     * Evaluated once when the class loads, so the application instance and its external cache
     * directory must already be available; the collected-data file path is built from it.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = PathUtils.join(SAR_ROOT_PATH, "sar_sensor_collect_data.txt");
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS = 1001;
    private static final int MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL = 1002;
    private static final int MSG_WHAT_CURRENT_ANGLE_FAIL = 1003;
    private static final int MSG_START_COLLECT_NEAR_FIRST_SAR = 1004;
    private static final int MSG_START_COLLECT_NEAR_SECOND_SAR = 1005;
    private static final int MSG_START_SELF_CALI_SAR = 1006;
    private static final int ACCELEROMETER_SENSOR_TYPE = Sensor.TYPE_ACCELEROMETER;
    /**
     * Milliseconds before the timeout runnable judges the run; it is posted from onCreate, so the
     * clock starts when the screen opens, not when the collect button is pressed.
     */
    private static final int SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60000;
    /**
     * The near phase passes after this many consecutive events with every checked channel inside
     * its near range; a single miss resets the count to zero.
     */
    private static final int SAR_SENSOR_DATA_N_IN_THRESHOLD = 3;
    /**
     * The far phase needs this many consecutive in-range events; e.g. hit, hit, miss, hit gives
     * counts 1, 2, 0, 1, and only reaching 5 passes the phase.
     */
    private static final int SAR_SENSOR_DATA_F_IN_THRESHOLD = 5;

    private DecimalFormat mDecimalFormat;
    /**
     * Sensor type values matched in onSensorChanged to route an event to the first or the second
     * channel processor.
     */
    protected static final int FIRST_SAR_SENSOR_TYPE = 33171015;
    protected static final int SECOND_SAR_SENSOR_TYPE = 33171016;

    /**
     * Set by startCollectData; while true every SAR event is also appended as one line to the data
     * file.
     */
    private boolean isStartCollectData = false;
    protected SensorManager mSensorManager;
    protected Button mStartCollectDataBt;
    protected Button mFakeCaliBt;
    private TextView mTvShowCurrentAngle;
    private TextView mTvShowCurrentSensorData;
    public TextView mTvShowCalibrateResult;

    private TextView mTvShowCurrentSecondSensorData;
    TextView mTvShowSecondSarResult;
    /**
     * The far flags are set by startCollectData and cleared when their phase passes; the near
     * flags are set only by delayed handler messages sent after the matching far phase passes.
     */
    boolean mStartCollectFirstSarFDatas = false;
    boolean mStartCollectFirstSarNDatas = false;
    boolean mStartCollectSecondSarFDatas = false;
    boolean mStartCollectSecondSarNDatas = false;
    /**
     * Delay in milliseconds between a far phase passing and its near phase being armed, leaving
     * time to bring the object close.
     */
    private int TIME_FROM_FAR_NEAR = 3000;

    private int mFirstSarChanelNum = 9;      // sar channel num
    private int mSecondSarChanelNum = 9;

    /**
     * Overwritten from the config's sar_sensor_num in onCreate; stays 1 when no config could be
     * loaded.
     */
    public int mSarNumConfig = 1; // 1 represents one sar , 2 represents two sar
    private String mProductName;

    private WriteFileOperate mSarSensorFileWriter;

    /**
     * Written by the accelerometer branch of onSensorChanged and read by the polling thread
     * through isCanCollect.
     */
    private double mCurrentAngle;
    private String mCurrentAnglePrefix;

    private boolean supportShowFakeCaliBt = false;  // 默认不显示假校准按钮
    private List mSarSensorRegionConfigInfos = new ArrayList<>();   // 根据"region_name"映射列表，容器里只放了当前region的配置
    public SarSensorCheckItemConfigInfo mSarSensorCheckItemConfigInfo = null; // 当前region的配置

    /**
     * Sensor type IDs to register: those from every loaded region config, followed by the
     * accelerometer.
     */
    private List sarSensorIDList = new ArrayList<>();
    /**
     * Started in initCaliHandler; caliHandler runs on this thread's looper, while mHandler runs on
     * the main looper so its handleMessage may touch views.
     */
    private HandlerThread handlerThread = new HandlerThread("handlerThread");
    Handler caliHandler;
    Handler mHandler = new SarHandler(this);
    /**
     * Both listeners are instances of one class that dispatches on the clicked view's id, so the
     * int argument does not change their behaviour.
     */
    private View.OnClickListener sarFakeCaliButtonClickListener = new SarClickListener(this, 0);
    private View.OnClickListener sarButtonClickListener = new SarClickListener(this, 1);

    private SarSensorConfig mFirstSarSensorConfig;  //第一路配置
    private SarSensorConfig mSecondSarSensorConfig; //第二路配置

    /**
     * Consecutive in-range event counts per channel and phase, compared against
     * SAR_SENSOR_DATA_F_IN_THRESHOLD and SAR_SENSOR_DATA_N_IN_THRESHOLD.
     */
    private int mFirstSarSensorFDataInThresholdNums;
    private int mFirstSarSensorNDataInThresholdNums;
    private int mSecondSarSensorFDataInThresholdNums;
    private int mSecondSarSensorNDataInThresholdNums;

    /**
     * Last formatted readings per channel; onSensorChanged shows them on every event,
     * accelerometer events included, and onCreate starts them empty.
     */
    private String mFirstSarSensorCurrentData;
    private String mSecondSarSensorCurrentData;

    /**
     * Checked together in onSensorChanged and by the timeout runnable; with one SAR the second
     * flag is preset true in onCreate so only one channel has to pass.
     */
    boolean mFirstSarSensorTestPass;
    boolean mSecondSarSensorTestPass;
    /**
     * While false the angle polling loop keeps running; sarBtClickFunc clears it before starting
     * the thread, and it is set again once both channels pass.
     */
    boolean mExitCheckCurrentAngle;

    /**
     * Set in onStop; it ends the angle polling loop and makes the success message return early.
     */
    boolean mTestEnd = false;

    public static String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sensor_sar_data_collect_check_title);
    }

    @Override
    public String getClassName() {
        return CitSarSensorCollectDataCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return getString(R.string.sensor_sar_data_collect_check_title);
    }

    @Override
    public String getSummary(Context context) {
        return getString(R.string.sensor_sar_data_collect_check_summary);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sensor_sar_data_collect_check;
    }

    private String floatToString(float f) {
        return String.format("%f", f);
    }

    //获取字段 "sar_sensor_id"的值
    private void getSarSensorsID(){
        // Walks every region config in the list and gathers each sensor's ID; the accelerometer is
        // appended afterwards unconditionally, so tilt events are requested even when no SAR
        // config was loaded.
        int num = mSarSensorRegionConfigInfos.size(); //单一列表的元素个数
        for (int i = 0; i < num; i++){
            ArrayList temp = (ArrayList) ((SarSensorCheckItemConfigInfo)mSarSensorRegionConfigInfos.get(i)).getSarSensorConfigList();
            for (int j = 0; j < temp.size(); j++){
                SarSensorConfig s = (SarSensorConfig)temp.get(j);
                int id = s.getSensorID();
                sarSensorIDList.add(id);
            }
        }
        sarSensorIDList.add(ACCELEROMETER_SENSOR_TYPE);
    }

    private void initCaliHandler() {
        // getLooper needs a started thread to return its looper, and starting a thread twice
        // throws, so this runs only once, from onCreate.
        handlerThread.start();
        caliHandler = new SarHandler(this, handlerThread.getLooper());
    }

    /**
     * Both constructors ignore the activity argument; as an inner class the handler reaches the
     * activity's fields directly. The one-argument form binds to the main looper.
     */
    class SarHandler extends Handler {
        public SarHandler(CitBaseActivity citBaseActivity) {
            super(Looper.getMainLooper());
        }

        public SarHandler(CitBaseActivity citBaseActivity, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Sent by the timeout runnable when a required channel has not passed; the collect
                // button is re-enabled so a new run can be started.
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL:
                    mStartCollectDataBt.setEnabled(true);
                    LogUtils.d(TAG, "SAR SENSOR DATA COLLECT CHECK FAIL");
                    Toast.makeText(CitSarSensorCollectDataCheckActivity.this, getString(R.string.sensor_sar_data_collect_check_unpassed), Toast.LENGTH_SHORT).show();
                    mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                    break;
                // Sent by the polling thread when the angle leaves range; pending near-phase arm
                // messages are dropped and all four phase flags cleared so later events stop
                // counting, then the button is re-enabled.
                case MSG_WHAT_CURRENT_ANGLE_FAIL:
                    LogUtils.d(TAG, "MSG_WHAT_CURRENT_ANGLE_FAIL.");
                    Toast.makeText(CitSarSensorCollectDataCheckActivity.this, getString(R.string.sensor_sar_test_fail), Toast.LENGTH_SHORT).show();
                    mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                    mHandler.removeMessages(MSG_START_COLLECT_NEAR_FIRST_SAR);
                    mHandler.removeMessages(MSG_START_COLLECT_NEAR_SECOND_SAR);
                    mStartCollectFirstSarFDatas = false;
                    mStartCollectFirstSarNDatas = false;
                    mStartCollectSecondSarFDatas = false;
                    mStartCollectSecondSarNDatas = false;
                    mStartCollectDataBt.setEnabled(true);
                    break;
                case MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:
                    LogUtils.d(TAG, "processFirstSarSensorData MSG_WHAT_SAR_SENSOR_DATA_COLLECT_SUCCESS:");
                    if (mTestEnd){
                        return;
                    }
                    break;
                // Arrives TIME_FROM_FAR_NEAR ms after the first channel's far phase passed; from
                // then on first-channel events are checked against near bounds.
                case MSG_START_COLLECT_NEAR_FIRST_SAR:
                     mStartCollectFirstSarNDatas = true;
                     break;

                case MSG_START_COLLECT_NEAR_SECOND_SAR:
                     // The near phase of the second channel is armed whenever at least one SAR is
                     // configured, so a single SAR of the second type can also reach its near check.
                     if (mSarNumConfig >= 1) {
                         mStartCollectSecondSarNDatas = true;
                     }
                     break;

                default:
                    break;
            }
        }
    }

    class SarClickListener implements View.OnClickListener {
        public SarClickListener(CitSarSensorCollectDataCheckActivity citSarSensorCollectDataCheckActivity, int n) {
        }

        @Override
        public void onClick(View view) {
            // The same listener serves both buttons, so the view id picks the action.
            switch (view.getId()) {
                case R.id.button_collect_data:
                    sarBtClickFunc();
                    break;
                case R.id.button_fake_cali:
                    // Disabling clicks keeps the message from being queued more than once per
                    // screen.
                    mHandler.sendEmptyMessage(MSG_START_SELF_CALI_SAR);
                    mFakeCaliBt.setClickable(false);
                default:
                    break;
            }
        }
    }

    /**
     * Inclusive 130 to 140 degree window: 135.0 passes, 129.9 and 140.1 fail; a NaN angle fails
     * because every comparison with NaN is false.
     */
    final boolean isCanCollect() {
        return 130 <= mCurrentAngle &&  mCurrentAngle <= 140;
    }

    /**
     * Refuses to start when the angle is out of range. Otherwise it disables the button so a run
     * cannot be started twice, arms collection, and clears the exit flag before starting the
     * polling thread, since the loop would end at once if the flag were still set.
     */
    public void sarBtClickFunc(){
        if (!isCanCollect()) {
            Toast.makeText(CitSarSensorCollectDataCheckActivity.this, getString(R.string.sensor_sar_angle_fail),1).show();
            Log.d(TAG, getString(R.string.sensor_sar_angle_fail));
            return;
        }
        mStartCollectDataBt.setEnabled(false);
        startCollectData();
        mExitCheckCurrentAngle = false;
        startCheckCurrentAngle();
    }

    /**
     * Mode 0 of SarRunnable: the timeout check posted by startMonitorSarSensorDataCollect.
     */
    private Runnable mRunnableMonitorSarSensorDataCollect = new SarRunnable(this, 0);

    // 处理第一路sar传感器数据
    private void processFirstSarSensorData(int eventType, SensorEvent sensorEvent) {
        // Picks the config whose sensor ID matches the event type; when none matches, the config
        // found on an earlier call is reused.
        for (SarSensorConfig config : (ArrayList<SarSensorConfig>)mSarSensorCheckItemConfigInfo.getSarSensorConfigList()) {
            if (eventType == config.getSensorID()) {
                mFirstSarSensorConfig = config;
                break;
            }
        }

        // Copies only the configured channel count from the event, so sensorEvent.values must hold
        // at least that many entries.
        int channelNum = mFirstSarSensorConfig.getChanelTotalNum();
        float[] firstSarSensorValArray = new float[channelNum];
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("First Sar Sensor:");
        for (int i = 0; i < channelNum; i++) {
            firstSarSensorValArray[i] = sensorEvent.values[i];
            LogUtils.d(TAG, "!! SAR_SENSOR_TYPE: " + eventType + " ,firstSarSensorValArray, " + i + " :" + firstSarSensorValArray[i]);
            stringBuilder.append("\nCS" + i + ": " + firstSarSensorValArray[i]);
        }

        this.mFirstSarSensorCurrentData = stringBuilder.toString();
        // Each threshold entry names one channel index with its far and near bounds; channels not
        // named are never checked.
        SarThresholdVal[] firstSarSensorCheckSetConfigArray = mFirstSarSensorConfig.getSarThresholdValArray();

        if (mStartCollectFirstSarFDatas) {
            // isInThreshold ends true only when the loop finishes without a miss, and an empty
            // threshold array leaves it true. Absolute values are compared, so readings of -12 and
            // 12 are judged alike.
            boolean isAllInThreshold = false;
            boolean isInThreshold = true;

            for (SarThresholdVal thresholdConfig : firstSarSensorCheckSetConfigArray) {
                int b = thresholdConfig.getCheckSarChanelNum();
                float absFirstValue = Math.abs(firstSarSensorValArray[b]);
                if (absFirstValue < thresholdConfig.getMinFarVal() || absFirstValue > thresholdConfig.getMaxFarVal()) {
                    LogUtils.d(TAG, "本波次数据没有落在远离场景的阈值范围之内");
                    isInThreshold = false;
                    break;
                }
                isInThreshold = true;
            }
            if (isInThreshold) {
                isAllInThreshold = true;
            }

            if (isAllInThreshold) {
                mFirstSarSensorFDataInThresholdNums++;
            } else {
                this.mFirstSarSensorFDataInThresholdNums = 0;
            }

            LogUtils.d(TAG, "** check the data in faraway status,mFirstSarSensorFDataInThresholdNums's val : " + this.mFirstSarSensorFDataInThresholdNums);
            // On the fifth consecutive hit the far phase stops, a delayed message arms the near
            // phase, and the result text shows the far pass.
            if (this.mFirstSarSensorFDataInThresholdNums >= SAR_SENSOR_DATA_F_IN_THRESHOLD) {
                LogUtils.d(TAG,"FirstSarSensorFData采集通过，控制挡板靠近手机");
                mStartCollectFirstSarFDatas = false; // 停止采集远离数据
                mHandler.sendEmptyMessageDelayed(MSG_START_COLLECT_NEAR_FIRST_SAR, TIME_FROM_FAR_NEAR); // 延迟采集靠近数据
                mTvShowCalibrateResult.setText("First SAR :" + getString(R.string.sensor_sar_data_collect_check_passed));
                mTvShowCalibrateResult.setTextColor(-16711936);
                LogUtils.d(TAG, "** check data pass,in far away status **");
            }
        }

        // The near check uses the same channels with the near bounds; after three consecutive hits
        // the channel is marked passed and the phase stops.
        if (mStartCollectFirstSarNDatas) {
            boolean isAllInThreshold = false;
            boolean isInThreshold = true;

            for (SarThresholdVal thresholdConfig : firstSarSensorCheckSetConfigArray) {
                int b = thresholdConfig.getCheckSarChanelNum();
                float absFirstValue = Math.abs(firstSarSensorValArray[b]);

                if (absFirstValue < thresholdConfig.getMinNearVal() || absFirstValue > thresholdConfig.getMaxNearVal()) {
                    LogUtils.d(TAG, "本波次数据没有落在靠近场景的阈值范围之内");
                    isInThreshold = false;
                    break;
                }
                isInThreshold = true;
            }

            if (isInThreshold) {
                isAllInThreshold = true;
            }

            if (isAllInThreshold) {
                mFirstSarSensorNDataInThresholdNums++;
            } else {
                mFirstSarSensorNDataInThresholdNums = 0;
            }

            LogUtils.d(TAG, "** check the data in near status,mFirstSarSensorNDataInThresholdNums's val : " + this.mFirstSarSensorNDataInThresholdNums);
            if (this.mFirstSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                LogUtils.d(TAG, "FirstSarSensorNData采集通过,采集通过");
                mStartCollectFirstSarNDatas = false;
                mFirstSarSensorTestPass = true;
            }

        }

        // Each event writes one line, e.g. with two channels "First sar,CS0:1.0, CS1:2.0" followed
        // by a newline.
        if (isStartCollectData) {
            StringBuilder logCollectFirstSarData = new StringBuilder();
            logCollectFirstSarData.append("First sar,");
            for (int i = 0; i < channelNum; i ++) {
                logCollectFirstSarData.append("CS" + i + ":" + firstSarSensorValArray[i]);
                if (i != (channelNum - 1)) {
                    logCollectFirstSarData.append(", ");
                } else if (i == (channelNum - 1)) {
                    logCollectFirstSarData.append("\n");
                }
            }
            mSarSensorFileWriter.writeFile(logCollectFirstSarData.toString());
        }
    }

    /**
     * Applies the same far-then-near procedure as processFirstSarSensorData to the second sensor
     * type, with its own counters, flags and result view.
     */
    private void processSecondSarSensor(int eventType, SensorEvent sensorEvent) {
        for (SarSensorConfig config: (ArrayList<SarSensorConfig>) mSarSensorCheckItemConfigInfo.getSarSensorConfigList()) {
            if (eventType == config.getSensorID()) {
                mSecondSarSensorConfig = config;
                break;
            }
        }

        int channelNum = mSecondSarSensorConfig.getChanelTotalNum();
        float[] secondSarSensorValArray = new float[channelNum];
        StringBuilder stringBuilder = new StringBuilder();

        // With one configured SAR the second sensor type is the only channel, so it is labelled as
        // the first.
        String sarTitle;
        if (mSarNumConfig == 1) {
            sarTitle = "\nFirst Sar Sensor:";
        } else {
            sarTitle = "\nSecond Sar Sensor:";
        }
        stringBuilder.append(sarTitle);

        for (int i = 0; i < channelNum; i++) {
            secondSarSensorValArray[i] = sensorEvent.values[i];
            LogUtils.d(TAG, "!! SAR_SENSOR_TYPE: " + eventType + " ,secondSarSensorValArray, " + i + " :" + secondSarSensorValArray[i]);
            stringBuilder.append("\nCS" + i + ": " + secondSarSensorValArray[i]);
        }

        mSecondSarSensorCurrentData = stringBuilder.toString();
        SarThresholdVal[] secondSarSensorCheckSetConfigArray = mSecondSarSensorConfig.getSarThresholdValArray();

        if (mStartCollectSecondSarFDatas) {
            boolean isAllInThreshold = false;
            boolean isInThreshold = true;

            for (SarThresholdVal twoThresholdConfig : secondSarSensorCheckSetConfigArray) {
                int b = twoThresholdConfig.getCheckSarChanelNum();
                float absTwoCaliFarStatus = Math.abs(secondSarSensorValArray[b]);

                if (absTwoCaliFarStatus < twoThresholdConfig.getMinFarVal() || absTwoCaliFarStatus > twoThresholdConfig.getMaxFarVal()) {
                    LogUtils.d(TAG, "本波次数据没有落在远离场景的阈值范围之内");
                    isInThreshold = false;
                    break;
                }
                isInThreshold = true;
            }

            if (isInThreshold) {
                isAllInThreshold = true;
            }

            LogUtils.d(TAG, "** mSecondSarSensorFDataInThresholdNums: " + mSecondSarSensorFDataInThresholdNums);
            if (isAllInThreshold) {
                mSecondSarSensorFDataInThresholdNums++;
            } else {
                mSecondSarSensorFDataInThresholdNums = 0;
            }

            if (mSecondSarSensorFDataInThresholdNums >= SAR_SENSOR_DATA_F_IN_THRESHOLD) {
                TagLogger.of(TAG).d("CollectSecondSarFDatas 采集通过，控制挡板靠近手机");
                mStartCollectSecondSarFDatas = false;
                // Same delayed arming as the first channel, through
                // MSG_START_COLLECT_NEAR_SECOND_SAR.
                mHandler.sendEmptyMessageDelayed(MSG_START_COLLECT_NEAR_SECOND_SAR, TIME_FROM_FAR_NEAR);
                mTvShowSecondSarResult.setText(sarTitle + getString(R.string.sensor_sar_data_collect_check_passed));
                mTvShowSecondSarResult.setTextColor(-16711936);
            }

        }

        if (mStartCollectSecondSarNDatas) {
            // isPassNear starts true and is cleared only by a miss, so an empty threshold array
            // also counts as a hit.
            boolean isPassNear = true;
            for (SarThresholdVal twoThresholdConfig: secondSarSensorCheckSetConfigArray) {
                int b = twoThresholdConfig.getCheckSarChanelNum();
                float absTwoCaliNearStatus = Math.abs(secondSarSensorValArray[b]);

                if (absTwoCaliNearStatus < twoThresholdConfig.getMinNearVal() || absTwoCaliNearStatus > twoThresholdConfig.getMaxNearVal()) {
                    LogUtils.d(TAG, "本波次数据没有落在靠近场景的阈值范围之内");
                    isPassNear = false;
                    break;
                }
            }
            LogUtils.d(TAG, "** mSecondSarSensorNDataInThresholdNums: " + mSecondSarSensorNDataInThresholdNums + ",isPassNear: " + isPassNear);

            if (isPassNear) {
                mSecondSarSensorNDataInThresholdNums++;
            } else {
                mSecondSarSensorNDataInThresholdNums = 0;
            }

            LogUtils.d(TAG, "** check the data in near status,mSecondSarSensorNDataInThresholdNums's val : " + mSecondSarSensorNDataInThresholdNums);
            if (mSecondSarSensorNDataInThresholdNums >= SAR_SENSOR_DATA_N_IN_THRESHOLD) {
                LogUtils.d(TAG, "SecondSarSensorNData采集通过,采集通过");
                mStartCollectSecondSarNDatas = false;
                mSecondSarSensorTestPass = true;
                // In single-SAR mode this sensor decides the overall result, so the first pass
                // flag is set as well.
                if (mSarNumConfig == 1) {
                    mFirstSarSensorTestPass = true;
                }
            }
        }

        if (isStartCollectData) {
            StringBuilder secondSarBuilder = new StringBuilder();
            secondSarBuilder.append("second sar,");
            for (int i = 0; i < channelNum; i++) {
                secondSarBuilder.append("CS" + i + ":" + secondSarSensorValArray[i]);
                if (i != (channelNum - 1)) {
                    secondSarBuilder.append(", ");
                } else if (i == (channelNum - 1)) {
                    secondSarBuilder.append("\n");
                }
            }
            mSarSensorFileWriter.writeFile(secondSarBuilder.toString());
        }
    }

    /**
     * Keeps the region entries that match the system region, parses each one's sensor list and
     * thresholds, and makes the first kept entry current. Any exception, such as a missing JSON
     * key or get(0) on an empty list, is caught and leaves mSarSensorCheckItemConfigInfo
     * unassigned.
     */
    public void getParamsFormJsonConfig() {
        int size;
        try {
            ConfigTable configTable = getConfigTable();
            if (configTable == null) {
                LogUtils.w(TAG , "!! configTable = null !!");
                return;
            }
            // 找到region_config下的列表
            List<JSONObject> m = configTable.getList("region_config", new ArrayList<JSONObject>(), JSONObject.class);
            LogUtils.d(TAG, "** regionConfigList.size: " + m.size());
            if (m.size() == 0) {
                LogUtils.d(TAG, "** regionConfigList.size: " + m.size());
                return;
            }

            String str5 = LogUtils.getProp("ro.miui.build.region");
            LogUtils.d(TAG, "** sysRegion: " + str5);
            for (int i = 0; i < m.size(); i++) { //遍历列表的子项
                JSONObject jSONObject = m.get(i);
                String regionName = jSONObject.optString("region_name", ""); // 获取region_name的值
                LogUtils.d(TAG, "** get regionName form json: " + regionName);
                // A "cn" system region keeps only entries named "cn". In the else branch the
                // system region is already not "cn", so the test reduces to skipping every entry
                // not named "global".
                if (str5.equals("cn")) {        //系统region是cn
                    if (!regionName.equals("cn")) {         //region_name不是cn
                        LogUtils.d(TAG, "**  sysRegion is cn and regionName is not cn,will continue **");
                        continue;
                    }
                } else if (str5.equals("cn") || !regionName.equals("global")) {  //系统region不是cn且region_name不是global
                    LogUtils.d(TAG, "**  sysRegion is not cn and regionName is not global,will continue **");
                    continue;
                }

                // Defaults are set first, then overwritten from JSON; getInt and getJSONArray
                // throw on missing keys, which ends parsing through the catch block.
                SarSensorCheckItemConfigInfo sarRegionConfig = new SarSensorCheckItemConfigInfo();
                sarRegionConfig.setShowFakeCaliBt(false);
                sarRegionConfig.setSarSensorNum(0);
                sarRegionConfig.setSarSensorConfigList(new ArrayList());
                int sarSensorNum = jSONObject.getInt("sar_sensor_num");
                boolean isShowFakeCaliBt = jSONObject.optBoolean("show_fake_cali_bt", false);
                sarRegionConfig.setSarSensorNum(sarSensorNum);
                sarRegionConfig.setShowFakeCaliBt(isShowFakeCaliBt);
                JSONArray jSONArray = jSONObject.getJSONArray("sar_sensors_config"); //获取字段"sar_sensors_config"的值
                LogUtils.d(TAG, "** sarSensorConfigArray.length: " + jSONArray.length());
                // A count mismatch returns before this region is added and before the assignment
                // at the end, so no config becomes current.
                if (jSONArray.length() != sarSensorNum) {
                    LogUtils.w(TAG, "!!  config error, sarSensorNum != sarSensorConfigArray.length,will return !!");
                    return;
                }

                for (int i2 = 0; i2 < jSONArray.length(); i2++) { //遍历字段"sar_sensors_config"对应的列表
                    SarSensorConfig sarSensorConfig = new SarSensorConfig();
                    sarSensorConfig.setChanelTotalNum(0);
                    sarSensorConfig.setSarThresholdValArray(null);
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                    int sarID = jSONObject2.getInt("sar_sensor_id");
                    int sarChanelTotalNum = jSONObject2.getInt("sar_chanel_total_num");
                    JSONArray needCheckSetStrLable = jSONObject2.getJSONArray("need_check_set_config");
                    String[] needCheckSetStrArray = new String[needCheckSetStrLable.length()];
                    int[] needCheckSetIntArray = new int[needCheckSetStrLable.length()];
                    // Each entry must be a JSON integer, since the Integer cast throws otherwise.
                    for (int k = 0; k < needCheckSetStrLable.length(); k++) {
                        needCheckSetIntArray[k] = ((Integer) needCheckSetStrLable.get(k)).intValue();
                    }

                    JSONArray jSONArray3 = jSONObject2.getJSONArray("threshold_check_data_config");
                    // Threshold strings pair one-to-one with the channel indices, so the two
                    // arrays must be the same length; a mismatch returns without a current config.
                    if (jSONArray3.length() != needCheckSetStrLable.length()) {
                        LogUtils.w(TAG, "!!  config error, needCheckSetStrArray'length != thresHoldJsonArray.length,will return !!");
                        return;
                    }

                    for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                        // Threshold entries must be JSON strings; how they become SarThresholdVal
                        // values is left to setThresholdConfigArray.
                        needCheckSetStrArray[i3] = (String) jSONArray3.get(i3);
                    }
                    sarSensorConfig.setNeedCheckSetArrery(needCheckSetIntArray);
                    sarSensorConfig.setSensorID(sarID);
                    sarSensorConfig.setThresholdConfigArray(needCheckSetStrArray);
                    sarSensorConfig.setChanelTotalNum(sarChanelTotalNum);
                    sarRegionConfig.addSarSensorConfig(sarSensorConfig);
                    LogUtils.d(TAG, "** thresHoldJsonArray: " + jSONArray3);
                    LogUtils.d(TAG, "**sarID: " + sarID + ",showFakeCaliBt: " + isShowFakeCaliBt + ",sarChanelTotalNum: " + sarChanelTotalNum);
                }
                this.mSarSensorRegionConfigInfos.add(sarRegionConfig);
            }
            size = mSarSensorRegionConfigInfos.size();
            LogUtils.d(TAG, "** after mSarSensorRegionConfigInfos'size: " + size);
            // More than one match is only logged; the first kept entry still becomes current.
            if (size != 1) {
                LogUtils.w(TAG, "!! mSarSensorRegionConfigInfos error !!");
            }
            this.mSarSensorCheckItemConfigInfo = (SarSensorCheckItemConfigInfo) mSarSensorRegionConfigInfos.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a new table from the manager when no item config exists, so the caller's null
     * check only guards that fallback.
     */
    public ConfigTable getConfigTable(){
        String itemTag = "home_sensor_sar_data_collect_check";
        ConfigTable configTable = HomeMenuConfigManager.getInstance().getItemConfig(itemTag);
        if (null == configTable) {
            configTable = HomeMenuConfigManager.getInstance().newConfigTable();
        }
        return configTable;
    }

    /**
     * Called from onResume; each ID is resolved through getDefaultSensor and registered with this
     * activity as the listener.
     */
    private void registerSarSensors() {
        for (int id: (List<Integer>)sarSensorIDList) {
            LogUtils.d(TAG , "sarSensorIDList: " + id);
            Sensor sensor = mSensorManager.getDefaultSensor(id);
            mSensorManager.registerListener(this, sensor, 3);  //SensorManager.SENSOR_DELAY_NORMAL：正常
        }
    }

    /**
     * Mirrors registerSarSensors from onPause, so no events arrive while the screen is paused.
     */
    private void unRegisterSarSensors() {
        for (int id: (List<Integer>)sarSensorIDList) {
            mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(id));
        }
    }

    /**
     * When the writer is not in MIUI mode, an old data file is deleted and a fresh append writer
     * opened; open failures are only printed.
     */
    private void startCollectData() {
        WriteFileOperate sarFileWriter = mSarSensorFileWriter;
        if (!sarFileWriter.mIsMiui) {
            String str2 = sarFileWriter.mPath;
            if (!TextUtils.isEmpty(str2)) {
                if (!TextUtils.isEmpty(str2)) {
                    File file = new File(str2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                File file2 = new File(str2);
                try {
                    sarFileWriter.mFileWriter = new FileWriter(file2, true);
                    sarFileWriter.mBufferWriter = new BufferedWriter(sarFileWriter.mFileWriter);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Both far flags are set even with one SAR; which processor receives events decides which
        // phase actually runs.
        mSarSensorFileWriter.writeFile("Begin collect Sar Sensor Data\n");
        isStartCollectData = true;
        mStartCollectFirstSarFDatas = true;
        mStartCollectSecondSarFDatas = true;
        // The fake-calibration button is hidden once a run begins.
        if (mFakeCaliBt.getVisibility() == View.VISIBLE) {
            mFakeCaliBt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "*********** onAccuracyChanged ***********");
    }

    /**
     * Order matters: views are looked up before listeners are attached, and the config is parsed
     * before getSarSensorsID reads the region list and before mSarNumConfig is taken from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCaliHandler();
        setPassButtonEnable(false);
        Log.d(TAG , "** Build.PRODUCT.toLowerCase :" + Build.DEVICE.toLowerCase());
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mCurrentAnglePrefix = getString(R.string.sensor_foldable_angle_prefix);
        mStartCollectDataBt = (Button) findViewById(R.id.button_collect_data);
        mFakeCaliBt = (Button) findViewById(R.id.button_fake_cali);
        mTvShowCurrentAngle = (TextView) findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentSensorData = (TextView) findViewById(R.id.tv_show_current_first_sensor_data);
        mTvShowCalibrateResult = (TextView) findViewById(R.id.tv_show_collect_result);
        mTvShowCurrentSecondSensorData = (TextView) findViewById(R.id.tv_show_current_second_sensor_data);
        mTvShowSecondSarResult = (TextView) findViewById(R.id.tv_show_second_sar_result);
        mStartCollectDataBt.setOnClickListener(this.sarButtonClickListener);
        mFakeCaliBt.setOnClickListener(this.sarFakeCaliButtonClickListener);
        mProductName = Build.DEVICE.toLowerCase();
        Log.d(TAG, "** mProductName: " + mProductName);
        getParamsFormJsonConfig(); //读取测试配置
        getSarSensorsID();

        if (mSarSensorCheckItemConfigInfo != null) {
            mSarNumConfig = mSarSensorCheckItemConfigInfo.getSarSensorNum();
            supportShowFakeCaliBt = mSarSensorCheckItemConfigInfo.getShowFakeCaliBt();
        }

        if (!supportShowFakeCaliBt) mFakeCaliBt.setVisibility(View.GONE);

        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartCollectFirstSarFDatas = false;
        mStartCollectFirstSarNDatas = false;

        // With one SAR only one channel must pass, so the second flag starts true; with two, both
        // counters and the flag are reset.
        if (mSarNumConfig == 1) {
            mSecondSarSensorTestPass = true;
        } else if (mSarNumConfig == 2 && mSarSensorCheckItemConfigInfo != null) {
            mSecondSarSensorFDataInThresholdNums = 0;
            mSecondSarSensorNDataInThresholdNums = 0;
            mSecondSarSensorTestPass = false;
        }

        mTestEnd = false;
        // Two decimals, e.g. 135.456 shows as "135.46"; "#" drops a zero integer part, so 0.5
        // shows as ".50".
        mDecimalFormat = new DecimalFormat("#.00");
        mFirstSarSensorCurrentData = "";
        mSecondSarSensorCurrentData = "";
        String str5 = SAR_FILE_PATH;
        LogUtils.d(TAG, "** SAR_FILE_PATH: " + str5);
        WriteFileOperate sarFileWriter = new WriteFileOperate();
        boolean a = false;

        // The literal is never empty, so the else branch always runs; mIsMiui becomes true
        // whenever the ro.build.description property reads non-empty.
        if (TextUtils.isEmpty("ro.build.description")) {
            a = false;
        } else {
            String str11 = "";
            try {
                str11 = SystemProperties.get("ro.build.description", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(str11)) {
                a = true;
            }
        }
        sarFileWriter.mIsMiui = a;
        LogUtils.d("d", " mIsMiui: " + a);
        sarFileWriter.mPath = str5;
        this.mSarSensorFileWriter = sarFileWriter; // 采集的数据会保存在SAR_FILE_PATH中
        // Posts the timeout runnable; it fires SAR_SENSOR_DATA_COLLECT_TIMEOUT ms later unless
        // cancelled by a pass or by onStop.
        startMonitorSarSensorDataCollect(); // 开始监控传感器数据采集是否超时
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a non-MIUI writer opened streams in startCollectData; the buffered writer is closed
        // first so its pending data is flushed before the file writer closes.
        WriteFileOperate sarFileWriter = this.mSarSensorFileWriter;
        if (!sarFileWriter.mIsMiui) {
            BufferedWriter bufferedWriter = sarFileWriter.mBufferWriter;
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Writer fileWriter = sarFileWriter.mFileWriter;
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mFirstSarSensorFDataInThresholdNums = 0;
        mFirstSarSensorTestPass = false;
        mExitCheckCurrentAngle = true;
        mStartCollectFirstSarFDatas = false;
        mStartCollectFirstSarNDatas = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        unRegisterSarSensors();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        registerSarSensors();
    }

    /**
     * Routes SAR events to their processors and turns accelerometer events into an angle, then
     * refreshes every text view and checks whether the run has passed.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int eventType = sensorEvent.sensor.getType(); // type是传感器类型, 可能是加速度传感器，可能是sar传感器
        LogUtils.d(TAG, "** get SensorEvent, eventType: " + eventType +
                ",currentThread().getName: " + Thread.currentThread().getName());

        if (eventType != ACCELEROMETER_SENSOR_TYPE) {
            switch (eventType){
                case FIRST_SAR_SENSOR_TYPE :
                    processFirstSarSensorData(FIRST_SAR_SENSOR_TYPE, sensorEvent);
                    break;

                case SECOND_SAR_SENSOR_TYPE:
                    processSecondSarSensor(SECOND_SAR_SENSOR_TYPE, sensorEvent);
            }
        } else {
            // The angle is that between the device y axis and the measured gravity vector: d4 is
            // its cosine. E.g. (0, 0, 9.8) gives 0, i.e. 90 degrees; (0, -9.8, 0) gives -1, i.e.
            // 180; a ratio near -0.707 gives about 135.
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            double d4 = y / Math.sqrt((x * x) + (y * y) + (z * z));
            // Rounding can push the ratio slightly past plus or minus one, where acos returns NaN;
            // clamping keeps the angle within 0 to 180 degrees.
            if (d4 > 1.0d) {
                d4 = 1.0d;
            } else if (d4 < -1.0d) {
                d4 = -1.0d;
            }
            // Converts the acos result from radians to degrees.
            this.mCurrentAngle = (180.0d * Math.acos(d4)) / 3.141592653589793d;
            this.mTvShowCurrentAngle.setText(this.mCurrentAnglePrefix + this.mDecimalFormat.format(this.mCurrentAngle));
        }
        // Views refresh on every event, accelerometer included, from the last stored readings.
        this.mTvShowCurrentSensorData.setText(this.mFirstSarSensorCurrentData + "\n");
        StringBuilder sb3 = new StringBuilder();

        sb3.append(this.mSecondSarSensorCurrentData);
        sb3.append("\n");
        this.mTvShowCurrentSecondSensorData.setText(sb3.toString());
        if (mFirstSarSensorTestPass) {
            this.mTvShowCalibrateResult.setText(getString(R.string.sensor_sar_test_pass));
            this.mTvShowCalibrateResult.setTextColor(-16711936);
        }

        if (this.mSecondSarSensorTestPass && this.mSarNumConfig == 2) {
            this.mTvShowSecondSarResult.setText("Second SAR :" + getString(R.string.sensor_sar_test_pass));
            this.mTvShowSecondSarResult.setTextColor(-16711936);
        }

        // Both flags true ends the run: the angle loop stops, the pass button is enabled and the
        // timeout is cancelled.
        if (this.mSecondSarSensorTestPass && this.mFirstSarSensorTestPass) {
            this.mExitCheckCurrentAngle = true;
            this.setPassButtonEnable(true);
            this.mHandler.removeCallbacks(this.mRunnableMonitorSarSensorDataCollect);
        }
    }

    /**
     * Cancels the timeout and sets mTestEnd, which stops the angle polling loop and makes later
     * success messages return early.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.mHandler.removeCallbacks(this.mRunnableMonitorSarSensorDataCollect);
        mTestEnd = true;
    }

    /**
     * Runs on the main looper because mHandler is bound to it.
     */
    private void startMonitorSarSensorDataCollect() {
        this.mHandler.postDelayed(this.mRunnableMonitorSarSensorDataCollect, (long) SAR_SENSOR_DATA_COLLECT_TIMEOUT);
    }

    /**
     * Each successful click starts a new polling thread.
     */
    private void startCheckCurrentAngle() {
        new Thread(new SarRunnable(this, 1)).start(); // 角度检测线程
    }

    /**
     * One class serves two jobs, chosen by the constructor int; the activity argument is not used.
     */
    class SarRunnable implements Runnable {
        private int mediate;

        public SarRunnable(CitSarSensorCollectDataCheckActivity citSarSensorCollectDataCheckActivity, int n) {

            mediate = n;
        }

        public void run() {
            switch(mediate){
                // Timeout check: the run fails when the first channel has not passed, or in
                // two-SAR mode when the second has not; the failing channel's phase flags are
                // cleared so further events stop counting. A passing run does nothing here.
                case 0:
                    mHandler.removeCallbacks(mRunnableMonitorSarSensorDataCollect);
                    if (mFirstSarSensorTestPass) {
                        if (!mSecondSarSensorTestPass && mSarNumConfig == 2) {
                            Log.d(TAG, "CollectSecondSarFDatas not pass");
                            mStartCollectSecondSarFDatas = false;
                            mStartCollectSecondSarNDatas = false;
                            mHandler.sendEmptyMessage(MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL);
                            break;
                        }
                    } else {
                        Log.d(TAG, "processFirstSarSensorData not pass");
                        mStartCollectFirstSarFDatas = false;
                        mStartCollectFirstSarNDatas = false;
                        mHandler.sendEmptyMessage(MSG_WHAT_SAR_SENSOR_DATA_COLLECT_FAIL);
                        break;
                    }
                    break;

                case 1:
                    // Polls every 100 ms and sends at most one angle-fail message before leaving;
                    // e.g. an angle moving from 135 to 141 triggers it. The loop also ends when
                    // the test ends or both channels pass.
                    while (!mTestEnd && !mExitCheckCurrentAngle) {
                        LogUtils.d(TAG, "** check current angle, mCurrentAngle:" + mCurrentAngle);
                        if (!isCanCollect()) {
                            mHandler.sendEmptyMessage(MSG_WHAT_CURRENT_ANGLE_FAIL);
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


}
