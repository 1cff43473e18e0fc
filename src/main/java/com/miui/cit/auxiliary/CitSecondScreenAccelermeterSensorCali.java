/*
 * Calibration screen for a second-screen accelerometer of a fixed sensor type. onCreate reads the
 * stored X, Y and Z offsets and shows them. A calibrate click, throttled to one per five seconds,
 * runs a calibration, rereads the offsets, shows them and enables the pass button only when the
 * calibration reports success. Both paths first try the calls ending in Aidl and fall back to the
 * plain calls when one throws or all three offsets come back as -1.0. onSensorChanged shows the
 * live three-axis reading.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import R.b_2;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

public class CitSecondScreenAccelermeterSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {
    private static final String TAG = CitSecondScreenAccelermeterSensorCali.class.getSimpleName();
    private static final int SECOND_SCREEN_ACCELERMETER_SENSOR = 268369921;
    private double offset_x;
    private double offset_y;
    private double offset_z;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;
    private TextView mSensorValueTextView;
    /**
     * Result of the latest calibration attempt; it alone decides whether a click enables the pass
     * button.
     */
    private boolean CalibrateStatus;
    private ArrayList mSensors = new ArrayList();
    private Button mCalibrateButton;
    private static final int FAST_CLICK_DELAY_TIME = 5000;

    /**
     * Updated only on accepted clicks, so the five-second window counts from the last click that
     * ran; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    // 判断按钮是否连续快速点击
    private boolean isClickTooFast() {
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    public String getClassName() {
        return CitSecondScreenAccelermeterSensorCali.class.getName();
    }

    public String getDescription() {
        return CitApplication.getApp().getString(R.string.second_screen_accel_sensor_cali2_title);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(SECOND_SCREEN_ACCELERMETER_SENSOR);
        }

        return mSensors;
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.second_screen_accel_sensor_cali2_title);
    }
    public int getSubContentView() {
        return R.layout.activity_proximity_sensor_layout;
    }

    public String getSummary(Context context) {
        return context.getString(R.string.second_screen_accelermeter_sensor_cali_summary);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        b_2.k("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }
        if (v == mCalibrateButton) {
            // Disabled first, so a failed recalibration leaves the pass button off even if an
            // earlier run passed.
            setPassButtonEnable(false);
            try {
                l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");

                // Calibration runs before the offsets are read, so the offsets shown afterwards
                // are the ones this calibration produced.
                CalibrateStatus = l0.c_2.calibrateSensorAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
                offset_x = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
                offset_y = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 1);
                offset_z = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 2);

                // Only all three axes equal to -1.0 count as failure; for example -1.0, -1.0, 0.2
                // is accepted as real offsets. The RuntimeException sends this case into the same
                // fallback as a thrown error.
                if (offset_x == -1.0 && offset_y == -1.0 && offset_z == -1.0)
                    throw new RuntimeException("aidl jar fail");
            } catch (Exception ex) {
                ex.printStackTrace();
                l0.c_2.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    // If the fallback also throws, the offsets keep whatever values they had and
                    // CalibrateStatus is reset to false.
                    CalibrateStatus = l0.c_2.calibrateSensor(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
                    offset_x = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
                    offset_y = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 1);
                    offset_z = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 2);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    CalibrateStatus = false;
                }
            }

            // %n inserts the platform line separator and %f prints six decimals, so an X offset of
            // 0.1 shows as "offset_X: 0.100000".
            mSensorValueOffsetTextView.setText(
                    String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y,offset_z));

            // The status text and pass button follow CalibrateStatus alone, whichever path
            // produced it.
            if (CalibrateStatus) {
                mSensorValueCalibrateTextView.setText(R.string.proximity_sensor_calibrate_pass);
                setPassButtonEnable(true);
            }else
                mSensorValueCalibrateTextView.setText(R.string.proximity_sensor_calibrate_fail);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorValueTextView = (TextView) findViewById(R.id.sensor_value);
        mSensorValueOffsetTextView = (TextView) findViewById(R.id.sensor_value_offset);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.sensor_value_calibrate);
        mCalibrateButton = (Button) findViewById(R.id.calibrate_button);
        mCalibrateButton.setText(R.string.cit_calibrate);
        mCalibrateButton.setOnClickListener(this);
        setPassButtonEnable(false);

        // Only reads the offsets here, without calibrating, so the screen opens with the currently
        // stored values.
        try {
            l0.c_2.logDebug(TAG, "** will use com.xiaomi.sensor.aidl jar file ");

            offset_x = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
            offset_y = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 1);
            offset_z = l0.c_2.getSensorOffsetAidl(SECOND_SCREEN_ACCELERMETER_SENSOR, 2);

            if (offset_x == -1.0 && offset_y == -1.0 && offset_z == -1.0)
                throw new RuntimeException("aidl jar fail");
        } catch (Exception ex) {
            ex.printStackTrace();
            l0.c_2.logDebug(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 0);
                offset_y = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 1);
                offset_z = l0.c_2.getSensorOffset(SECOND_SCREEN_ACCELERMETER_SENSOR, 2);
            } catch (Exception ee) {
                // Any offset assigned by neither path keeps the field default of 0.0 and shows as
                // 0.000000.
                ee.printStackTrace();
            }
        }

        mSensorValueOffsetTextView.setText(
                String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y,offset_z));
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Assumes at least three values per event; the m/s^2 label is fixed text, not taken from the
     * sensor.
     */
    public void onSensorChanged(SensorEvent paramSensorEvent) {
        float sensorValue_x = paramSensorEvent.values[0];
        float sensorValue_y = paramSensorEvent.values[1];
        float sensorValue_z = paramSensorEvent.values[2];
        mSensorValueTextView.setText(String.format("X: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2",
                sensorValue_x, sensorValue_y, sensorValue_z));
    }
}
