/*
 * Translates home-menu test keys into the fully qualified class names of the activities that run
 * each test. One static table is filled when the class is initialized, and afterwards it is only
 * read through getClassName, which returns null for any key not in the table. Most values come
 * from class literals, so the compiler checks that those classes exist, but a few are written as
 * plain strings. Keys are matched exactly, including case and prefix.
 */
package com.miui.cit.manager;

import com.miui.cit.audio.CitBackMicActivity;
import com.miui.cit.audio.CitBottomLeftHighSpeakerActivity;
import com.miui.cit.audio.CitBottomLeftLowSpeakerActivity;
import com.miui.cit.audio.CitBottomRightHighSpeakerActivity;
import com.miui.cit.audio.CitBottomRightLowSpeakerActivity;
import com.miui.cit.audio.CitBottomSpeakerActivity;
import com.miui.cit.audio.CitConfSpeakerTestActivity;
import com.miui.cit.audio.CitEarpieceCheckActivity;
import com.miui.cit.audio.CitFlipBoardBottomSpeakerActivity;
import com.miui.cit.audio.CitFlipBoardTopSpeakerActivity;
import com.miui.cit.audio.CitFrontMicActivity;
import com.miui.cit.audio.CitHeadsetActivity;
import com.miui.cit.audio.CitMainBoardBottomSpeakerActivity;
import com.miui.cit.audio.CitMainBoardTopSpeakerActivity;
import com.miui.cit.audio.CitMainMicActivity;
import com.miui.cit.audio.CitSpeakerActivity;
import com.miui.cit.audio.CitTopLeftHighSpeakerActivity;
import com.miui.cit.audio.CitTopLeftLowSpeakerActivity;
import com.miui.cit.audio.CitTopMicActivity;
import com.miui.cit.audio.CitTopRightHighSpeakerActivity;
import com.miui.cit.audio.CitTopRightLowSpeakerActivity;
import com.miui.cit.audio.CitTopSpeakerActivity;
import com.miui.cit.battery.CitBatteryCheckActivity;
import com.miui.cit.battery.CitChargerInOutCheckActivity;
import com.miui.cit.battery.CitChargerWirelessCheckActivity;
import com.miui.cit.battery.CitDPCheckActivity;
import com.miui.cit.battery.CitOTGPlugCheckActivity;
import com.miui.cit.battery.CitReverseWirelessChargeActivity;
import com.miui.cit.battery.CitUSB3CheckActivity;
import com.miui.cit.camera.CitDepthCameraCheckActivity;
import com.miui.cit.camera.CitFrontDualCameraCheckActivity;
import com.miui.cit.camera.CitFrontMainCameraCheckActivity;
import com.miui.cit.camera.CitFrontMainCameraCheckActivityForJ18;
import com.miui.cit.camera.CitMacroCameraCheckActivity;
import com.miui.cit.camera.CitRearDualCameraCheckActivity;
import com.miui.cit.camera.CitRearDualSecondCameraCheckActivity;
import com.miui.cit.camera.CitRearMainCameraCheckActivity;
import com.miui.cit.camera.CitSuperTeleCameraCheckActivity;
import com.miui.cit.camera.CitTeleCameraCheckActivity;
import com.miui.cit.camera.CitUltraCameraCheckActivity;
import com.miui.cit.connect.CitBluetoothAddressCheckActivity;
import com.miui.cit.connect.CitBluetoothScanCheckActivity;
import com.miui.cit.connect.CitFMCheckActivity;
import com.miui.cit.connect.CitNfcCheckActivity;
import com.miui.cit.connect.CitNfcTestActivity;
import com.miui.cit.connect.CitWifiAddressCheckActivity;
import com.miui.cit.connect.CitWifiScanCheckActivity;
import com.miui.cit.hardware.CitEmergencyCallCheckActivity;
import com.miui.cit.hardware.CitExternalKeyboardTestActivity;
import com.miui.cit.hardware.CitFpFodTestMainActivity;
import com.miui.cit.hardware.CitFpSensorCheckActivity;
import com.miui.cit.hardware.CitFpTestMainActivity;
import com.miui.cit.hardware.CitKeyBoardCheckActivity;
import com.miui.cit.hardware.CitPopCameraTestActivityReflect;
import com.miui.cit.hardware.CitSimCardCheckActivity;
import com.miui.cit.hardware.CitTFCard;
import com.miui.cit.hardware.CitVersionCheckActivity;
import com.miui.cit.hardware.CitVibratorActivity;
import com.miui.cit.home.HomeFullActivity;
import com.miui.cit.CitDisplayCheckActivity;
import com.miui.cit.interactive.CitLedsCheckActivity;
import com.miui.cit.interactive.CitSubDisplayCheckActivity;
import com.miui.cit.interactive.CitSubScreenTouchPanelCheckActivity;
import com.miui.cit.interactive.CitTouchpanelCheckActivity;
import com.miui.cit.interactive.CitViceDisplayCheckActivity;
import com.miui.cit.sensor.CitAccelermeterSecondCheckActivity;
import com.miui.cit.sensor.CitAccelermeterSensorCheckActivity;
import com.miui.cit.sensor.CitAccelermeterSensorSecondScreenCheckActivity;
import com.miui.cit.sensor.CitDigitalSensorCheckActivity;
import com.miui.cit.sensor.CitFlickSensorCheckActivity;
import com.miui.cit.sensor.CitFoldHallTestActivity;
import com.miui.cit.sensor.CitGpsCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSecondCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSensorCheckActivity;
import com.miui.cit.sensor.CitGyroscopeSensorSecondScreenCheckActivity;
import com.miui.cit.sensor.CitHallTest2_0Activity;
import com.miui.cit.sensor.CitHallTestActivity;
import com.miui.cit.sensor.CitLightSensorCheckActivity;
import com.miui.cit.sensor.CitMagneticSensorCheckActivity;
import com.miui.cit.sensor.CitPressureSensorCheckActivity;
import com.miui.cit.sensor.CitProximitySensorCheckActivity;
import com.miui.cit.sensor.CitSarSensorCollectDataActivity;
import com.miui.cit.sensor.CitSarSensorCollectDataCheckActivity;
import com.miui.cit.sensor.CitTofSensorCheckActivity;

