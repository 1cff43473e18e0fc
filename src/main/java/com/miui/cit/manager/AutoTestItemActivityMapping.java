/*
 * Maps auto-test item codes to the fully qualified class names of the activities that run them.
 * The table is a static HashMap filled once when the class is initialized. getTestItemClassName
 * resolves one code, and getAllTestItemName exposes the whole key set. A code with no entry
 * resolves to null, so a caller looking up an activity must handle that case.
 */
package com.miui.cit.manager;

import com.miui.cit.CitAbnormalRebootActivity;
import com.miui.cit.audio.CitHeadsetActivity;
import com.miui.cit.autotest.AutoTestAudioLBMainMicToEarpieceActivity;
import com.miui.cit.autotest.AutoTestAudioLBMainMicToSpeakerActivity;
import com.miui.cit.autotest.AutoTestAudioSpkCalTfaActivity;
import com.miui.cit.autotest.AutoTestBatteryAuthentic;
import com.miui.cit.autotest.AutoTestBatteryChargeLoggerCopy;
import com.miui.cit.autotest.AutoTestBatteryDualConector;
import com.miui.cit.autotest.AutoTestCamErrInfoActivity;
import com.miui.cit.autotest.AutoTestCameraStabActivity;
import com.miui.cit.autotest.AutoTestCopyCameraOTPActivity;
import com.miui.cit.autotest.AutoTestDeviceInfoActivity;
import com.miui.cit.autotest.AutoTestDualCameraCalFlag;
import com.miui.cit.autotest.AutoTestFlashLife;
import com.miui.cit.autotest.AutoTestFrontMainCamera;
import com.miui.cit.autotest.AutoTestFuseIDActivity;
import com.miui.cit.autotest.AutoTestJankLoggerCopyActivity;
import com.miui.cit.autotest.AutoTestLcdCheckActivity;
import com.miui.cit.autotest.AutoTestMotorCheckActivity;
import com.miui.cit.autotest.AutoTestNfcActivity;
import com.miui.cit.autotest.AutoTestPowerLEDActivity;
import com.miui.cit.autotest.AutoTestPowerNewLEDActivity;
import com.miui.cit.autotest.AutoTestRearMainCamera;
import com.miui.cit.autotest.AutoTestRearSubCamera;
import com.miui.cit.autotest.AutoTestSignalLoggerCopyActivity;
import com.miui.cit.autotest.AutoTestTouchSelfCheckActivity;
import com.miui.cit.autotest.flash.AutoTestFrontFlashActivity;
import com.miui.cit.autotest.flash.AutoTestRearFlashActivity;
import com.miui.cit.battery.CitChargerInOutCheckActivity;
import com.miui.cit.camera.CitRearCameraSFRCheckActivity;
import com.miui.cit.camera.CitRearMainCameraActuatorCheckActivity;
import com.miui.cit.camera.CitTeleCameraSFRCheckActivity;
import com.miui.cit.camera.CitUWCameraSFRCheckActivity;
import com.miui.cit.connect.CitBluetoothAddressCheckActivity;
import com.miui.cit.connect.CitBluetoothScanCheckActivity;
import com.miui.cit.connect.CitWifiAddressCheckActivity;
import com.miui.cit.connect.CitWifiScanCheckActivity;
import com.miui.cit.hardware.CitFpSensorCheckActivity;
import com.miui.cit.hardware.CitKeyBoardCheckActivity;
import com.miui.cit.hardware.CitSimCardCheckActivity;
import com.miui.cit.hardware.CitTFCard;
import com.miui.cit.interactive.CitTouchpanelCheckActivity;
import com.miui.cit.sensor.CitAccelermeterSensorCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSensorCheckActivity;
import com.miui.cit.sensor.CitLightSensorCheckActivity;
import com.miui.cit.sensor.CitMagneticSensorCheckActivity;
import com.miui.cit.sensor.CitProximitySensorCheckActivity;

import java.util.HashMap;
import java.util.Set;

