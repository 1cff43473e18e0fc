/*
 * Runs a calibration check for the sensor whose type id is SECOND_SCREEN_GYROSCOPE_SENSOR.
 * onCreate shows the stored X/Y/Z offsets. Each accepted tap on the calibrate button asks for a
 * calibration status and fresh offsets, shows them, and enables the pass button only when the
 * status is true. Every read tries the AIDL helper calls first. It falls back to the plain helper
 * calls when those throw or report -1 on all three axes. Live readings from the same sensor are
 * printed as events arrive.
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
public class CitGyroscopeSecondSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {

    private static final String TAG = CitGyroscopeSecondSensorCali.class.getSimpleName();
    /**
     * Sensor type id used both for the calibration helper calls and for the list returned by
     * getRegisteredSensors, so the offsets and the live values refer to the same sensor.
     */
    private static final int SECOND_SCREEN_GYROSCOPE_SENSOR = 33171044;
    private static final int FAST_CLICK_DELAY_TIME = 5000;
    /**
     * Result of the last calibrate tap; it picks the status text and decides whether the pass
     * button is enabled.
     */
    private boolean CalibrateStatus;
    private boolean mCalibrate;

    private Button mCalibrateButton;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;
    private TextView mSensorValueTextView;

    private ArrayList mSensors = new ArrayList();

    /**
     * Last offsets read per axis; when every read path throws, they keep what they held before
     * (0.0 on a fresh activity).
     */
    private double offset_x;
    private double offset_y;
    private double offset_z;

    //点击过快检测
    private long lastClickTime = 0 ;
    /**
     * A click is accepted only when at least FAST_CLICK_DELAY_TIME ms have passed since the last
     * accepted one; rejected clicks leave lastClickTime unchanged, so they don't extend the wait.
     * Example: clicks at 0, 3000 and 5000 ms are accepted, rejected, accepted, because 5000 - 0 is
     * not below 5000.
     */
    private boolean isClickTooFast() {
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_second_gyroscope_sensor);
    }

    public String getClassName() {
        return CitGyroscopeSecondSensorCali.class.getName();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_auxiliary_second_gyroscope_sensor);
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
        // Pass stays off until a calibrate tap reports success.
        setPassButtonEnable(false);
        try {
            SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            offset_x = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
            offset_y = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
            offset_z = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
            // Only -1 on all three axes counts as the AIDL path failing; a mix such as (-1, -1,
            // 0.5) is kept as real offsets.
            if ((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            SensorCalibrationUtils.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_y = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                offset_z = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
            } catch (Exception ee) {
                // If the fallback throws partway, axes assigned before the throw keep their new
                // values and the rest keep their old ones.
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
        // Reads the first three components of each event and prints them with %f, six decimals
        // each.
        mSensorValueTextView
                .setText(String.format("X: %f%nY: %f%nZ: %f", event.values[0], event.values[1], event.values[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitUtils.logAccuracy("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View v) {
        // The debounce runs before the view check, so any tap delivered to this listener starts
        // the five-second window.
        if(isClickTooFast()){
            return;
        }

        if (v == mCalibrateButton) {
            // Disabling first means a failed retry withdraws a pass granted by an earlier success.
            setPassButtonEnable(false);
            mCalibrate = true;
            try {
                SensorCalibrationUtils.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                // Status is read before the offsets; when the offsets then come back as all -1,
                // the fallback reads the status again, so status and offsets shown come from the
                // same path.
                CalibrateStatus = SensorCalibrationUtils.getAidlCalibrateStatus(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_x = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_y = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                offset_z = SensorCalibrationUtils.getAidlOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
                if ((offset_x == -1) && (offset_y == -1) && (offset_z == -1)) {
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {
                SensorCalibrationUtils.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    CalibrateStatus = SensorCalibrationUtils.getCalibrateStatus(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                    offset_x = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                    offset_y = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                    offset_z = SensorCalibrationUtils.getOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
                } catch (Exception ee) {
                    // When both paths throw, the calibration counts as failed.
                    ee.printStackTrace();
                    CalibrateStatus = false;
                }
            }
            // Offsets are redrawn whether or not the calibration succeeded.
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
        // Appends this activity's sensor id to the raw list and returns that same list.
        if (mSensors != null) {
            mSensors.add(SECOND_SCREEN_GYROSCOPE_SENSOR);
        }
        return mSensors;
    }

}
