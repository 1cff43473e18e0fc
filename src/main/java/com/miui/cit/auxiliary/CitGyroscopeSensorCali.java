/*
 * Checks calibration of the platform gyroscope (Sensor.TYPE_GYROSCOPE). On start it shows the
 * stored per-axis offsets. Each accepted calibrate tap requests a calibration status and new
 * offsets, shows them, and turns the pass button on only for a true status. Offsets and status
 * come from the AIDL helper calls first. The plain helper calls are used when those throw or
 * return -1 for X, Y and Z together. Sensor events update a live X/Y/Z readout alongside.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CitGyroscopeSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {

    private static final String TAG = CitGyroscopeSensorCali.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private static final int FAST_CLICK_DELAY_TIME = 5000;
    /**
     * Outcome of the most recent calibrate tap; true enables pass and shows the normal status
     * string.
     */
    private boolean CalibrateStatus;
    private boolean mCalibrate;

    private Button mCalibrateButton;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;
    private TextView mSensorValueTextView;

    private ArrayList mSensors = new ArrayList();

    /**
     * Offsets per axis as last read; a failed read leaves earlier values in place, 0.0 before any
     * successful read.
     */
    private double offset_x;
    private double offset_y;
    private double offset_z;

    //点击过快检测
    private long lastClickTime = 0 ;
    /**
     * Only accepted clicks move lastClickTime forward, so tapping repeatedly cannot push the
     * window out. Example: with the last accepted click at 10000 ms, a tap at 14999 is ignored and
     * one at 15000 passes, since 5000 is not below 5000.
     */
    private boolean isClickTooFast() {
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_gyroscope_sensor);
    }

    public String getClassName() {
        return CitGyroscopeSensorCali.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_gyroscope_sensor);
    }

    public String getSummary(Context context) {
        return context.getString(R.string.cit_sensor_check_default);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sensor_calibration_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorValueOffsetTextView = (TextView) findViewById(R.id.sensor_offset);
        mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.sensor_calibrate_status);
        mCalibrateButton = (Button) findViewById(R.id.sensor_calibrate);
        mCalibrateButton.setText(R.string.cit_auxiliary_calibrate_text);
        mCalibrateButton.setOnClickListener(this);
        mCalibrate = false;
        // The pass button waits for a successful calibrate tap.
        setPassButtonEnable(false);
        try {
            SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            offset_x = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 0);
            offset_y = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 1);
            offset_z = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 2);
            // The fallback is chosen only when all three axes equal -1; if one axis is any other
            // value, the AIDL offsets are used as they are.
            if ((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SensorCalibrationUtils.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 0);
                offset_y = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 1);
                offset_z = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 2);
            } catch (Exception ee) {
                // When both paths throw, onCreate still goes on to show the offsets, with whatever
                // values the fields hold.
                ee.printStackTrace();
            }
        }
        mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Prints the first three event components, each formatted with %f.
        mSensorValueTextView
                .setText(String.format("X: %f%nY: %f%nZ: %f", event.values[0], event.values[1], event.values[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitUtils.logAccuracy("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View v) {
        // Throttling comes before the view comparison, so every tap handled here counts toward the
        // five-second gap.
        if(isClickTooFast()){
            return;
        }
        if (v == mCalibrateButton) {
            // Turned off before calibrating so a failed retry revokes an earlier pass.
            setPassButtonEnable(false);
            mCalibrate = true;
            try {
                SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                // The status comes from the same path as the offsets: if the AIDL offsets turn out
                // all -1, the fallback replaces the status as well.
                CalibrateStatus = SensorCalibrationUtils.getAidlCalibrateStatus(Sensor.TYPE_GYROSCOPE, 0);
                offset_x = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 0);
                offset_y = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 1);
                offset_z = SensorCalibrationUtils.getAidlOffset(Sensor.TYPE_GYROSCOPE, 2);
                if ((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SensorCalibrationUtils.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    CalibrateStatus = SensorCalibrationUtils.getCalibrateStatus(Sensor.TYPE_GYROSCOPE, 0);
                    offset_x = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 0);
                    offset_y = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 1);
                    offset_z = SensorCalibrationUtils.getOffset(Sensor.TYPE_GYROSCOPE, 2);
                } catch (Exception ee) {
                    // When both paths fail, the result shown below is a failure.
                    ee.printStackTrace();
                    CalibrateStatus = false;
                }
            }
            // The offset text is updated on success and failure alike.
            mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x,
                    offset_y, offset_z));
            if (CalibrateStatus) {
                mSensorValueCalibrateTextView
                        .setText(R.string.cit_auxiliary_sensor_status_normal);
                setPassButtonEnable(true);
            } else{
                mSensorValueCalibrateTextView
                        .setText(R.string.cit_auxiliary_sensor_status_error);
            }
            mCalibrate = false;
        }
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            // Adds the platform gyroscope type to the raw list and hands back that list.
            mSensors.add(Sensor.TYPE_GYROSCOPE);
        }
        return mSensors;
    }
}
