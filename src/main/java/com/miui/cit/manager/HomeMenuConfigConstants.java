/*
 * Holds only public static final String constants, with no methods or state, whose values mostly
 * follow a home_<part>_test pattern.
 */
package com.miui.cit.manager;

/**
 * Each field is a compile-time constant, so Java inlines its value into every class that reads it;
 * changing a value needs those classes recompiled, and only the string value, never the field
 * name, exists at runtime.
 */
public class HomeMenuConfigConstants {
    /**
     * Most values are the field name lower-cased with a home_ prefix and the _NAME suffix dropped;
     * the values that depart from this are noted where they occur, so a search by value still
     * finds them.
     */
    public static final String BATTERY_TEST_NAME = "home_battery_test";
    public static final String SIMCARD_TEST_NAME = "home_simcard_test";
    public static final String LED_TEST_NAME = "home_led_test";
    public static final String VIBRATOR_TEST_NAME = "home_vibrator_test";
    public static final String VIBRATOR_CHECK_TEST_NAME = "home_vibrator_check_test";
    public static final String CHARGER_TEST_NAME = "home_charger_test";
    public static final String TOUCHSCREEN_TEST_NAME = "home_touchscreen_test";
    public static final String SENSOR_HALL_TEST_NAME = "home_sensor_hall_test";
    /**
     * The value ends in _2, not _2_0 as the field name has it.
     */
    public static final String SENSOR_HALL_TEST_2_0_NAME = "home_sensor_hall_test_2";
    public static final String SENSOR_FOLD_HALL_TEST_NAME = "home_sensor_fold_hall_test";
    public static final String SENSOR_DIGITAL_HALL_TEST_NAME = "home_sensor_digital_hall_test";
    /**
     * The value uses flick, not flicker.
     */
    public static final String SENSOR_FLICKER_TEST_NAME = "home_sensor_flick_test";
    public static final String VERSION_TEST_NAME = "home_version_test";
    public static final String AUDIO_BACK_MIC_TEST_NAME = "home_audio_back_mic_test";
    public static final String AUDIO_BOTTOM_SPEAKER_TEST_NAME = "home_audio_bottom_speaker_test";
    public static final String AUDIO_MAIN_MIC_TEST_NAME = "home_audio_main_mic_test";
    public static final String AUDIO_TOP_SPEAKER_TEST_NAME = "home_audio_top_speaker_test";
    public static final String AUDIO_FRONT_MIC_TEST_NAME = "home_audio_front_mic_test";
    public static final String AUDIO_BOTTOM_LEFT_HIGH_SPEAKER_TEST_NAME = "home_audio_bottom_left_high_speaker_test";
    public static final String AUDIO_BOTTOM_LEFT_LOW_SPEAKER_TEST_NAME = "home_audio_bottom_left_low_speaker_test";
    public static final String AUDIO_BOTTOM_RIGHT_HIGH_SPEAKER_TEST_NAME = "home_audio_bottom_right_high_speaker_test";
    public static final String AUDIO_BOTTOM_RIGHT_LOW_SPEAKER_TEST_NAME = "home_audio_bottom_right_low_speaker_test";
    public static final String AUDIO_TOP_LEFT_HIGH_SPEAKER_TEST_NAME = "home_audio_top_left_high_speaker_test";
    public static final String AUDIO_TOP_LEFT_LOW_SPEAKER_TEST_NAME = "home_audio_top_left_low_speaker_test";
    public static final String AUDIO_TOP_RIGHT_HIGH_SPEAKER_TEST_NAME = "home_audio_top_right_high_speaker_test";
    public static final String AUDIO_TOP_RIGHT_LOW_SPEAKER_TEST_NAME = "home_audio_top_right_low_speaker_test";
    public static final String AUDIO_TOP_MIC_TEST_NAME = "home_audio_top_mic_test";
    public static final String AUDIO_SPEAKER_TEST_NAME = "home_audio_speaker_test";
    public static final String AUDIO_EAR_PIECE_TEST_NAME = "home_audio_ear_piece_test";
    public static final String AUDIO_HEAD_SET_TEST_NAME = "home_audio_head_set_test";
    /**
     * In these four values the position code comes before audio, the reverse of the field names'
     * word order.
     */
    public static final String AUDIO_CONF_BL_SPEAKER_TEST_NAME = "home_conf_bl_audio_speaker_test";
    public static final String AUDIO_CONF_BR_SPEAKER_TEST_NAME = "home_conf_br_audio_speaker_test";
    public static final String AUDIO_CONF_TL_SPEAKER_TEST_NAME = "home_conf_tl_audio_speaker_test";
    public static final String AUDIO_CONF_TR_SPEAKER_TEST_NAME = "home_conf_tr_audio_speaker_test";
    public static final String AUDIO_FLIP_BOARD_TOP_SPEAKER_TEST_NAME = "home_audio_flip_board_top_speaker_test";
    public static final String AUDIO_FLIP_BOARD_BOTTOM_SPEAKER_TEST_NAME = "home_audio_flip_board_bottom_speaker_test";
    public static final String AUDIO_MAIN_BOARD_TOP_SPEAKER_TEST_NAME = "home_audio_main_board_top_speaker_test";
    public static final String AUDIO_MAIN_BOARD_BOTTOM_SPEAKER_TEST_NAME = "home_audio_main_board_bottom_speaker_test";

