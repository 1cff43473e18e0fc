/*
 * Checks the time-of-flight sensor. onCreate takes the sensor type id from the
 * "home_sensor_tof_test" config entry "sensor_tof_id", falling back to 33171040 when the config or
 * the key is absent. The base class registers that id while the screen is shown. Each reading is
 * displayed, and the pass button is enabled by the first positive value.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

import R.LogHelper;
import l0.LogUtil;

public class CitTofSensorCheckActivity extends CitSensorCheckBaseActivity {
    private static final String TAG = CitTofSensorCheckActivity.class.getSimpleName();
    private ArrayList mSensors = new ArrayList();
    /**
     * Stays -1 until onCreate sets it from config or the default; the base class only reads it
     * later, on resume.
     */
    private int mTOFSensorID = -1;
    /**
     * The default type id, used when no config map or no "sensor_tof_id" key exists.
     */
    private static final int TOF_SENSOR_TYPE = 33171040;

    @Override
    public String getClassName() {
        return CitTofSensorCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.label_sensor_tof_test);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.label_sensor_tof_test);
    }

    @Override
    public ArrayList getRegisteredSensors() {
        // Supplies the id chosen in onCreate to the base class, which registers it only if the
        // device has a default sensor of that type.
        if (this.mSensors != null) {
            this.mSensors.add(Integer.valueOf(this.mTOFSensorID));
        }
        return this.mSensors;
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.result_sensor_tof_test);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        LogUtil.verbose(TAG, "** onAccuracyChanged **");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setPassButtonEnable(false);
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_sensor_tof_test");
        // A null map and a map without the key both end with the default id; the two log lines
        // show which path was taken.
        if (homeMenuListConfig == null) {
            this.mTOFSensorID = TOF_SENSOR_TYPE;
            LogHelper.logInt(new StringBuilder(" ** hashMap == null,will use default val :"), this.mTOFSensorID, TAG);
        } else {
            // The config value must be an Integer; any other type makes this cast throw
            // ClassCastException.
            this.mTOFSensorID = ((Integer) homeMenuListConfig.getOrDefault("sensor_tof_id", Integer.valueOf(TOF_SENSOR_TYPE))).intValue();
            LogHelper.logInt(new StringBuilder("** get mTOFSensorID from json file:"), this.mTOFSensorID, TAG);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float f = sensorEvent.values[0];
        LogUtil.verbose(TAG, "Tof:X: " + f);
        this.mTestPanelTextView.setText(String.format("Tof:%nX: %f%n", Float.valueOf(f)));
        // Any value above zero passes; zero or negative readings leave pass disabled, and once
        // enabled it is never turned off here.
        if (f > 0.0f) {
            setPassButtonEnable(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
