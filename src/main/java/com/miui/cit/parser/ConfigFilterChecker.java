/*
 * Works out once, at creation, which home test items this device should hide. create() runs twelve
 * ConfigFilter checks, each querying the device at that moment: codename plus a camera boot
 * property, SAR sensor presence, NFC support, maintenance mode, or system language. Every filter
 * that answers true contributes its JSON item name to a set, and isFilter(String) answers for one
 * item name. Results are cached, so later changes in language or maintenance mode are not
 * reflected until create() is called again; chain order does not matter because each filter only
 * adds its own key.
 */
package com.miui.cit.parser;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.ArraySet;

import com.miui.cit.CitApplication;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.SystemProperty;

public class ConfigFilterChecker {

    private static final String TAG = "ConfigFilterChecker";

    /**
     * Its value is compared with HIGH_SPEC and LOW_SPEC; any other value matches neither, which
     * keeps the tele, second-rear and macro items on lmi/lmipro and hides the dual camera item on
     * haydn.
     */
    private static final String BOOT_CAMERA_CONFIG_KEY = "ro.boot.camera.config";
    private static final int HIGH_SPEC = 0;
    private static final int LOW_SPEC = 1;

    /**
     * ArraySet keeps one copy per key, so two filters returning the same key would not duplicate
     * it; lookups compare the exact string with equals.
     */
    private ArraySet<String> mNeedFilterItems = new ArraySet<>();

    public static ConfigFilterChecker create() {
        return new ConfigFilterChecker()
                .filterCheck(new SensorConfigFilter())
                .filterCheck(new SensorConfigFilter2())
                .filterCheck(new NFCConfigFilter())
                .filterCheck(new DualCameraConfigFilter())
                .filterCheck(new TFCardMaintenanceModeConfigFilter())
                .filterCheck(new FpfodMaintenanceModeConfigFilter())
                .filterCheck(new FpMaintenanceModeConfigFilter())
                .filterCheck(new NFCConfigFilter2())
                .filterCheck(new EmergencyCallConfigFilter())
                .filterCheck(new MacroCameraCheckConfigFilter())
                .filterCheck(new TeleCameraCheckConfigFilter())
                .filterCheck(new RearDualSecondCameraCheckConfigFilter());
    }

    private ConfigFilterChecker() {}

    /**
     * Public and chainable, but the constructor is private, so instances only come from create();
     * more filters can still be chained onto its result.
     */
    public ConfigFilterChecker filterCheck(ConfigFilter configFilter) {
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

    public static class RearDualSecondCameraCheckConfigFilter implements ConfigFilter {

        /**
         * Only these device codenames read the camera property; on every other device the loop
         * finds no match and the item stays.
         */
        private static final String[] NEED_CHECK_DEVICES = { "lmi", "lmipro"};

        @Override
        public boolean isFilter() {
            boolean needRemove = false;
            for (String deviceName : NEED_CHECK_DEVICES) {
                if (Build.DEVICE.equals(deviceName)) {
                    // Example: with the property unset this yields LOW_SPEC (1), so on lmi this
                    // item and the tele item are hidden; a value of 0 keeps both and hides the
                    // macro item instead.
                    int cameraSpec = SystemProperty.getProperty(BOOT_CAMERA_CONFIG_KEY, LOW_SPEC);
                    CitLog.e(TAG, "deviceName = " + deviceName + ", spec = " + cameraSpec);
                    // it's low spec in default
                    needRemove = (cameraSpec == LOW_SPEC);
                    CitLog.e(TAG, "remove rear-dual-second camera test? " + needRemove);
                    break;
                }
            }
            return needRemove;
        }

        @Override
        public String getKey() {
            return "home_rear_dual_second_camera_test";
        }
    }

    public static class TeleCameraCheckConfigFilter implements ConfigFilter {

        private static final String[] NEED_CHECK_DEVICES = { "lmi", "lmipro"};

        @Override
        public boolean isFilter() {
            boolean needRemove = false;
            for (String deviceName : NEED_CHECK_DEVICES) {
                if (Build.DEVICE.equals(deviceName)) {
                    int cameraSpec = SystemProperty.getProperty(BOOT_CAMERA_CONFIG_KEY, LOW_SPEC);
                    CitLog.e(TAG, "deviceName = " + deviceName + ", spec = " + cameraSpec);
                    // it's low spec in default
                    needRemove = (cameraSpec == LOW_SPEC);
                    CitLog.e(TAG, " remove tele camera test? " + needRemove);
                    break;
                }
            }
            return needRemove;
        }

        @Override
        public String getKey() {
            return "home_rear_tele_camera_test";
        }
    }

    public static class MacroCameraCheckConfigFilter implements ConfigFilter {

        private static final String[] NEED_CHECK_DEVICES = { "lmi", "lmipro"};

        @Override
        public boolean isFilter() {
            boolean needRemove = false;
            for (String deviceName : NEED_CHECK_DEVICES) {
                if (Build.DEVICE.equals(deviceName)) {
                    // The opposite test of the tele and second-rear filters: hidden only when the
                    // property reads HIGH_SPEC (0), so with the property unset the macro item
                    // stays.
                    int cameraSpec = SystemProperty.getProperty(BOOT_CAMERA_CONFIG_KEY, LOW_SPEC);
                    CitLog.e(TAG, "deviceName = " + deviceName + ", spec = " + cameraSpec);
                    // it's low spec in default
                    needRemove = (cameraSpec == HIGH_SPEC);
                    CitLog.e(TAG, "remove macro camera test? " + needRemove);
                    break;
                }
            }
            return needRemove;
        }

        @Override
        public String getKey() {
            return "home_rear_macro_camera_test";
        }
    }


    public static class EmergencyCallConfigFilter implements ConfigFilter{
        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            // Depends only on CitUtils.isChinese() at creation time; switching language afterwards
            // leaves the earlier decision in place.
            if (!CitUtils.isChinese()) {
                isFilter = true;
                CitLog.d(TAG, "**there is EmergencyCall test item in json file, but system language is not chinese,will jump to next **");
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "home_emergency_call_test";
        }
    }

    public static class TFCardMaintenanceModeConfigFilter implements ConfigFilter{
        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            // The TF card and both fingerprint filters share this same maintenance-mode test, so
            // in that mode all three items are hidden together.
            boolean isInMaintenance = CitUtils.isMaintenanceModeEnable();
            if (isInMaintenance) {
                isFilter = true;
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "home_tf_card_check_test";
        }
    }

    public static class FpMaintenanceModeConfigFilter implements ConfigFilter{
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
            return "home_fp_check_test";
        }
    }