    /**
     * The camera values keep a camera stem except FRONT_MAIN_CAMERA_TEST_NAME and its _J18
     * variant, whose values read front_main only, the variant adding a j18 suffix.
     */
    public static final String REAR_MAIN_CAMERA_TEST_NAME = "home_rear_main_camera_test";
    public static final String REAR_TELE_CAMERA_TEST_NAME = "home_rear_tele_camera_test";
    public static final String FRONT_MAIN_CAMERA_TEST_NAME = "home_front_main_test";
    public static final String FRONT_MAIN_CAMERA_TEST_NAME_J18 = "home_front_main_test_j18";
    /**
     * The value adds check, which the field name lacks.
     */
    public static final String POP_CAMERA_TEST_NAME = "home_pop_camera_check_test";
    public static final String REAR_ULTRA_CAMERA_TEST_NAME = "home_rear_ultra_camera_test";
    public static final String REAR_MACRO_CAMERA_TEST_NAME = "home_rear_macro_camera_test";
    public static final String REAR_DEPTH_CAMERA_TEST_NAME = "home_rear_depth_camera_test";
    public static final String REAR_DUAL_CAMERA_TEST_NAME = "home_rear_dual_camera_test";
    public static final String REAR_DUAL_SECOND_CAMERA_TEST_NAME = "home_rear_dual_second_camera_test";
    public static final String REAR_SUPER_TELE_CAMERA_TEST_NAME = "home_rear_super_tele_camera_test";
    public static final String FRONT_DUAL_CAMERA_TEST_NAME = "home_front_dual_camera_test";

