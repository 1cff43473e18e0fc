/*
 * Calibrates a focus-ring sensor. A start click sends two calibration commands to the sensor. A
 * stop click checks the accumulated value sumVal, sends one more command and reads back the sensor
 * offset; when both are in range, it writes the offset as four bytes through a system service to a
 * file under /mnt/vendor/persist/sensors. The sensor is looked up by numeric type on each resume,
 * and the listener stays registered until pause. Any exception during a click shows the generic
 * sensor error text.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitFocusRingCalibrate extends CitBaseActivity implements View.OnClickListener {
    static final String TAG = CitFocusRingCalibrate.class.getSimpleName();
    private TextView mTextView;
    private Button startBt;
    private Button stopBt;
    /**
     * Read only by the stop click; volatile so a value written from another thread is seen there.
     */
    volatile float sumVal;
    private SensorManager mSensorManager;
    private Sensor targetSensor;
    private SensorEventListener mSensorListener;
    /**
     * writeResToFile throws when the system service reports that this file does not exist.
     */
    private String writeCaliResDirPath = "/mnt/vendor/persist/sensors/";
    private String writeCaliResFileName = "mt350x_calibration_data.txt";//写节点 设置到文件中
    private int sensorID = 33171136;
    private int mSensorFrequency = SensorManager.SENSOR_DELAY_NORMAL;

    @Override
    public String getClassName() {
        return CitFocusRingCalibrate.class.getName();
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_focus_ring_calibrate;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.focus_ring_calibrate_summary);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.focus_ring_calibrate_title);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.focus_ring_calibrate_title);
    }

    /**
     * Packs the value little-endian, with byte 0 holding the lowest 8 bits; e.g. 50 gives {50, 0,
     * 0, 0} and 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    private byte[] intToBytes(int sourceValue) {
        byte[] targetValue = new byte[4];
        targetValue[3] = (byte) ((sourceValue >> 24) & 0xff);
        targetValue[2] = (byte) ((sourceValue >> 16) & 0xff);
        targetValue[1] = (byte) ((sourceValue >> 8) & 0xff);
        targetValue[0] = (byte) (sourceValue & 0xff);
        return targetValue;
    }

    /**
     * Every failure, including a null service, comes out as IllegalStateException; the one thrown
     * inside the try is caught and wrapped once more.
     */
    private void writeResToFile(int resCali) {
        byte[] caliByte = intToBytes(resCali);
        b1.d_2 iMiSysImpl = l0.c_2.getMiSysService();
        if (iMiSysImpl == null) {
            l0.c_2.logDebug(TAG, "iMiSysImpl not exist");
            throw new IllegalStateException("iMiSysImpl not exist");
        }
        try {
            b1.b_2 miSysImpl = (b1.b_2) iMiSysImpl;
            boolean isFileExist = miSysImpl.d(writeCaliResDirPath, writeCaliResFileName);
            if (!isFileExist) {
                l0.c_2.logDebug(TAG, "file not exist");
                throw new IllegalStateException("file not exist");
            }
            miSysImpl.h(writeCaliResDirPath, writeCaliResFileName, caliByte, caliByte.length);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_cali_focus_ring:
                l0.c_2.logDebug(TAG, "start_cali_focus_ring click");
                try {
                    // Sent back to back; if either throws, the buttons stay as they were and only
                    // the error text is shown.
                    l0.c_2.calibrateSensorAidl(sensorID, 35);
                    l0.c_2.calibrateSensorAidl(sensorID, 36);
                    mTextView.setText(R.string.focus_ring_calibrate_doing);
                    stopBt.setEnabled(true);
                    startBt.setEnabled(false);
                } catch (Exception e) {
                    e.toString();
                    mTextView.setText(R.string.sensor_op_error);
                }
                break;
            case R.id.stop_cali_focus_ring:
                l0.c_2.logDebug(TAG, "stop_cali_focus_ring click");
                StringBuilder sb = new StringBuilder();
                try {
                    // The float is truncated toward zero before the absolute value is taken, so
                    // -16000.7 becomes 16000, inside the accepted 14688..19872 window.
                    int resSum = (int) sumVal;
                    resSum = Math.abs(resSum);
                    sb.append(resSum + "\n");
                    if ((resSum <= 19872) && (resSum >= 14688)) {
                        l0.c_2.calibrateSensorAidl(sensorID, 0);
                        // The offset is truncated after it is read back, so 58.9 becomes 58 and
                        // passes, while 42.9 becomes 42 and fails the 43..58 check.
                        double resCaliAo = l0.c_2.getSensorOffsetAidl(sensorID, 0);
                        l0.c_2.logDebug(TAG, "读取校准值:" + resCaliAo);
                        int resCali = (int) resCaliAo;
                        sb.append(resCali + "\n");
                        if (resCali < 43 || resCali > 58) {
                            l0.c_2.logDebug(TAG, "read resCali illegal");
                            sb.append(getResources().getString(R.string.focus_ring_calibrate_failed) + "\n");
                        } else {
                            // A write failure throws into the catch below, which replaces the
                            // built text with the error text and leaves stop enabled.
                            writeResToFile(resCali);
                            sb.append(getResources().getString(R.string.focus_ring_calibrate_successed) + "\n");

                        }
                    } else {
                        l0.c_2.logDebug(TAG, "read resSumDelta illegal");
                        sb.append(getResources().getString(R.string.focus_ring_calibrate_failed) + "\n");
                    }
                    // Whether the result passed or failed, the buttons swap back so a new
                    // calibration can start.
                    mTextView.setText(sb.toString());
                    stopBt.setEnabled(false);
                    startBt.setEnabled(true);
                } catch (Exception e) {
                    e.toString();
                    mTextView.setText(R.string.sensor_op_error);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This tool hides the pass and fail buttons, and stop stays disabled until a start click
        // succeeds.
        setPassFailBtnVisiblity(false);
        mTextView = findViewById(R.id.focus_ring_calibrate_result);
        mTextView.setText(2131689836);
        startBt = findViewById(R.id.start_cali_focus_ring);
        startBt.setOnClickListener(this);
        stopBt = findViewById(R.id.stop_cali_focus_ring);
        stopBt.setEnabled(false);
        stopBt.setOnClickListener(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new FocusRingSensorListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only the sensor found in the last onResume; when none was found, nothing was
        // registered.
        if (targetSensor != null)
            mSensorManager.unregisterListener(mSensorListener, targetSensor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor is looked up on each resume, and each resume prepends another current-offset
        // line to the text the result view already shows.
        targetSensor = mSensorManager.getDefaultSensor(sensorID);
        if (targetSensor != null) {
            mSensorManager.registerListener(mSensorListener, targetSensor, mSensorFrequency);
            double resCaliAo = l0.c_2.getSensorOffsetAidl(sensorID, 0);
            l0.c_2.logDebug(TAG, "读取校准值:" + resCaliAo);
            int resCali = (int) resCaliAo;
            String resCaliStr = getString(R.string.focus_ring_now_cali_value_tips) +
                    resCali + "\n";
            mTextView.setText(resCaliStr + mTextView.getText());
        } else {
            // Without the sensor, start is disabled so no calibration command can be sent.
            l0.c_2.logError(TAG, "ERROR,SensorManager.getDefaultSensor is null:" + sensorID);
            mTextView.setText(R.string.sensor_no_exist);
            startBt.setEnabled(false);
        }
    }
}
