/*
 * Declares shared String keys grouped by hardware area: audio, battery, camera, fingerprint, keys,
 * phone info, SAR sensor, sensors, speaker and OTG. The class has no methods or state, so its only
 * job is to give all callers one spelling for each key. Every field is a compile-time constant, so
 * Java copies its value into each class that uses it, and changing a value means recompiling those
 * users. Callers see the values, not the constant names, and several values differ from their
 * names, so trace a key by its value.
 */
package com.miui.cit.constants;

public class CitConfigFilterConstants {
    /* AUDIO */
    public static final String AUDIO_MANAGER_PARAMETER = "audio_params";
    /**
     * The head-set values do not share one prefix: the first is head_set_, the HPH threshold and
     * path values start with headset_, and need_check_hph has neither, so match on the exact
     * value.
     */
    public static final String HEAD_SET_CONFIG = "head_set_config";
    public static final String HEAD_SET_NEED_CHECK_HPH = "need_check_hph";
    public static final String HEAD_SET_HPH_THREHOLD = "headset_hph_threhold";
    public static final String HEAD_SET_HPH_LEFT_CONFIG_PATH = "headset_hph_left_config_path";
    public static final String HEAD_SET_HPH_RIGHT_CONFIG_PATH = "headset_hph_right_config_path";

    /* BATTERY */
    public static final String BATTERY_SUPPORT_HVDCP_CHARGER = "support_hvdcp_charger";
    /**
     * Battery values take two shapes, support_* flags and *_path_config entries. The slave
     * variants repeat the authentic and chip-ok keys with a slave_ infix.
     * BATTERY_SUPPORT_DUAL_CON's value spells out support_dual_connector in full.
     */
    public static final String BATTERY_SUPPORT_PD_CHARGER = "support_pd_charger";
    public static final String BATTERY_SUPPORT_CHIP_OK_AUTHENTIC = "support_chip_ok_authentic";
    public static final String BATTERY_SUPPORT_DUAL_CON = "support_dual_connector";
    public static final String BATTERY_AUTHENTIC_PATH_CONFIG = "battery_autnentic_path_config";
    public static final String BATTERY_CHIP_OK_PATH_CONFIG = "battery_chip_ok_path_config";
    public static final String BATTERY_ID_PATH_CONFIG = "battery_id_path_config";
    public static final String CHARGER_TYPE_PATH_CONFIG = "charger_type_path_config";
    public static final String BATTERY_DUAL_CONNECTOR_PATH_CONFIG = "battery_dual_connector_path_config";
    public static final String BATTERY_SLAVE_AUTHENTIC_PATH_CONFIG = "battery_slave_autnentic_path_config";
    public static final String BATTERY_SLAVE_CHIP_OK_PATH_CONFIG = "battery_slave_chip_ok_path_config";
    public static final String REVERSE_WIRELESS_CHARGE_SWITCH_PATH_CONFIG = "reverse_wireless_charge_switch_path_config";
    /**
     * Named like a read path, but its value follows the same *_path_config form as the switch key
     * above it.
     */
    public static final String READ_REVERSE_WIRELESS_CHARGE_STATE_PATH = "reverse_wireless_charge_state_path_config";

    /* CAM_NAME */
    public static final String CAMERA_ID_FRONT_MAIN = "camera_id_front_main";
    /**
     * Each camera key pairs a facing (front or rear) with a role, and all ten values in this group
     * share the camera_id_ prefix.
     */
    public static final String CAMERA_ID_FRONT_DUAL = "camera_id_front_dual";
    public static final String CAMERA_ID_REAR_MAIN = "camera_id_rear_main";
    public static final String CAMERA_ID_REAR_TELE = "camera_id_rear_tele";
    public static final String CAMERA_ID_REAR_ULTRA = "camera_id_rear_ultra";
    public static final String CAMERA_ID_REAR_DUAL = "camera_id_rear_dual";
    public static final String CAMERA_ID_REAR_X_TELE = "camera_id_rear_x_tele";
    public static final String CAMERA_ID_REAR_DUAL_SECOND = "camera_id_rear_dual_second";
    public static final String CAMERA_ID_REAR_DEPTH = "camera_id_rear_depth";
    public static final String CAMERA_ID_REAR_MACRO = "camera_id_rear_macro";

    /* FPPRINT_OTHER */
    public static final String FINGER_PRINT_TIPS_VIEW_COLOR_GENERATION = "finger_print_tips_view_color_generation";
    public static final String FINGER_PRINT_TIPS_VIEW_SHAPE = "finger_print_tips_view_shape";
    /**
     * The HBM on and off command keys form a pair that differs only in switch_on versus
     * switch_off.
     */
    public static final String FP_FOD_TEST_HBM_SWITCH_ON_CMD = "fp_fod_test_hbm_switch_on_cmd";
    public static final String FP_FOD_TEST_HBM_SWITCH_OFF_CMD = "fp_fod_test_hbm_switch_off_cmd";
    public static final String FP_FOD_DEFAULT_RESOLUTION = "fp_fod_default_resolution";
    /**
     * The constant's name and its value spell this word differently, and string comparisons see
     * only the value, fp_fod_support_change_resolution.
     */
    public static final String FP_FOD_SUPPORT_CHAGNE_RESOLUTION = "fp_fod_support_change_resolution";

    /* KEYBOARD */
    public static final String SUPPORT_CHECKED_LEDS = "support_checked_leds";
    public static final String SUPPORT_CHECK_KEYS = "support_check_keys";

