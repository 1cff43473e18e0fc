/*
 * Checks the barometric pressure sensor. The base class registers sensor type 6 (Android's
 * pressure type) while the screen is in the foreground. Each reading is shown on the panel, and
 * the pass button is enabled once a value in the allowed range arrives.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import java.util.ArrayList;

import l0.LogUtil;

public class CitPressureSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitPressureSensorCheckActivity.class.getSimpleName();
    private ArrayList mSensors = new ArrayList();
    /**
     * The accepted range is open at the bottom and closed at the top (300 < value <= 1250 hPa).
     * For example, 1013.2 passes, exactly 300 fails and exactly 1250 passes.
     */
    private int mMinPressureValue = 300;
    private int mMaxPressureValue = 1250;

    @Override
    public String getClassName() {
        return CitPressureSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.label_check_pressure_sensor);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.label_check_pressure_sensor);
    }

    /**
     * The base class calls this from both onResume and onPause to pick which sensor types to
     * register and unregister.
     */
    @Override
    public ArrayList getRegisteredSensors() {
        if (this.mSensors != null) {
            this.mSensors.add(6);
        }
        return this.mSensors;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.description_pressure_sensor_check_test);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        LogUtil.verbose(TAG, "onAccuracyChanged");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Pass stays disabled until onSensorChanged sees an in-range reading.
        setPassButtonEnable(false);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float f = sensorEvent.values[0];
        // Once enabled, the pass button is never disabled again here, even if later readings fall
        // out of range.
        if (f > this.mMinPressureValue && f <= this.mMaxPressureValue) {
            setPassButtonEnable(true);
        }
        this.mTestPanelTextView.setText(String.format("Atmospheric pressure: %f hPa", Float.valueOf(f)));
    }
}