    public static class FpfodMaintenanceModeConfigFilter implements ConfigFilter{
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
            return "home_fp_fod_check_test";
        }
    }

    public static class DualCameraConfigFilter implements ConfigFilter{
        private static final String[] NEED_CHECK_DEVICES = new String[] {"haydn"};

        @Override
        public boolean isFilter() {
            boolean needRemove = false;
            for (String deviceName : NEED_CHECK_DEVICES) {
                // The test is inverted relative to the lmi filters: only a non-LOW_SPEC value
                // hides the dual camera item, so 0 or 2 hide it while 1 or an unset property keeps
                // it.
                if (Build.DEVICE.equals(deviceName)) {
                    int cameraSpec = SystemProperty.getProperty(BOOT_CAMERA_CONFIG_KEY, LOW_SPEC);
                    // it's low spec in default
                    if(cameraSpec != LOW_SPEC){
                        needRemove = true;
                    }
                    break;
                }
            }
            return needRemove;
        }

        @Override
        public String getKey() {
            return "home_rear_dual_camera_test";
        }
    }

    /**
     * Same NFC support check as NFCConfigFilter but for the "home_nfc_test" key, so without NFC
     * both NFC items are hidden; each filter calls isSupportNfc separately.
     */
    public static class NFCConfigFilter2 implements ConfigFilter{

        @Override
        public boolean isFilter() {
            boolean isSupport = CitUtils.isSupportNfc(CitApplication.getApp());
            if (!isSupport) {
                CitLog.e(TAG, "NFC Test doesn't support in this system !");
                return true;
            }
            return false;
        }

        @Override
        public String getKey() {
            return "home_nfc_test";
        }
    }

    public static class NFCConfigFilter implements ConfigFilter{
        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            boolean isSupportNFC = CitUtils.isSupportNfc(CitApplication.getApp());
            if (isSupportNFC == false) {
                isFilter = true;
                CitLog.d(TAG, "**there is NFC test item in json file, but system don't support NFC func,will jump to next **");
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "home_nfc_check_test";
        }
    }

    /**
     * Inherits the SAR sensor lookup from SensorConfigFilter and changes only the key, so the
     * collect test and the collect check item are hidden or shown together.
     */
    public static class SensorConfigFilter2 extends SensorConfigFilter{
        @Override
        public String getKey() {
            return "home_sensor_sar_data_collect_check";
        }
    }

    public static class SensorConfigFilter implements ConfigFilter{
        /**
         * Passed unchanged to getDefaultSensor as the sensor type; the same value appears in the
         * auxiliary filter and parser.
         */
        private static final int TYPE_SAR_SENSOR = 33171015;

        @Override
        public boolean isFilter() {
            boolean isFilter = false;
            // SensorConfigFilter2 inherits this method, so each create() fetches the sensor
            // service and queries the sensor twice.
            SensorManager sensorManager = ((SensorManager) CitApplication.getApp().getSystemService("sensor"));
            Sensor sensor = sensorManager.getDefaultSensor(TYPE_SAR_SENSOR);
            if (sensor == null) {
                isFilter = true;
                CitLog.d(TAG, "** check it's sar sensor collect test item but there is no sar sensor from sys api,will jump to next **");
            }
            return isFilter;
        }

        @Override
        public String getKey() {
            return "home_sensor_sar_data_collect_test";
        }
    }

}
