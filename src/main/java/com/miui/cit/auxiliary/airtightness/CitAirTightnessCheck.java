/*
 * Runs an air-tightness check that follows a pressure reading over time, fed either by the phone's
 * own pressure sensor or, when that sensor cannot be registered, by a Bluetooth LE pressure device
 * found among the bonded and connected devices. Each reading goes through processAirPresureData,
 * which scales it, tracks the lowest value since the start button was pressed and, while checking,
 * queues it for the worker thread started on start. A handler on a background looper receives the
 * state and timeout messages, with message 1001 scheduled and rescheduled from the start button
 * and from new pressure minima. Pressing finish stops the worker, shows the result text and saves
 * the result and spinner choices to shared preferences.
 */
package com.miui.cit.auxiliary.airtightness;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AirTightnessWorkHandler;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;
import l0.c_2;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Configuration(type = 3, value = "home_air_tightness_test")
public class CitAirTightnessCheck extends CitBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * GATT service and characteristic UUIDs: readCharacteristic looks up the receive
     * characteristic under the service UUID.
     */
    private static final String UUID_SERVER = "0000fe01-0000-1000-8000-00805f9b34fb";
    private static final String UUID_RECV_DATA = "0000fe03-0000-1000-8000-00805f9b34fb";
    private static final String UUID_WRITE_DATA = "0000fe02-0000-1000-8000-00805f9b34fb";
    private static final String UUID_DES = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String TAG = "CitAirTightnessCheck";
    /**
     * Message codes posted to mHandler; only MSG_BT_STATE_DISCONN is sent from this class, the
     * others are left to the handler and GATT callback.
     */
    static final int MSG_BT_STATE_CONN = 1002;
    static final int MSG_BT_STATE_DISCONN = 1003;
    static final int MSG_BT_SEND_READY = 1004;
    static final int MSG_BT_READ_PRESSURE_DATA = 1005;
    private Button mStartBt;
    Button mFinishBt;
    private TextView mResTv;
    private TextView mTextView;
    protected SensorManager mSensorManager;
    protected SensorEventListener mSensorListener;
    Spinner totalTimeSp, pressureChangesSp, recoverPressureMaxSp, recoverPressureMinSp;
    private LinearLayout btStateWidgets;
    ToggleButton bt_stat_tgb;
    /**
     * Result levels stored in savedRes and persisted under "savedCheckRes" when a check finishes.
     */
    int trend = -1;
    private HandlerThread mHandlerThread;
    Handler mHandler;
    private final Lock lock = new ReentrantLock();
    /**
     * Pressures are kept in the scaled units of processAirPresureData; -1 marks "no check running"
     * and is restored on finish.
     */
    public float mMinAirPressure = -1;
    float mCurAirPressure = -1;
    public float mBaseAirPressure = -1;
    private long minPressureTimeStamp = -1;
    private long normalPressureTimeStamp = -1;
    private int SIZE = 10;
    String[] testTotalTimeArray, pressureChangeArray, recoverPressureMaxArray, recoverPressureMinArray;
    SpannableStringBuilder checResSpanSb;
    /**
     * Holds at most 50 samples; add() throws once full, which processAirPresureData catches so the
     * sample is simply dropped.
     */
    BlockingQueue dataQueue = new ArrayBlockingQueue(50);
    private long timeStampDiff = -1;
    boolean isChecking = false;
    private long curTimeStamp = -1;
    private AirTightnessWorkThread workThread;
    /**
     * Delay in milliseconds before message 1001 fires after a new pressure minimum that is more
     * than 100 below the base.
     */
    @Value(def = "3000", key = "time_threshold_config")
    int mTimeThreshold;
    @Value(def = "0.3", key = "macro_pressure_threshold_config")
    double mMacroLeakPressureThreshold;
    @Value(def = "0.7", key = "middle_pressure_threshold_config")
    double mMiddleLeakPressureThreshold;

    @Value(def = "150", key = "pressure_diff_threshold_config")
    int presureeDiffThreshold;
    /**
     * Opened in onCreate on the "airTightnessData" preferences and written when a check finishes.
     */
    private SharedPreferences sharedPreferences;
    int savedRes;
    String resShow;
    int GOOD = 0, MICRO_LEAK = 1, MIDDLE_LEAK = 2, CRITICAL_LEAK = 3;
    /**
     * Connection flags; connectDevice clears both only when no GATT handle exists yet.
     */
    boolean isConnect = false;
    boolean isConnecting = false;
    private boolean hasAirPressureFeature = false;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Static, so the GATT handle and characteristics are shared by every instance of this activity
     * and outlive a single one.
     */
    static BluetoothGatt mBluetoothGatt;
    private long last_send_time; // 上次数据发送时间
    private BluetoothGattCallback mBluetoothGattCallback;
    static String deviceName = "";
    static BluetoothGattCharacteristic targetReadCharacteristic, targetWriteCharacteristic;
    static List gattCharacteristicList;

    private void changeSPinnersStatus(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from the GATT callback or handler thread;
     * unchecking also disables the start button, and a checked toggle is disabled so it cannot be
     * flipped by hand.
     */
    public final void changeTgBtStat(final boolean isChecked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bt_stat_tgb.setChecked(isChecked);
                bt_stat_tgb.setEnabled(!isChecked);
                if (!isChecked) {
                    mStartBt.setEnabled(false);
                }
            }
        });
    }

    /**
     * Scans the bonded devices for the first one whose name starts with "HWA5010" and that reports
     * itself as connected, then opens a GATT connection to it. It returns false and disables the
     * start button when no match is found, and true as soon as connectGatt is called, before the
     * connection is known to succeed; the outcome arrives through mBluetoothGattCallback.
     */
    private boolean connectDevice() {
        String targetDevice = "";
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        boolean isConnected = false;
        for (BluetoothDevice bondedDevice : bondedDevices) {
            String name = bondedDevice.getName();
            c_2.logWarn("CitAirTightnessCheck", "get name: " + name);
            try {
                // isConnected is read through reflection; any failure counts the device as not
                // connected, so it is skipped.
                Method isConnectedMtd = BluetoothDevice.class.getDeclaredMethod("isConnected");
                isConnectedMtd.setAccessible(true);
                isConnected = (boolean) isConnectedMtd.invoke(bondedDevice);
            } catch (Exception e) {
                e.printStackTrace();
                isConnected = false;
            }
            c_2.logWarn("CitAirTightnessCheck", "get name: " + name + ",isConnected: " + isConnected);
            if (name != null && name.startsWith("HWA5010") && isConnected) {
                targetDevice = bondedDevice.getAddress();
                break;
            }
        }
        c_2.logWarn("CitAirTightnessCheck", "get target connected device: " + targetDevice);
        if (targetDevice.isEmpty()) {
            mStartBt.setEnabled(false);
            Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Must run on the UI thread because of the Toast above and the button change.
        BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(targetDevice);
        if (mBluetoothGatt != null) {
            c_2.logWarn("CitAirTightnessCheck", " ** mBluetoothGatt != null **");
        } else {
            c_2.logWarn("CitAirTightnessCheck", " ** mBluetoothGatt == null **");
            isConnecting = false;
            isConnect = false;
        }
        // The transport is LE and autoConnect is false, so a single direct LE connection is
        // attempted. The new handle replaces the static one, which is shared by every instance of
        // this activity.
        mBluetoothGatt = device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        return true;
    }

    /**
     * The callback must exist before connectDevice, since connectGatt is handed
     * mBluetoothGattCallback.
     */
    private void initAndConnectDevice() {
        initBluetoothGattCallback();
        c_2.logDebug("CitAirTightnessCheck", "will connect to bluetooth air pressure device");
        connectDevice();
    }

    private void initBluetoothGattCallback() {
        mBluetoothGattCallback = new AirPressureGattCallback(this);
    }

    /**
     * Rounds the pressure to three decimals with a locale-independent format, so a comma decimal
     * separator cannot break parseFloat, then multiplies by 100. Example: 1013.25678 becomes
     * "1013.257", then about 101325.7, matching the Pa units shown on screen. Sensor timestamps
     * are in nanoseconds and are divided by 1,000,000 into milliseconds (5,000,000,000 becomes
     * 5000); values from the BLE path are kept as given.
     */
    final void processAirPresureData(float pressure, long curTimeStamp) {
        DecimalFormat d = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        float data = Float.parseFloat(d.format(pressure).toString());
        mCurAirPressure = data * 100;
        if (hasAirPressureFeature) {
            this.curTimeStamp = curTimeStamp / 1000000;
        } else {
            this.curTimeStamp = curTimeStamp;
        }
        // A lower reading during a check becomes the new minimum. Example: base 101325, reading
        // 101200 gives a drop of 125, which is over 100, so message 1001 is pushed back by
        // mTimeThreshold (3000 ms by default) and each further minimum delays it again.
        if (isChecking && mCurAirPressure < mMinAirPressure) {
            mMinAirPressure = mCurAirPressure;
            minPressureTimeStamp = this.curTimeStamp;
            // 重置重回平衡气压计时标记
            timeStampDiff = -1;
            c_2.logDebug(TAG, "mMinAirPressure" + mMinAirPressure + ",minPressureTimeStamp: " + minPressureTimeStamp);
            if ((mBaseAirPressure - mMinAirPressure) > 100){
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, mTimeThreshold);
            }
        }
        c_2.logDebug(TAG, "onSensorChanged,mCurAirPressure: " + mCurAirPressure + " ,mBaseAirPressure: " + mBaseAirPressure
                + ",mMinAirPressure: " + mMinAirPressure + ",curTimeStamp: " + this.curTimeStamp);
        // Samples are queued only while checking; mTextView is updated on whichever thread
        // delivered the reading.
        if (isChecking) {
            AirPressureSample airPressure = new AirPressureSample();
            airPressure.pressure = mCurAirPressure;
            airPressure.timeStamp = this.curTimeStamp;
            try {
                dataQueue.add(airPressure);
            } catch (Exception e) {
                c_2.logError(TAG, "add data ERROR!");
                e.toString();
            }
            mTextView.setText(String.format("Cur Pressure: %.1f Pa", mCurAirPressure) +
                    String.format(" ,Base Pressure: %.1f Pa", mBaseAirPressure) +
                    String.format("\n Min Pressure: %.1f Pa", mMinAirPressure) +
                    ",MinPressureTime:" + minPressureTimeStamp);
        }
    }

    /**
     * Starts an asynchronous read of the receive characteristic; its value is delivered to the
     * GATT callback, not returned here.
     */
    public final void readCharacteristic() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            c_2.logWarn(TAG, "BluetoothAdapter not initialized");
        } else {
            c_2.logWarn(TAG, "will readCharacteristic");
            BluetoothGattCharacteristic mBluetoothGattCharacteristic =
                    mBluetoothGatt.getService(UUID.fromString(UUID_SERVER)).getCharacteristic(UUID.fromString(UUID_RECV_DATA));
            mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
        }
    }

    /**
     * Each listener gets an index 0 to 3 identifying which spinner fired.
     */
    private void setSpSelectedListeners() {
        totalTimeSp.setOnItemSelectedListener(new SpinnerSelectedListener(this, 0));
        pressureChangesSp.setOnItemSelectedListener(new SpinnerSelectedListener(this, 1));
        recoverPressureMaxSp.setOnItemSelectedListener(new SpinnerSelectedListener(this, 2));
        recoverPressureMinSp.setOnItemSelectedListener(new SpinnerSelectedListener(this, 3));
    }

    /**
     * Writes go out only when isConnect is set and the write characteristic has been found. If the
     * previous successful write was under 200 ms ago, the calling thread sleeps 200 ms first;
     * last_send_time starts at 0, so the first write never waits.
     */
    public final void writeDataToBLE(byte[] data) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            c_2.logWarn(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (System.currentTimeMillis() - last_send_time < 200) { // 200ms内重复发送，
            c_2.logWarn(TAG, "send too fast, delay 100ms");
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (isConnect){
            if (targetWriteCharacteristic != null) {
                targetWriteCharacteristic.setValue(data);
                mBluetoothGatt.writeCharacteristic(targetWriteCharacteristic);
                last_send_time = System.currentTimeMillis();
            } else {
                c_2.logWarn(TAG, "!! targetWriteCharacteristic == null !!");
            }
        } else {
            c_2.logWarn(TAG, "!! not connect with bleDevice,can't write data !!");
        }
    }

    /**
     * Deletes every file directly under path whose name contains "AirTightness", which matches the
     * log files that onClick names "AirTightness-" plus a timestamp.
     */
    public void deleteTargetFiles(String path) {
        File file = new File(path);
        File[] fileArray = file.listFiles();
        for (File f : fileArray) {
            c_2.logDebug(TAG, "file.getName: " + f.getName());
            if (f.getName().contains("AirTightness")) {
                boolean b = f.delete();
                c_2.logDebug(TAG, "file.delete,res: " + b);
            }
        }
    }

    @Override
    public String getClassName() {
        return CitAirTightnessCheck.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.title_gas_tightness);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.title_gas_tightness);
    }

    @Override
    public int getSubContentView() {
        return R.layout.layout_air_tightness;
    }

    @Override
    public String getSummary(Context context) {
        return getString(R.string.time_summary);
    }

    /**
     * Request and result code 1000 carry a chosen MAC address; that case only rebuilds the GATT
     * callback, while any other result for this request posts a disconnect message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        c_2.logDebug(TAG, "onActivityResult event,requestCode: " + requestCode + ",resultCode: " + resultCode);
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                String select_mac_address = data.getStringExtra("select_mac_address");
                c_2.logDebug(TAG, "select_mac_address : " + select_mac_address);
                initBluetoothGattCallback();
            } else {
                c_2.logDebug(TAG, "ERROR: resultCode != 1000");
                mHandler.sendEmptyMessage(MSG_BT_STATE_DISCONN);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.bt_state_tg) {
            c_2.logDebug(TAG, "isChecked state: " + isChecked + ",bt_stat_tgb isChecked: " + bt_stat_tgb.isChecked());
        }
    }

    /**
     * Start and finish are handled here. The toggle also registers this listener but matches
     * neither branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.data_input_check) {
            // Old logs are removed first so the cache keeps only this run's log file.
            deleteTargetFiles(getExternalCacheDir().getAbsolutePath()); // 开始前删除已检测生成的测试文件
            isChecking = true;
            // The current reading becomes the base, and the minimum starts equal to it so any
            // lower reading replaces it.
            mBaseAirPressure = mCurAirPressure;
            mMinAirPressure = mBaseAirPressure;
            super.setSummary(getString(R.string.time_summary_checking));
            c_2.logDebug(TAG, "开始检测气压，提取当前气压为正常气压值" + mBaseAirPressure);
            mStartBt.setEnabled(false);
            // A fresh worker is made on every start because a Thread cannot be started twice; it
            // is given its log file before start().
            workThread = new AirTightnessWorkThread(this);
            String filePathDef = getExternalCacheDir().getAbsolutePath();
            // Log names use the pattern yyyyMMdd-HH:mm:ss, so two starts within one second share a
            // name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String timeStamp = formatter.format(curDate);
            String logFilePath = filePathDef + "/AirTightness-" + timeStamp;
            c_2.logDebug(TAG, "logFilePath: " + logFilePath);
            workThread.mLogFilePath = logFilePath;
            workThread.mLogFile = new File(workThread.mLogFilePath);
            workThread.start();

            mResTv.setText(getString(R.string.time_res_check_init));
            // A 20 second message 1001 is scheduled at start, replacing any pending one; pressure
            // drops later reschedule it with mTimeThreshold.
            mHandler.removeMessages(1001);
            mHandler.sendEmptyMessageDelayed(1001, 20 * 1000L);
            changeSPinnersStatus(false);
        } else if (v.getId() == R.id.data_input_finish) {
            c_2.logDebug(TAG, "结束检查");
            super.setSummary(getString(R.string.time_summary));
            mStartBt.setEnabled(true);
            mFinishBt.setEnabled(false);
            // Clearing isChecking first stops processAirPresureData from queuing more samples
            // before the worker is interrupted and the queue cleared, so nothing stale carries
            // into the next run.
            isChecking = false;
            // 结束前将写入文件的线程中断
            workThread.interrupt();
            workThread = null;
            dataQueue.clear();
            c_2.logDebug(TAG, "timeStampDiff: " + timeStampDiff + ",mMinAirPressure: " + mMinAirPressure +
                    ",minPressureTimeStamp: " + minPressureTimeStamp + ",mBaseAirPressure: " +
                    mBaseAirPressure + ",normalPressureTimeStamp: " + normalPressureTimeStamp);
            // The result text is built elsewhere in checResSpanSb and savedRes; here it is only
            // shown and saved.
            mResTv.setText(checResSpanSb);
            timeStampDiff = -1;
            mBaseAirPressure = -1;
            mMinAirPressure = -1;
            changeSPinnersStatus(true);
            c_2.logDebug(TAG, "savedRes: " + savedRes + ",totalTimeSp: " +
                totalTimeSp.getSelectedItem().toString() + ",pressureChangesSp: " +
                pressureChangesSp.getSelectedItem().toString() + ",recoverPressureMaxSp: " +
                recoverPressureMaxSp.getSelectedItem().toString() + ",recoverPressureMinSp: " +
                recoverPressureMinSp.getSelectedItem().toString());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("savedCheckRes", savedRes);
            editor.putString("totalTime", totalTimeSp.getSelectedItem().toString());
            editor.putString("pressureChanges", pressureChangesSp.getSelectedItem().toString());
            editor.putString("recoverPressureMax", recoverPressureMaxSp.getSelectedItem().toString());
            editor.putString("recoverPressureMin", recoverPressureMinSp.getSelectedItem().toString());
            // commit writes synchronously, so the saved result is on disk before this click
            // handler returns.
            editor.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResTv = findViewById(R.id.tv_time_res_check);
        mTextView = findViewById(R.id.tv_time_summary);
        mStartBt = findViewById(R.id.data_input_check);
        mStartBt.setEnabled(true);
        mFinishBt = findViewById(R.id.data_input_finish);
        mFinishBt.setEnabled(false);
        mFinishBt.setOnClickListener(this);
        mStartBt.setOnClickListener(this);

        totalTimeSp = findViewById(R.id.total_time_sp);
        pressureChangesSp = findViewById(R.id.pressure_changes_sp);
        recoverPressureMaxSp = findViewById(R.id.recover_pressure_max_sp);
        recoverPressureMinSp = findViewById(R.id.recover_pressure_min_sp);

        // 设置下拉列表项选中监听
        setSpSelectedListeners();

        // Default spinner choices; the two recovery spinners are chosen further down depending on
        // which pressure source is in use.
        totalTimeSp.setSelection(1);
        pressureChangesSp.setSelection(0);
        // 提前读取各自定义阈值
        testTotalTimeArray = getResources().getStringArray(R.array.test_total_time);
        pressureChangeArray = getResources().getStringArray(R.array.pressure_changes);
        recoverPressureMaxArray = getResources().getStringArray(R.array.recover_pressure_max);
        recoverPressureMinArray = getResources().getStringArray(R.array.recover_pressure_min);

        // 隐藏通过/失败按钮
        setPassFailBtnVisiblity(false);
        c_2.logDebug(TAG, "onCreate,get mTimeThreshold val: " + mTimeThreshold + ",get mMiddleLeakPressureThreshold val: " + mMiddleLeakPressureThreshold);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Both the sensor listener and the handler get this activity so they can call back into
        // processAirPresureData and the fields above.
        mSensorListener = new PressureSensorListener(0, this);

        // The handler runs on its own looper, so messages such as 1001 are handled off the UI
        // thread.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mHandler = new AirTightnessWorkHandler(this, mHandlerThread.getLooper(), 9);

        sharedPreferences = getApplicationContext().getSharedPreferences("airTightnessData", Context.MODE_PRIVATE);
        // registerListener returns false when there is no pressure sensor, and that result decides
        // the data source: false falls back to the Bluetooth device.
        hasAirPressureFeature = mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_GAME);
        c_2.logDebug(TAG, "TYPE_PRESSURE registerListener res: " + hasAirPressureFeature);
        btStateWidgets = findViewById(R.id.bt_state_widgets);
        bt_stat_tgb = findViewById(R.id.bt_state_tg);
        bt_stat_tgb.setTextOff("断开");
        bt_stat_tgb.setTextOn("连接");
        bt_stat_tgb.setOnClickListener(this);
        bt_stat_tgb.setOnCheckedChangeListener(this);
        // Without a sensor the recovery spinners get indexes 6 and 11 and a BLE connection is
        // started at once; with a sensor they get 2 and 3.
        if (!hasAirPressureFeature) {
            recoverPressureMaxSp.setSelection(6);
            recoverPressureMinSp.setSelection(11);
            initAndConnectDevice();
        } else {
            recoverPressureMaxSp.setSelection(2);
            recoverPressureMinSp.setSelection(3);
        }
    }

    /**
     * Tears down in order: sensor listener, then the handler thread and any pending messages, then
     * the BLE link.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
        // quitSafely lets messages already due finish; later ones are dropped by
        // removeCallbacksAndMessages, and mHandler is nulled afterwards.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mBluetoothGatt != null) {
            // The "bb" bytes are sent before disconnecting, but writeDataToBLE skips them unless
            // isConnect is set, and it may sleep up to 200 ms on the UI thread.
            writeDataToBLE(CitUtils.hex2Bytes("bb"));
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