    /* PHONE_INFO */
    public static final String ESE_NFC_CHIP_MODEL = "eseNFC_chip_model";
    /**
     * ESE_NFC_CHIP_MODEL's value mixes upper and lower case, and String.equals is case-sensitive,
     * so the exact casing matters. PHONE_SN_PROPERTY's value is shortened to phone_sn_prop.
     */
    public static final String PHONE_SN_PROPERTY = "phone_sn_prop";

    /* SAR_SENSOR */
    public static final String FIRST_SAR_CHANEL_NUM = "first_sar_chanel_num";
    /**
     * The threshold keys below follow one pattern: c0 or c3, near or far, first or second SAR.
     * That gives 2 × 2 × 2 = 8 keys.
     */
    public static final String SECOND_SAR_CHANEL_NUM = "second_sar_chanel_num";
    public static final String SAR_SENSOR_NUM = "sar_sensor_num";
    public static final String C0_THRESHOLD_NEAR_FIRST_SAR = "c0_threshold_near_first_sar";
    public static final String C0_THRESHOLD_FAR_FIRST_SAR = "c0_threshold_far_first_sar";
    public static final String C3_THRESHOLD_NEAR_FIRST_SAR = "c3_threshold_near_first_sar";
    public static final String C3_THRESHOLD_FAR_FIRST_SAR = "c3_threshold_far_first_sar";
    public static final String C0_THRESHOLD_NEAR_SECOND_SAR = "c0_threshold_near_second_sar";
    public static final String C0_THRESHOLD_FAR_SECOND_SAR = "c0_threshold_far_second_sar";
    public static final String C3_THRESHOLD_NEAR_SECOND_SAR = "c3_threshold_near_second_sar";
    public static final String C3_THRESHOLD_FAR_SECOND_SAR = "c3_threshold_far_second_sar";
    public static final String SAR_SENSOR_MAX_VALUE_PARAM1 = "sar_sensor_max_value_param1";
    public static final String SAR_SENSOR_MIX_VALUE_PARAM1 = "sar_sensor_mix_value_param1";
    public static final String SAR_SENSOR_CAPACITANCE_ONE_THRESHOLD = "sar_sensor_capacitance_one_threshold";
    public static final String SAR_SENSOR_CAPACITANCE_TWO_THRESHOLD = "sar_sensor_capacitance_two_threshold";
    /**
     * This is the one SAR value, show_fake_cali_bt, that starts with none of sar, c0/c3 or
     * first/second.
     */
    public static final String SAR_SENSOR_COLLECT_DATA_SHOW_FAKE_CALI = "show_fake_cali_bt";
    public static final String SAR_SENSOR_MATCH_VALUE = "sar_sensor_match_value";
    public static final String SAR_SENSOR_CALI_CONFIG_ONE_THRESHOLD = "sar_sensor_cali_config_one_threshold";
    /**
     * The TWO, THREE and FOUR constants carry a double underscore before THRESHOLD, but their
     * values use a single one. So the four cali-config values follow one regular pattern, one
     * through four.
     */
    public static final String SAR_SENSOR_CALI_CONFIG_TWO__THRESHOLD = "sar_sensor_cali_config_two_threshold";
    public static final String SAR_SENSOR_CALI_CONFIG_THREE__THRESHOLD = "sar_sensor_cali_config_three_threshold";
    public static final String SAR_SENSOR_CALI_CONFIG_FOUR__THRESHOLD = "sar_sensor_cali_config_four_threshold";

    /* SENSOR */
    public static final String SENSOR_MAGNETIC_CONFIG = "sensor_magnetic_orientsensor_config";
    /**
     * SENSOR_MAGNETIC_CONFIG's value is sensor_magnetic_orientsensor_config, and
     * SENSOR_HALL_FULL_SCREEN's value inserts test_. Search by value when tracing these keys.
     */
    public static final String SENSOR_LIGHT_VAL_PATH_CONFIG = "sensor_light_val_path_config";
    public static final String SENSOR_LIGHT_SWITCH_SYSPROP_CONFIG = "sensor_light_switch_sysprop_config";
    public static final String SENSOR_FLICKER_ID = "sensor_flicker_id";
    public static final String SENSOR_SAR_COLLECT_DATA_ID = "sensor_sar_collect_data_id";
    public static final String SENSOR_TOF_ID = "sensor_tof_id";
    public static final String SENSOR_HALL_FULL_SCREEN = "sensor_hall_test_full_screen";
    public static final String SENSOR_HALL_MAGIN_TOP = "sensor_hall_magin_top";
    public static final String SENSOR_HALL_MAGIN_LEFT = "sensor_hall_magin_left";
    /**
     * The second light-path key sits apart from the first and differs only by the word second
     * before _config.
     */
    public static final String SENSOR_LIGHT_VAL_PATH_SECOND_CONFIG = "sensor_light_val_path_second_config";

    /**
     * These speaker entries have no group header. CHECK_SECOND_SMART_PA's value has no speaker_
     * prefix.
     */
    public static final String SPEAKER_CALIBRATION_CMDS = "speaker_calibration_cmds";
    public static final String SPEAKER_CALIBRATION_BIN_STR = "speaker_calibration_bin_str";
    public static final String CHECK_SECOND_SMART_PA = "check_second_smart_pa";

    /**
     * The value drops the otg prefix and ends in _path_config, unlike the constant name.
     */
    public static final String OTG_CC_ORIENTATION = "cc_orientation_path_config";
}