public class AutoTestItemActivityMapping {
    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs the puts below. A put
     * with an existing key would replace the earlier value, so every code must appear once. Keys
     * carry TEST_, DIAG_ or DACA_ prefixes. Values come from Class.getName, the binary name that
     * Class.forName expects.
     */
    private static final HashMap<String, String> mMapping = new HashMap<String, String>() {
        {
            put("TEST_DEVICEINFO", AutoTestDeviceInfoActivity.class.getName());
            put("TEST_SIMCARD", CitSimCardCheckActivity.class.getName());
            put("TEST_LCD", AutoTestLcdCheckActivity.class.getName());
            put("TEST_TOUCHAUTO", AutoTestTouchSelfCheckActivity.class.getName());
            // Bluetooth and WLAN each have two codes: the MAC codes go to the address-check
            // activities, and the plain codes go to the scan-check activities.
            put("TEST_BTMAC", CitBluetoothAddressCheckActivity.class.getName());
            put("TEST_BT", CitBluetoothScanCheckActivity.class.getName());
            put("TEST_WLANMAC", CitWifiAddressCheckActivity.class.getName());
            put("TEST_WIFI", CitWifiScanCheckActivity.class.getName());
            put("TEST_LIGHTSENSOR", CitLightSensorCheckActivity.class.getName());
            put("TEST_PROXIMITYSENSOR", CitProximitySensorCheckActivity.class.getName());
            put("TEST_ACCELEROMETER", CitAccelermeterSensorCheckActivity.class.getName());
            put("TEST_MAGNETISM", CitMagneticSensorCheckActivity.class.getName());
            put("TEST_GYRO", CitGyroscopeSensorCheckActivity.class.getName());
            put("TEST_TOUCHPANEL", CitTouchpanelCheckActivity.class.getName());
            put("TEST_KEY", CitKeyBoardCheckActivity.class.getName());
            // TEST_LED and TEST_LEDLIGHT are separate codes with separate activities,
            // AutoTestPowerLEDActivity and AutoTestPowerNewLEDActivity.
            put("TEST_LED", AutoTestPowerLEDActivity.class.getName());
            put("TEST_LEDLIGHT", AutoTestPowerNewLEDActivity.class.getName());
            put("TEST_FRONTFLASH", AutoTestFrontFlashActivity.class.getName());
            put("TEST_REARFLASH", AutoTestRearFlashActivity.class.getName());
            put("TEST_VIBRATION", AutoTestMotorCheckActivity.class.getName());
            put("TEST_REARSUBCAMERA", AutoTestRearSubCamera.class.getName());
            put("TEST_REARCAMERA", AutoTestRearMainCamera.class.getName());
            put("TEST_FRONTCAMERA", AutoTestFrontMainCamera.class.getName());
            // Both audio loopback codes start from the main mic; TEST_MIC routes to the speaker
            // activity and TEST_PHONECALL to the earpiece activity.
            put("TEST_MIC", AutoTestAudioLBMainMicToSpeakerActivity.class.getName());
            put("TEST_PHONECALL", AutoTestAudioLBMainMicToEarpieceActivity.class.getName());
            put("TEST_HEADSET", CitHeadsetActivity.class.getName());
            put("TEST_CHARGER", CitChargerInOutCheckActivity.class.getName());
            put("TEST_FINGERPRINT", CitFpSensorCheckActivity.class.getName());
            put("TEST_TFCARD", CitTFCard.class.getName());
            // Not every value is an autotest-package activity: this one, and several TEST_ entries
            // above, reuse Cit check activities from other packages.
            put("DIAG_STABILITY", CitAbnormalRebootActivity.class.getName());
            put("TEST_LOUDSPEAKERPACALIBRATION", AutoTestAudioSpkCalTfaActivity.class.getName());
            put("DIAG_CHARGING", AutoTestBatteryChargeLoggerCopy.class.getName());
            put("TEST_CAMERACALFLAG", AutoTestDualCameraCalFlag.class.getName());
            put("DIAG_FLASHLIFE", AutoTestFlashLife.class.getName());
            put("TEST_NFC", AutoTestNfcActivity.class.getName());
            put("DIAG_CAMERASTAB", AutoTestCameraStabActivity.class.getName());
            put("TEST_BATCON", AutoTestBatteryDualConector.class.getName());
            put("DIAG_JANK", AutoTestJankLoggerCopyActivity.class.getName());
            put("DIAG_SIGNAL", AutoTestSignalLoggerCopyActivity.class.getName());
            put("TEST_BATAUTH", AutoTestBatteryAuthentic.class.getName());
            put("DIAG_CAMFUSEID", AutoTestFuseIDActivity.class.getName());
            put("TEST_CAMERAERRORINFO", AutoTestCamErrInfoActivity.class.getName());
            // The three SFR codes, rear, UW and tele, each map to their own check activity class.
            put("DIAG_REARCAMERASFR", CitRearCameraSFRCheckActivity.class.getName());
            put("DIAG_UWCAMERASFR", CitUWCameraSFRCheckActivity.class.getName());
            put("DIAG_TELECAMERASFR", CitTeleCameraSFRCheckActivity.class.getName());
            put("DACA_CAMOTP", AutoTestCopyCameraOTPActivity.class.getName());
            // TEST_AUTOFOCUS resolves to the rear main camera actuator check activity.
            put("TEST_AUTOFOCUS", CitRearMainCameraActuatorCheckActivity.class.getName());
        }
    };

    /**
     * The private constructor keeps the class a holder for static lookups only, with no instances.
     */
    private AutoTestItemActivityMapping() {
    }

    /**
     * getOrDefault with a null default behaves like get, so an unknown code or a null code gives
     * null. Codes are case-sensitive, so "test_lcd" does not match TEST_LCD.
     */
    public static String getTestItemClassName(String testName) {
        return mMapping.getOrDefault(testName, null);
    }

    /**
     * Returns the live key set of the shared map as a raw Set. Removing through it removes the
     * mapping for every caller, and iteration follows HashMap order, not the order of the puts.
     */
    public static Set getAllTestItemName() {
        return mMapping.keySet();
    }
}
