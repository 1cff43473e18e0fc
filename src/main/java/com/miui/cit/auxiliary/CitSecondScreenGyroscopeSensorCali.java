/*
 * Calibrates the second-screen gyroscope and shows its live readings, its stored per-axis offsets
 * and the calibration result. On create it reads the three offsets and keeps Pass disabled, and
 * each sensor event rewrites the live X/Y/Z text. A Calibrate tap is throttled to one accepted tap
 * per five seconds. The tap calibrates and rereads the offsets through the Aidl helper calls
 * first, and through the plain helper calls if those throw or return -1 for every axis. Pass is
 * enabled only when the path that ran last reports success.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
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

public class CitSecondScreenGyroscopeSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {
    private static final String TAG = CitSecondScreenGyroscopeSensorCali.class.getSimpleName();
    private static final int FAST_CLICK_DELAY_TIME = 5 * 1000; // 5s
    private static final int SECOND_SCREEN_GYROSCOPE_SENSOR = 0x0FFF0004;
    /**
     * Sensor ids handed to the base class through getRegisteredSensors; each call to that method
     * appends the second-screen gyroscope id to this list.
     */
    private ArrayList mSensors = new ArrayList();
    private TextView mSensorValueTextView;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;

    /**
     * Last offsets read for axes 0, 1 and 2, shared by onCreate and onClick and shown as they
     * stand, even when a read path stops part way.
     */
    private double offset_x;
    private double offset_y;
    private double offset_z ;
    /**
     * Result of the last calibration call; set to false when both the Aidl and the fallback path
     * throw.
     */
    private boolean CalibrateStatus;

    private Button mCalibrateButton;

    private long lastClickTime = 0;
    /**
     * Only an accepted tap moves lastClickTime, so the window runs from the last accepted tap. For
     * example, after a tap accepted at t=0, a tap at 3000 ms is dropped, and one at 5000 ms is
     * accepted because 5000 < 5000 is false. The first tap is always accepted, since lastClickTime
     * starts at 0.
     */
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public String getClassName() {
        return CitSecondScreenGyroscopeSensorCali.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_second_screen_gyroscope_sensor_calibration);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_second_screen_gyroscope_sensor_calibration);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(SECOND_SCREEN_GYROSCOPE_SENSOR);
        }
        return mSensors;
    }

    @Override
    public int getSubContentView() {
        return R.layout.second_screen_gyroscope;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.sensor_summary);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        CitLog.logDebug("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View view) {
        if (isClickTooFast()) {
            return;
        }
        if (view == mCalibrateButton) {
            // Pass goes off before calibrating and comes back on below only on success, so a
            // failed recalibration also withdraws an earlier pass.
            setPassButtonEnable(false);
            try {
                CitHelper.v(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                CalibrateStatus = CitHelper.calibrateSensorAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_x = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_y = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                offset_z = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
                // All three offsets at -1 counts as failure of the Aidl path; throwing here moves
                // to the fallback, which calibrates again before reading the offsets.
                if (offset_x == -1 && offset_y == -1 && offset_z == -1) {
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {//Catch Exception if any
                e.printStackTrace();
                CitHelper.v(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    CalibrateStatus = CitHelper.calibrateSensor(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                    offset_x = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                    offset_y = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                    offset_z = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
                } catch (Exception ne) {//Catch Exception if any
                    ne.printStackTrace();
                    // Offsets assigned before the throw keep their new values and the others keep
                    // their previous ones, and the line below shows them either way.
                    CalibrateStatus = false;
                }
            }
            mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));

            if (CalibrateStatus) {
                mSensorValueCalibrateTextView.setText(R.string.calibrate_success);
                setPassButtonEnable(true);
            } else {
                mSensorValueCalibrateTextView.setText(R.string.calibrate_fail);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorValueOffsetTextView = (TextView) findViewById(R.id.second_screen_gyroscope_sensor_value_offset);
        mSensorValueTextView = (TextView) findViewById(R.id.second_screen_gyroscope_sensor_value_text);
        mSensorValueCalibrateTextView = (TextView) findViewById(R.id.second_screen_gyroscope_sensor_value_calibrate);
        mCalibrateButton = (Button) findViewById(R.id.second_screen_gyroscope_calibrate);
        mCalibrateButton.setText(R.string.cit_orientation_Calibrate);
        mCalibrateButton.setOnClickListener(this);
        setPassButtonEnable(false);

        try {
            CitHelper.v(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // Reads the stored offsets without calibrating, in the same Aidl-then-fallback order
            // as onClick; if the fallback also fails, the fields keep 0.0 or whatever was assigned
            // before the throw.
            offset_x = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
            offset_y = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
            offset_z = CitHelper.getSensorOffsetAidl(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
            if (offset_x == -1 && offset_y == -1 && offset_z == -1) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {//Catch Exception if any
            e.printStackTrace();
            CitHelper.v(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 0);
                offset_y = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 1);
                offset_z = CitHelper.getSensorOffset(SECOND_SCREEN_GYROSCOPE_SENSOR, 2);
            } catch (Exception ne) {//Catch Exception if any
                ne.printStackTrace();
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
        // Indexes values[0] to values[2] directly and formats each with %f, six decimal places.
        mSensorValueTextView.setText(String.format("X: %f%nY: %f%nZ: %f",
                event.values[0], event.values[1], event.values[2]));
    }
}
