/*
 * Shows live accelerometer readings and the sensor's stored per-axis offsets, and runs a
 * calibration when the calibrate button is pressed. At creation the offsets are read through the
 * Aidl-named calls first; if a call throws, or all three axes return -1, the non-Aidl calls are
 * used instead. A click runs calibrate on mWorkHandler, off the UI thread, and that uses the same
 * fallback order. calibrate sends what 1001 to mMainHandler before it starts and what 1002 after
 * it ends. By the time 1002 is sent, CalibrateStatus and the offset fields already hold the new
 * results.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

public class CitAccelermeterSensorCali extends CitSensorCheckBaseActivity
        implements View.OnClickListener {

    private static final String TAG = CitAccelermeterSensorCali.class.getSimpleName();

    /**
     * Minimum gap, in milliseconds, between two accepted clicks of the calibrate button.
     */
    private static final int FAST_CLICK_DELAY_TIME = 5000; // 快速点击间隔
    private Button mCalibrateButton;
    private Handler mMainHandler;
    private TextView mSensorValueTextView;
    TextView mSensorValueOffsetTextView;
    TextView mSensorValueCalibrateTextView;
    /**
     * Axis offsets for index 0, 1 and 2. They are written on the UI thread in onCreate and on the
     * work thread in calibrate.
     */
    double offset_x;
    double offset_y;
    double offset_z;
    /**
     * Status from the last calibrate call. It is false when both the Aidl path and the fallback
     * path threw.
     */
    boolean CalibrateStatus;
    boolean mCalibrate;

    /**
     * Sensor type ints that getRegisteredSensors hands back to the base activity.
     */
    private ArrayList mSensors = new ArrayList();
    private long lastClickTime = 0;

    /**
     * Only an accepted click moves lastClickTime, so repeated taps inside the window do not extend
     * it. Example: a click is accepted at 10000 ms. A tap at 13000 gives 3000 < 5000 and is
     * rejected, and lastClickTime stays 10000. A tap at 15000 gives 5000, which is accepted. The
     * first click compares against 0 and always passes.
     */
    private boolean isClickTooFast() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Appends the accelerometer type to mSensors and returns that same list object, not a copy.
     */
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) mSensors.add(Sensor.TYPE_ACCELEROMETER);
        return mSensors;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689658);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689658);
    }

    @Override
    public String getClassName() {
        return CitAccelermeterSensorCali.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689659);
    }

    @Override
    public void onClick(View v) {
        // Taps within 5 s of the last accepted one are dropped before any work is queued.
        if (isClickTooFast()) return;
        l0.c_2.logDebug(TAG, "**CitAccelermeterSensorCali, onClick event **");
        mWorkHandler.post(() -> calibrate(v));
    }

    public int getSubContentView() {
        return 2131427363;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "** CitAccelermeterSensorCali,onCreate event ");

        mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);
        mSensorValueOffsetTextView = (TextView) findViewById(R.id.sensor_value_offset);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.sensor_value_calibrate);
        mCalibrateButton = (Button) findViewById(R.id.sensor_calibrate_btn);
        mCalibrateButton.setText(2131689999);
        mCalibrateButton.setOnClickListener(this);

        // Before any calibration has run, mCalibrate is false and the pass button is disabled.
        mCalibrate = false;
        setPassButtonEnable(false);

        try {
            l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // A throw on any axis skips the remaining Aidl reads and jumps straight to the
            // getSensorOffset fallback.
            offset_x = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 0);
            offset_y = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 1);
            offset_z = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 2);
            // all offsets -1 means the aidl interface could not be used
            if (offset_x == -1 && offset_y == -1 && offset_z == -1) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            // If the fallback also throws, an axis keeps the value it already had. For example, if
            // all Aidl reads gave -1 and the fallback throws on y, then x holds the new value
            // while y and z stay -1.
            try {
                offset_x = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 0);
                offset_y = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 1);
                offset_z = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 2);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // %n puts each axis on its own line.
        mSensorValueOffsetTextView.setText(
                String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));

        // The handler is bound to the main looper, so the 1001 and 1002 messages sent from the
        // work thread are handled on the UI thread.
        mMainHandler = new AuxiliaryHandler(this, Looper.getMainLooper(), 2);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int accuracy) {
        l0.c_2.logDebug(TAG, "** onAccuracyChanged,accuracy: " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent arg0) {
        // For an accelerometer event, values[0], values[1] and values[2] are the acceleration
        // along the x, y and z axes in m/s^2.
        mSensorValueTextView.setText(String.format(
                "X: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2",
                arg0.values[0],
                arg0.values[1],
                arg0.values[2]));
    }

    /**
     * Runs on the work thread and acts only for the calibrate button. Calibration is triggered
     * first and the offsets are read back afterwards, so the text reflects the result of this run.
     */
    private void calibrate(View v) {
        if (v == mCalibrateButton) {
            Message msg = Message.obtain();
            msg.what = 1001;
            mMainHandler.sendMessage(msg);
            try {
                l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                CalibrateStatus = l0.c_2.calibrateSensorAidl(Sensor.TYPE_ACCELEROMETER, 0);
                offset_x = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 0);
                offset_y = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 1);
                offset_z = l0.c_2.getSensorOffsetAidl(Sensor.TYPE_ACCELEROMETER, 2);
                if (offset_x == -1 && offset_y == -1 && offset_z == -1) {
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor jar file ");
                try {
                    // This path overwrites any status already returned by calibrateSensorAidl
                    // before a later Aidl offset read failed.
                    CalibrateStatus = l0.c_2.calibrateSensor(Sensor.TYPE_ACCELEROMETER, 0);
                    offset_x = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 0);
                    offset_y = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 1);
                    offset_z = l0.c_2.getSensorOffset(Sensor.TYPE_ACCELEROMETER, 2);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    CalibrateStatus = false;
                }
            }
            // A fresh Message is obtained because the earlier one now belongs to the handler's
            // queue. 1002 is sent whether calibration succeeded or failed.
            msg = Message.obtain();
            msg.what = 1002;
            mMainHandler.sendMessage(msg);
        }
    }
}