import java.util.HashMap;

/**
 * Holds no instance state: the static table and one lookup are the whole class. Callers get a
 * class name string, not a Class object, so turning the name into a loaded class is left to them.
 */
public class HomeMenuNameActivityMapping {
    /**
     * The outer braces create an anonymous HashMap subclass and the inner braces are its instance
     * initializer, so every put below runs once while this static field is set. A later put with
     * an existing key would replace the earlier value without warning, so each key must be unique.
     * The map is private and nothing here changes it after initialization, so once the class is
     * initialized every read sees the complete table.
     */
    private static final HashMap<String, String> mMapping = new HashMap<String, String>() {{
        // Example: getClassName("home_version_test") returns HomeFullActivity.class.getName(),
        // which is "com.miui.cit.home.HomeFullActivity".
        put("home_version_test", HomeFullActivity.class.getName());
        put("home_led_test", CitLedsCheckActivity.class.getName());
        put("home_touch_panel_test", CitTouchpanelCheckActivity.class.getName());
        // This value and the values for fold_touch_panel_test and fold_display_test are string
        // literals with no matching import, so the compiler does not check them. A misspelt name
        // shows up only when a caller tries to use it.
        put("home_vice_touch_panel_test", "com.miui.cit.interactive.CitViceTouchpanelCheckActivity");
        // The fold_ and sub_ keys do not start with home_, unlike most keys. Lookup is exact, so
        // callers must pass them exactly as written here.
        put("fold_touch_panel_test", "com.miui.cit.interactive.CitFoldScreenTouchPanelCheckActivity");
        put("sub_touch_panel_test", CitSubScreenTouchPanelCheckActivity.class.getName());
        // CitDisplayCheckActivity is imported from com.miui.cit, not com.miui.cit.interactive.
        // This value is therefore "com.miui.cit.CitDisplayCheckActivity", while the fold and sub
        // display entries point into the interactive package.
        put("home_display_test", CitDisplayCheckActivity.class.getName());
        put("fold_display_test", "com.miui.cit.interactive.CitFoldDisplayCheckActivity");
        put("sub_display_test", CitSubDisplayCheckActivity.class.getName());
        put("home_vice_display_test", CitViceDisplayCheckActivity.class.getName());
        put("home_fm_test", CitFMCheckActivity.class.getName());
        put("home_wifi_scan_test", CitWifiScanCheckActivity.class.getName());
        put("home_wifi_address_test", CitWifiAddressCheckActivity.class.getName());
        put("home_bt_scan_test", CitBluetoothScanCheckActivity.class.getName());
        put("home_bt_address_test", CitBluetoothAddressCheckActivity.class.getName());
        put("home_rear_macro_camera_test", CitMacroCameraCheckActivity.class.getName());
        put("home_rear_tele_camera_test", CitTeleCameraCheckActivity.class.getName());
        put("home_rear_dual_camera_test", CitRearDualCameraCheckActivity.class.getName());
        put("home_rear_ultra_camera_test", CitUltraCameraCheckActivity.class.getName());
        put("home_rear_main_camera_test", CitRearMainCameraCheckActivity.class.getName());
        put("home_front_main_test", CitFrontMainCameraCheckActivity.class.getName());
        // This variant is chosen over CitFrontMainCameraCheckActivity only by the separate key,
        // with no runtime check here. Which of the two keys gets passed is up to the caller.
        put("home_front_main_test_j18", CitFrontMainCameraCheckActivityForJ18.class.getName());
        put("home_front_dual_camera_test", CitFrontDualCameraCheckActivity.class.getName());
        put("home_rear_super_tele_camera_test", CitSuperTeleCameraCheckActivity.class.getName());
        put("home_rear_depth_camera_test", CitDepthCameraCheckActivity.class.getName());
        put("home_pop_camera_check_test", CitPopCameraTestActivityReflect.class.getName());
        put("home_rear_dual_second_camera_test", CitRearDualSecondCameraCheckActivity.class.getName());
        put("home_battery_test", CitBatteryCheckActivity.class.getName());
        put("home_otg_test", CitOTGPlugCheckActivity.class.getName());
        put("home_charger_test", CitChargerInOutCheckActivity.class.getName());
        put("home_wireless_charger_test", CitChargerWirelessCheckActivity.class.getName());
        put("home_reverse_wireless_charger_test", CitReverseWirelessChargeActivity.class.getName());
        put("home_usb3_test", CitUSB3CheckActivity.class.getName());
        put("home_dp_test", CitDPCheckActivity.class.getName());
        put("home_tf_card_check_test", CitTFCard.class.getName());
        put("home_sim_card_check_test", CitSimCardCheckActivity.class.getName());
        put("home_vibrator_check_test", CitVibratorActivity.class.getName());
        put("home_keyboard_check_test", CitKeyBoardCheckActivity.class.getName());
        put("home_nfc_check_test", CitNfcCheckActivity.class.getName());
        // Near-identical keys such as home_nfc_check_test and home_nfc_test resolve to different
        // activities. An inexact key therefore silently selects another test or returns null; it
        // does not raise an error.
        put("home_nfc_test", CitNfcTestActivity.class.getName());
        put("home_fp_fod_check_test", CitFpFodTestMainActivity.class.getName());
        put("home_fp_sensor_check_test", CitFpSensorCheckActivity.class.getName());
        put("home_fp_check_test", CitFpTestMainActivity.class.getName());
        put("home_audio_ear_piece_test", CitEarpieceCheckActivity.class.getName());
        put("home_audio_speaker_test", CitSpeakerActivity.class.getName());
        put("home_audio_top_speaker_test", CitTopSpeakerActivity.class.getName());
        put("home_audio_bottom_speaker_test", CitBottomSpeakerActivity.class.getName());
        // All four corner keys (tl, tr, bl, br) map to the same CitConfSpeakerTestActivity. The
        // class name alone does not show which corner was chosen, and a reverse lookup from class
        // name to key is not unique.
        put("home_conf_tl_audio_speaker_test", CitConfSpeakerTestActivity.class.getName());
        put("home_conf_tr_audio_speaker_test", CitConfSpeakerTestActivity.class.getName());
        put("home_conf_bl_audio_speaker_test", CitConfSpeakerTestActivity.class.getName());
        put("home_conf_br_audio_speaker_test", CitConfSpeakerTestActivity.class.getName());
        put("home_audio_main_board_top_speaker_test", CitMainBoardTopSpeakerActivity.class.getName());
        put("home_audio_main_board_bottom_speaker_test", CitMainBoardBottomSpeakerActivity.class.getName());
        put("home_audio_flip_board_top_speaker_test", CitFlipBoardTopSpeakerActivity.class.getName());
        put("home_audio_flip_board_bottom_speaker_test", CitFlipBoardBottomSpeakerActivity.class.getName());
        put("home_audio_main_mic_test", CitMainMicActivity.class.getName());
        put("home_audio_top_mic_test", CitTopMicActivity.class.getName());
        put("home_audio_back_mic_test", CitBackMicActivity.class.getName());
        put("home_audio_front_mic_test", CitFrontMicActivity.class.getName());
        put("home_audio_head_set_test", CitHeadsetActivity.class.getName());
        put("home_audio_bottom_left_high_speaker_test", CitBottomLeftHighSpeakerActivity.class.getName());
        put("home_audio_bottom_left_low_speaker_test", CitBottomLeftLowSpeakerActivity.class.getName());
        put("home_audio_bottom_right_high_speaker_test", CitBottomRightHighSpeakerActivity.class.getName());
        put("home_audio_bottom_right_low_speaker_test", CitBottomRightLowSpeakerActivity.class.getName());
        put("home_audio_top_left_high_speaker_test", CitTopLeftHighSpeakerActivity.class.getName());
        put("home_audio_top_left_low_speaker_test", CitTopLeftLowSpeakerActivity.class.getName());
        put("home_audio_top_right_high_speaker_test", CitTopRightHighSpeakerActivity.class.getName());
        put("home_audio_top_right_low_speaker_test", CitTopRightLowSpeakerActivity.class.getName());
        put("home_sensor_accelermeter_test", CitAccelermeterSensorCheckActivity.class.getName());
        put("home_sensor_gyroscope_test", CitGyroscopeSensorCheckActivity.class.getName());
        put("home_sensor_magnetic_test", CitMagneticSensorCheckActivity.class.getName());
        put("home_sensor_accelermeter_second_test", CitAccelermeterSecondCheckActivity.class.getName());
        put("home_sensor_gyroscope_second_test", CitGyroscopeSecondCheckActivity.class.getName());
        put("home_sensor_proximity_test", CitProximitySensorCheckActivity.class.getName());
        put("home_sensor_flick_test", CitFlickSensorCheckActivity.class.getName());
        put("home_sensor_light_test", CitLightSensorCheckActivity.class.getName());
        put("home_sensor_tof_test", CitTofSensorCheckActivity.class.getName());
        put("home_sensor_pressure_test", CitPressureSensorCheckActivity.class.getName());
        put("home_sensor_digital_hall_test", CitDigitalSensorCheckActivity.class.getName());
        put("home_sensor_hall_test", CitHallTestActivity.class.getName());
        // The _2 suffix is part of the key. home_sensor_hall_test and home_sensor_hall_test_2 are
        // independent entries that select different activities.
        put("home_sensor_hall_test_2", CitHallTest2_0Activity.class.getName());
        put("home_sensor_fold_hall_test", CitFoldHallTestActivity.class.getName());
        put("home_sensor_sar_data_collect_test", CitSarSensorCollectDataActivity.class.getName());
        put("home_sensor_sar_data_collect_check", CitSarSensorCollectDataCheckActivity.class.getName());
        put("home_version_info_test", CitVersionCheckActivity.class.getName());
        // These second-screen keys are separate from the _second_test keys above and resolve to
        // different activities.
        put("home_sensor_accelermeter_second_screen_test", CitAccelermeterSensorSecondScreenCheckActivity.class.getName());
        put("home_sensor_gyroscope_second_screen_test", CitGyroscopeSensorSecondScreenCheckActivity.class.getName());
        put("home_sensor_gps_test", CitGpsCheckActivity.class.getName());
        put("home_external_keyboard_test", CitExternalKeyboardTestActivity.class.getName());
        // A new test needs its own line here with a unique key. Without one, getClassName returns
        // null for that test.
        put("home_emergency_call_test", CitEmergencyCallCheckActivity.class.getName());
    }
};

    /**
     * Looks up a menu test key and returns the activity class name, or null when the key is
     * absent. Example: "home_led_test" gives "com.miui.cit.interactive.CitLedsCheckActivity", and
     * "home_led" gives null. A null testName also gives null, because no null key is ever stored.
     */
    public static String getClassName(String testName) {
        // getOrDefault with a null default acts like get here, since no stored value is null.
        // Callers must check the result for null before using it.
        return mMapping.getOrDefault(testName, null);

    }
}
