/*
 * Runs a factory check of one or two SAR sensors while showing the device tilt angle from the
 * accelerometer. onCreate detects how many of the two SAR sensor types exist. It picks the CS2
 * threshold from the product name and starts a one-minute collection window. Each onSensorChanged
 * event updates latched per-group flags from the CS0 and CS2 channels. Once every detected group
 * has seen both a low reading and a mid-range reading, the pass button is enabled. After the
 * window expires, flag updates stop and the panel shows a timeout message instead of readings.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CitSarSensorDataCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = "CitSarSensorDataCheckActivity";
    /**
     * Built once at class load from the application's external cache directory; the two file paths
     * below are derived from it.
     */
    private static final String SAR_ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    private static final String SAR_FILE_PATH = SAR_ROOT_PATH + "sar_sensor_data.txt";
    private static final String SAR_CALIB_RESULT_PATH = SAR_ROOT_PATH + "sar_sensor_result.txt";
    private static final int FIRST_SAR_SENSOR_TYPE = 33171015;              //第一个sar sensor sensor id
    private static final int SECOND_SAR_SENSOR_TYPE = 33171016;             //第二个sar sensor sensor id
    private static final int ACCELEROMETER_SENSOR_TYPE = Sensor.TYPE_ACCELEROMETER; //加速度计sensor id
    private static final int SAR_SENSOR_DATA_CS2_MIN_THRESHOLD_1 = 10000;//CS2最小门限值
    private static final int SAR_SENSOR_DATA_CS2_MIN_THRESHOLD_2 = 5000;//部分机型的CS2最小门限值
    private static final int SAR_SENSOR_DATA_MIN_THRESHOLD = 500;//采集数据最小门限值
    private static final int SAR_SENSOR_DATA_MAX_THRESHOLD = 30000;//采集数据最大门限值
    private static final int SAR_SENSOR_DATA_MID_THRESHOLD = 3000;//采集数据中档门限值
    private static final long SAR_SENSOR_DATA_COLLECT_TIMEOUT = 60 * 1000; //数据采集的超时时间

    /**
     * Set in initData to 5000 for the four listed products and 10000 otherwise. It is compared
     * with |CS2| in the low-reading test.
     */
    private int sar_sensor_data_cs2_min_threshold;
    /**
     * Set once in onCreate, so the timeout is measured from activity creation, not from the first
     * sensor event.
     */
    private long mStartCollectDataTime;
    /**
     * Latches true the first time an event arrives past the timeout. After that the pass flags are
     * frozen and no pass action runs, though readings are still formatted and logged.
     */
    private boolean mStopCheckSensorData;

    /**
     * Each of these flags only goes from false to true while the activity runs; only initData sets
     * them back to false.
     */
    private boolean mFirstSarSensorTestPass;//第一组sar传感器测试状态（两个值同时满足）
    private boolean mSecondSarSensorTestPass;//第二组sar传感器测试状态（两个值同时满足）
    private boolean mFirstSarSensorDataLessThanMinThreshold;//第一组sar传感器CS0小于最小值且CS2大于CS2门限值
    private boolean mSecondSarSensorDataLessThanMinThreshold;//第二组sar传感器CS0小于最小值且CS2大于CS2门限值
    private boolean mFirstSarSensorDataInMidAndMaxThreshold;//第一组sar传感器是否在中值和最大值之间
    private boolean mSecondSarSensorDataInMidAndMaxThreshold;//第二组sar传感器是否在中值和最大值之间
    private double mCurrentAngle;//当前角度
    private int mSarSensorNums;//当前设备sar传感器的数量
    private ArrayList<Integer> mSarSensors = new ArrayList<Integer>();//注册的sensor列表
    private TextView mTvShowCurrentAngle;//显示当前角度
    private TextView mTvShowCurrentSensorData;//当前采集的sensor数据
    private String mFirstSarSensorCurrentData;//当前第一个sar sensor采集到的数据
    private String mSecondSarSensorCurrentData;//当前第二个sar sensor采集到的数据
    private String mCurrentAnglePrefix;//角度字符串
    private DecimalFormat mDecimalFormat;//角度显示精度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button starts disabled and is enabled only from onSensorChanged.
        setPassButtonEnable(false);
        initParams();
        initData();
        initView();
    }

    private void initParams() {
        mFirstSarSensorCurrentData = "";
        mSecondSarSensorCurrentData = "";
        // "#.00" always prints two decimals but may drop a leading zero: 45.5 shows as 45.50 and
        // 0.5 as .50.
        mDecimalFormat = new DecimalFormat("#.00");
        mStartCollectDataTime = System.currentTimeMillis();
    }

    private void initData() {
        mStopCheckSensorData = false;
        mFirstSarSensorTestPass = false;
        mSecondSarSensorTestPass = false;
        mFirstSarSensorDataLessThanMinThreshold = false;
        mSecondSarSensorDataLessThanMinThreshold = false;
        mFirstSarSensorDataInMidAndMaxThreshold = false;
        mSecondSarSensorDataInMidAndMaxThreshold = false;
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName().toLowerCase();
        // The comparison uses the lowercased product name, and the same four-name list chooses the
        // summary text in getSummary.
        if ("platina".equals(product) || "beryllium".equals(product) || "polaris".equals(product) || "equuleus".equals(product)) {//这些机型CS2最小值比较小
            sar_sensor_data_cs2_min_threshold = SAR_SENSOR_DATA_CS2_MIN_THRESHOLD_2;
        } else {
            sar_sensor_data_cs2_min_threshold = SAR_SENSOR_DATA_CS2_MIN_THRESHOLD_1;
        }
        // Queries mSensorManager, so that field must be non-null by the time onCreate calls
        // initData.
        mSarSensorNums = getSarSensorNums();
        Logger.t(TAG).d(" mSarSensorNums=" + mSarSensorNums);
    }

    private void initView() {
        mCurrentAnglePrefix = getString(R.string.current_angle);
        mTvShowCurrentAngle = (TextView) findViewById(R.id.tv_show_current_angle);
        mTvShowCurrentSensorData = (TextView) findViewById(R.id.tv_show_current_sar_sensor_data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initData();
    }

    @Override
    protected void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //传感器数据变化回调函数
    //因为同时注册了多个sensor，SensorEvent type可能是不同的sensor id,需要根据type分别处理
    @Override
    protected void onSensorChanged(SensorEvent event) {
        // One callback serves every registered type; the switch routes by type. The pass and
        // timeout checks after it run for every event, including accelerometer ones.
        int type = event.sensor.getType();
        float cs0, cs1, cs2, cs3, cs4, cs5;//sar sensor各通道数据
        switch (type) {
            //第一组sar sensor数据
            case FIRST_SAR_SENSOR_TYPE:
                // This group reads six channels, so its events must carry at least six values;
                // only CS0 and CS2 take part in the checks.
                cs0 = event.values[0];
                cs1 = event.values[1];
                cs2 = event.values[2];
                cs3 = event.values[3];
                cs4 = event.values[4];
                cs5 = event.values[5];
                if (!mStopCheckSensorData) {
                    // Low reading: |CS0| < 500 with |CS2| above the threshold, e.g. CS0 = 200 and
                    // CS2 = 12000 against 10000. Mid reading: 3000 < |CS0| < 30000, e.g. CS0 =
                    // 5000. The two need not come from the same event, and since both CS0 tests
                    // cannot hold at once the else-if loses no case.
                    if (Math.abs(cs0) < SAR_SENSOR_DATA_MIN_THRESHOLD && Math.abs(cs2) > sar_sensor_data_cs2_min_threshold) {
                        mFirstSarSensorDataLessThanMinThreshold = true;
                    } else if (Math.abs(cs0) < SAR_SENSOR_DATA_MAX_THRESHOLD && Math.abs(cs0) > SAR_SENSOR_DATA_MID_THRESHOLD) {
                        mFirstSarSensorDataInMidAndMaxThreshold = true;
                    }
                    if (mFirstSarSensorDataLessThanMinThreshold && mFirstSarSensorDataInMidAndMaxThreshold) {
                        mFirstSarSensorTestPass = true;
                    }
                }
                // Kept in a field so the panel can show the latest text of both groups together;
                // %f prints six decimals.
                mFirstSarSensorCurrentData = String.format("\nFirst Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f\n CS3: %f\n CS4: %f\n CS5: %f", cs0, cs1, cs2, cs3, cs4, cs5);
                Log.d(TAG, mFirstSarSensorCurrentData);
                break;
            //第二组sar sensor数据
            case SECOND_SAR_SENSOR_TYPE:
                // The second group follows the same rules as the first but reads only three
                // channels.
                cs0 = event.values[0];
                cs1 = event.values[1];
                cs2 = event.values[2];
                if (!mStopCheckSensorData) {
                    if (Math.abs(cs0) < SAR_SENSOR_DATA_MIN_THRESHOLD && Math.abs(cs2) > sar_sensor_data_cs2_min_threshold) {
                        mSecondSarSensorDataLessThanMinThreshold = true;
                    } else if (Math.abs(cs0) < SAR_SENSOR_DATA_MAX_THRESHOLD && Math.abs(cs0) > SAR_SENSOR_DATA_MID_THRESHOLD) {
                        mSecondSarSensorDataInMidAndMaxThreshold = true;
                    }
                    if (mSecondSarSensorDataLessThanMinThreshold && mSecondSarSensorDataInMidAndMaxThreshold) {
                        mSecondSarSensorTestPass = true;
                    }
                }
                mSecondSarSensorCurrentData = String.format("\nSecond Sar Sensor:\n CS0: %f\n CS1: %f\n CS2: %f", cs0, cs1, cs2);
                Log.d(TAG, mSecondSarSensorCurrentData);
                break;
            //加速度计sensor数据
            case ACCELEROMETER_SENSOR_TYPE:
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // G is the length of the gravity vector, and y/G is the cosine of the angle
                // between it and the device's y axis. For example, x=0, y=9.81, z=0 gives cos 1
                // and 0 degrees, while lying flat with z=9.81 gives cos 0 and 90 degrees.
                double G = Math.sqrt(x * x + y * y + z * z);
                double AngleCos = y / G;

                //计算角度
                if (AngleCos > 1) {
                    AngleCos = 1;
                } else if (AngleCos < -1) {
                    AngleCos = -1;
                }
                mCurrentAngle = Math.acos(AngleCos) * 180 / Math.PI;
                Log.d(TAG, "Current Angle = " + mCurrentAngle);
                mTvShowCurrentAngle.setText(mCurrentAnglePrefix + mDecimalFormat.format(mCurrentAngle));
                break;
        }
        // Runs before the timeout test below, so the first event past the one-minute mark is still
        // evaluated. With zero detected SAR sensors neither branch matches and the button stays
        // disabled.
        if (!mStopCheckSensorData) {
            //一组sar传感器
            if (mSarSensorNums == 1) {
                if (mFirstSarSensorTestPass) {
                    setPassButtonEnable(true);
                    Logger.t(TAG).d("sar test success");
                    // pass() is called here only when the launcher's static flag is set; otherwise
                    // only the button is enabled. Because the flags latch, this block repeats on
                    // every later event until the timeout.
                    if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                        pass();
                    }
                }
            } else if (mSarSensorNums == 2) {
                //两组sar传感器
                if (Build.DEVICE.toLowerCase().contains("polaris")) {
                    mSecondSarSensorTestPass = true;
                }
                if (mFirstSarSensorTestPass && mSecondSarSensorTestPass) {
                    setPassButtonEnable(true);
                    Logger.t(TAG).d("sar test success");
                    if (CitLauncherActivity.mIsBeforeRuninTestOrAfterRuninTest) {
                        pass();
                    }
                }
            }
        }
        //超时提示
        if (System.currentTimeMillis() - mStartCollectDataTime > SAR_SENSOR_DATA_COLLECT_TIMEOUT) {
            mStopCheckSensorData = true;
            Log.d(TAG, "Collect data time has over one minute, stop check the data");
            mTvShowCurrentSensorData.setText("Time out, can not get enough valid data in one minute");
        } else {
            // Either part may still be empty before its group has reported, since both start as ""
            // in initParams.
            mTvShowCurrentSensorData.setText(mFirstSarSensorCurrentData + "\n" + mSecondSarSensorCurrentData);
        }
    }

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Adds the first SAR type, the second only when two were detected, then the accelerometer.
        // mSarSensorNums must already be set when this runs, or the second sensor is left out.
        if (null != mSarSensors) {
            mSarSensors.add(FIRST_SAR_SENSOR_TYPE);
            if (mSarSensorNums == 2) {
                mSarSensors.add(SECOND_SAR_SENSOR_TYPE);
            }
            mSarSensors.add(Sensor.TYPE_ACCELEROMETER);
        }
        return mSarSensors;
    }


    /**
     * Counts each of the two SAR types for which the sensor manager returns a default sensor,
     * giving 0, 1 or 2.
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
        return CitSarSensorDataCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_sar_sensor_data_check;
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.sar_sensor_data_check_description);
    }

    @Override
    protected String getSummary(Context context) {
        // Uses the same product list as initData, so the products with the 5000 CS2 threshold get
        // the alternative summary string.
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName().toLowerCase();
        if ("platina".equals(product) || "beryllium".equals(product) || "polaris".equals(product) || "equuleus".equals(product))
            return getString(R.string.sar_sensor_data_check_summary_1);
        else
            return getString(R.string.sar_sensor_data_check_summary);
    }
}
