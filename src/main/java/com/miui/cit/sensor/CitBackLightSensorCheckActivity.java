/*
 * Runs the inherited light sensor test on a sensor identified by a fixed type number. It registers
 * that type and feeds each event's first value into the inherited mDACRange before the parent
 * handles the event.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.SensorEvent;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import java.util.ArrayList;

/**
 * Reuses the light sensor test, but registers only the back light sensor, whose readings stand in
 * for the main light sensor's.
 */
public class CitBackLightSensorCheckActivity extends CitLightSensorCheckActivity {
    /**
     * Used both to register the sensor and to filter incoming events.
     */
    private static final int BACK_LIGHT_SENSOR_TYPE = 33171055;
    private ArrayList<Integer> mSensors = new ArrayList<>();

    @Override
    protected ArrayList<Integer> getRegisteredSensors() {
        // Each call appends the type to the list returned for registration.
        if (mSensors != null) {
            mSensors.add(BACK_LIGHT_SENSOR_TYPE);
        }
        return mSensors;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == BACK_LIGHT_SENSOR_TYPE) {
            mDACRange.update(event.values[0]);
        }
        super.onSensorChanged(event);
    }

    @Override
    public String getClassName() {
        return CitBackLightSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_back_light_sensor_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_back_light_sensor_check_title);
    }

    @Override
    public String getSummary (Context context) {
       // Reuses the light sensor summary and reads it from this activity's resources; the context
       // argument is not used.
       return getString(R.string.cit_light_sensor_check_summary);
    }
}