    public static final String FP_FOD_CHECK_TEST_NAME = "home_fp_fod_check_test";
    public static final String FP_CHECK_TEST_NAME = "home_fp_check_test";
    public static final String FP_SENSOR_CHECK_TEST_NAME = "home_fp_sensor_check_test";
    public static final String SENSOR_GPS_TEST_NAME = "home_sensor_gps_test";
    public static final String SENSOR_TOF_TEST_NAME = "home_sensor_tof_test";
    public static final String WIFI_SCAN_TEST_NAME = "home_wifi_scan_test";
    public static final String WIFI_ADDRESS_TEST_NAME = "home_wifi_address_test";
    public static final String BT_SCAN_TEST_NAME = "home_bt_scan_test";
    public static final String BT_ADDRESS_TEST_NAME = "home_bt_address_test";
    public static final String DISPLAY_TEST_NAME = "home_display_test";
    /**
     * The field name has no _NAME suffix, and its value reads external_keyboard, reversing the
     * name's word order.
     */
    public static final String KEY_BOARD_EXTERNAL_TEST = "home_external_keyboard_test";
    public static final String KEY_TEST_NAME = "home_key_test";
    /**
     * Accelermeter is spelled this way in the values here and in the second-sensor values below;
     * any comparison must use this exact spelling.
     */
    public static final String SENSOR_ACCELERMETER_TEST_NAME = "home_sensor_accelermeter_test";
    public static final String SENSOR_GYROSCOPE_TEST_NAME = "home_sensor_gyroscope_test";
    public static final String SENSOR_ACCELERMETER_SECOND_TEST_NAME = "home_sensor_accelermeter_second_test";
    public static final String SENSOR_ACCELERMETER_SECOND_SCREEN_TEST_NAME = "home_sensor_accelermeter_second_screen_test";
    public static final String SENSOR_GYROSCOPE_SECOND_TEST_NAME = "home_sensor_gyroscope_second_test";
    public static final String SENSOR_GYROSCOPE_SECOND_SCREEN_TEST_NAME = "home_sensor_gyroscope_second_screen_test";
    public static final String SENSOR_LIGHT_TEST_NAME = "home_sensor_light_test";
    public static final String SENSOR_MAGNETIC_TEST_NAME = "home_sensor_magnetic_test";
    public static final String SENSOR_PROXIMITY_TEST_NAME = "home_sensor_proximity_test";
    public static final String SENSOR_PRESSURE_TEST_NAME = "home_sensor_pressure_test";
    public static final String OTG_TEST_NAME = "home_otg_test";
    public static final String EMERGENCY_CALL_TEST_NAME = "home_emergency_call_test";
    public static final String FM_TEST_NAME = "home_fm_test";
    /**
     * Separate from VERSION_TEST_NAME; the two values differ only by _info.
     */
    public static final String VERSION_INFO_TEST_NAME = "home_version_info_test";
    public static final String TOUCH_PANEL_TEST_NAME = "home_touch_panel_test";
    /**
     * These fold_ and sub_ values carry no home_ prefix, unlike the vice_ values beside them.
     */
    public static final String FOLD_TOUCH_PANEL_TEST_NAME = "fold_touch_panel_test";
    public static final String FOLD_DISPLAY_TEST_NAME = "fold_display_test";
    public static final String VICE_TOUCH_PANEL_TEST_NAME = "home_vice_touch_panel_test";
    public static final String SUB_TOUCH_PANEL_TEST_NAME = "sub_touch_panel_test";
    public static final String SUB_DISPLAY_TEST_NAME = "sub_display_test";
    public static final String VICE_DISPLAY_TEST_NAME = "home_vice_display_test";
    /**
     * The value spells sim_card with an underscore, so it differs from SIMCARD_TEST_NAME's
     * home_simcard_test.
     */
    public static final String SIM_CARD_CHECK_TEST_NAME = "home_sim_card_check_test";
    public static final String TF_CARD_CHECK_TEST_NAME = "home_tf_card_check_test";
    public static final String USB3_TEST_NAME = "home_usb3_test";
    public static final String KEYBOARD_CHECK_TEST_NAME = "home_keyboard_check_test";
    /**
     * NFC_CHECK_TEST_NAME and NFC_TEST_NAME hold different strings, as do the two SAR data collect
     * values, which end in _test and _check.
     */
    public static final String NFC_CHECK_TEST_NAME = "home_nfc_check_test";
    public static final String SENSOR_SAR_DATA_COLLECT_TEST_NAME = "home_sensor_sar_data_collect_test";
    public static final String SENSOR_SAR_DATA_COLLECT_CHECK_NAME = "home_sensor_sar_data_collect_check";
    public static final String NFC_TEST_NAME = "home_nfc_test";
    public static final String DP_TEST_NAME = "home_dp_test";

    /**
     * The reverse_ prefix is the only difference between these two values; every value in the
     * class is distinct from every other.
     */
    public static final String WIRELESS_CHARGER_TEST_NAME = "home_wireless_charger_test";
    public static final String REVERSE_WIRELESS_CHARGER_TEST_NAME = "home_reverse_wireless_charger_test";
}
