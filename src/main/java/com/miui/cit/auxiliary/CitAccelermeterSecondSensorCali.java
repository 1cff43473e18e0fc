/*
 * Calibration screen for one extra accelerometer, identified by a fixed sensor id that
 * getRegisteredSensors supplies. Each reading that arrives in onSensorChanged shows the three axis
 * values. onCreate and every accepted calibrate click read the x, y and z offsets, first through
 * CitHelper's aidl calls and then through the non-aidl calls if those throw or all return -1. A
 * click also runs the calibration, shows the offsets and a success or failure text, and enables
 * pass only on success. Clicks within five seconds of the last accepted one are ignored.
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
import com.miui.cit.sensor.CitSensorCheckBaseActivity;

import java.util.ArrayList;

import l0.CitHelper;

import R.LogHelper;

public class CitAccelermeterSecondSensorCali extends CitSensorCheckBaseActivity implements View.OnClickListener {

    private static final String TAG = CitAccelermeterSecondSensorCali.class.getSimpleName();
    /**
     * Debounce window in milliseconds, used by isClickTooFast.
     */
    private static final int FAST_CLICK_DELAY_TIME = 5000;

    private static final int SECOND_ACCELERMETER_SENSOR = 33171043;

    private TextView mSensorValueTextView;
    private TextView mSensorValueOffsetTextView;
    private TextView mSensorValueCalibrateTextView;
    private Button mCalibrateButton;

    /**
     * Set to true while a calibrate click is being handled and back to false at its end.
     */
    private boolean mCalibrate;

    private ArrayList mSensors = new ArrayList();

    private double offset_x;
    private double offset_y;
    private double offset_z;

    /**
     * Result of the last calibration call; it is false when both calibration paths throw.
     */
    private boolean CalibrateStatus;

    /**
     * Starts at 0, so the first click is always accepted, since the current time is far past 5000
     * ms.
     */
    private long lastClickTime = 0;

    /**
     * lastClickTime moves only when a click is accepted. Example: a click at 10000 is accepted,
     * one at 13000 is rejected because 3000 < 5000, and one at 15500 is accepted because it is
     * 5500 ms after 10000.
     */
    private boolean isClickTooFast() {
        long millis = System.currentTimeMillis();
        if (millis - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = millis;
        return false;
    }

    @Override
    public String getClassName() {
        return CitAccelermeterSecondSensorCali.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689657);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689657);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        if (mSensors != null) {
            mSensors.add(SECOND_ACCELERMETER_SENSOR);
        }
        // The returned list holds the single sensor id as a boxed Integer.
        return mSensors;
    }

    @Override
    public int getSubContentView() {
        return 2131427363;
    }

    @Override
    public String getSummary(Context paramContext) {
        return paramContext.getString(2131689659);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogHelper.logInt("** onAccuracyChanged,accuracy: ", accuracy, TAG);
    }

    @Override
    public void onClick(View view) {
        if (this.isClickTooFast()) {
            return;
        }
        // Only the calibrate button is handled; clicks on other views after the debounce check do
        // nothing.
        if (view == this.mCalibrateButton) {
            // Pass stays disabled for the rest of the click unless this calibration succeeds.
            this.setPassButtonEnable(false);
            this.mCalibrate = true;
            try {
                CitHelper.logInfo(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
                CalibrateStatus = CitHelper.calibrateSensorAidl(SECOND_ACCELERMETER_SENSOR, 0);
                offset_x = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 0);
                offset_y = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 1);
                // The offsets are read after the calibration call, so the values shown follow that
                // calibration.
                offset_z = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 2);
                // All offsets at -1 means the aidl service is not usable
                if (offset_x == -1.0d && offset_y == -1.0d && offset_z == -1.0d) {
                    // Throwing here sends the all -1 case into the same fallback path as a real
                    // exception.
                    throw new RuntimeException("aidl jar fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CitHelper.logInfo(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
                try {
                    // If the fallback also throws, fields set before the exception stay as they
                    // were and the rest keep older values. CalibrateStatus is then reset to
                    // false.
                    CalibrateStatus = CitHelper.calibrateSensor(SECOND_ACCELERMETER_SENSOR, 0);
                    offset_x = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 0);
                    offset_y = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 1);
                    offset_z = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 2);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    CalibrateStatus = false;
                }
            }
            // Shows whichever offsets the paths above left, and %n puts each axis on its own line.
            mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));
            if (CalibrateStatus) {
                mSensorValueCalibrateTextView.setText(2131689752);
                setPassButtonEnable(true);
            } else {
                // On failure the pass button stays disabled, as it was set at the start of the
                // click.
                mSensorValueCalibrateTextView.setText(2131689750);
            }
            mCalibrate = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorValueTextView = (TextView) findViewById(2131230926);
        mSensorValueOffsetTextView = (TextView) findViewById(2131230925);
        mSensorValueCalibrateTextView = (TextView) findViewById(2131230924);
        mCalibrateButton = (Button) findViewById(2131230923);
        mCalibrateButton.setText(2131689999);
        mCalibrateButton.setOnClickListener(this);
        mCalibrate = false;

        setPassButtonEnable(false);

        try {
            CitHelper.logInfo(TAG, "** will use com.xiaomi.sensor.aidl jar file ");
            // onCreate only reads the current offsets and runs no calibration.
            offset_x = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 0);
            offset_y = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 1);
            offset_z = CitHelper.getSensorOffsetAidl(SECOND_ACCELERMETER_SENSOR, 2);
            if (offset_x == -1.0d && offset_y == -1.0d && offset_z == -1.0d) {
                throw new RuntimeException("aidl jar fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CitHelper.logInfo(TAG, "** aidl jar fail, will use com.xiaomi.sensor jar file ");
            try {
                offset_x = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 0);
                offset_y = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 1);
                offset_z = CitHelper.getSensorOffset(SECOND_ACCELERMETER_SENSOR, 2);
            } catch (Exception e2) {
                // If both paths throw, the offsets keep whatever values the earlier calls
                // assigned, or 0.0 when none was assigned.
                e2.printStackTrace();
            }
        }
        mSensorValueOffsetTextView.setText(String.format("offset_X: %f%noffset_Y: %f%noffset_Z: %f", offset_x, offset_y, offset_z));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onSensorChanged(SensorEvent event) {
        // Reads the first three entries of event.values as the x, y and z axes, shown in m/s^2.
        String format = String.format("X: %f m/s^2%nY: %f m/s^2%nZ: %f m/s^2", event.values[0], event.values[1], event.values[2]);
        mSensorValueTextView.setText(format);
    }
}
