/*
 * Decides once, when create() runs, which auxiliary test item names are to be hidden. Each
 * ConfigFilter is asked isFilter() a single time, and when it answers true its getKey() is stored
 * in a set that isFilter(String) later checks by exact string match. Because the answers are
 * cached, a change such as leaving maintenance mode is not seen until a new checker is built.
 */
package com.miui.cit.parser;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.ArraySet;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

public class AuxiliaryConfigFilterChecker{

    /**
     * Same tag string as ConfigFilterChecker, so log lines from both classes show under one tag.
     */
    private static final String TAG = "ConfigFilterChecker";

    private ArraySet<String> mNeedFilterItems = new ArraySet<>();

    public static AuxiliaryConfigFilterChecker create() {
        return new  AuxiliaryConfigFilterChecker()
                .filterCheck(new FpCaliMaintenanceModeConfigFilter())
                .filterCheck(new SarSensorCaliConfigFilter());
    }

    private AuxiliaryConfigFilterChecker() {}

    /**
     * Returns this so create() can chain calls; a filter that answers false leaves the set
     * untouched, and adding the same key twice keeps one copy.
     */
    public AuxiliaryConfigFilterChecker filterCheck(AuxiliaryConfigFilterChecker.ConfigFilter configFilter) {
        if (configFilter.isFilter()) {
            mNeedFilterItems.add(configFilter.getKey());
        }
        return this;
    }

    public boolean isFilter(String key) {
        return mNeedFilterItems.contains(key);
    }


    public interface ConfigFilter {
        /**
         *check the config if will be fillter
         * true: will filter
         * false:not filter
         * return:the checked status
         */
        boolean isFilter();
        /**
         * get the key of config in the json file
         */
        String getKey();
    }

    public static class SarSensorCaliConfigFilter implements AuxiliaryConfigFilterChecker.ConfigFilter{
        /**
         * Passed as-is to SensorManager.getDefaultSensor as the sensor type; a null result means
         * the device reports no such sensor and the item is hidden.
         */
        private static final int TYPE_SAR_SENSOR = 33171015;

        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            SensorManager sensorManager = ((SensorManager) CitApplication.getApp().getSystemService("sensor"));
            Sensor sensor = sensorManager.getDefaultSensor(TYPE_SAR_SENSOR);
            if (sensor == null) {
                isFilter = true;
                CitLog.d(TAG, "** check it's sar sensor collect and cali test item but there is no sar sensor from sys api,will jump to next **");
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "sar_sensor_collect_cali_reformed";
        }
    }

    public static class FpCaliMaintenanceModeConfigFilter implements AuxiliaryConfigFilterChecker.ConfigFilter{
        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            boolean isInMaintenance = CitUtils.isMaintenanceModeEnable();
            if (isInMaintenance) {
                isFilter = true;
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "fp_fod_cali";
        }
    }
}
