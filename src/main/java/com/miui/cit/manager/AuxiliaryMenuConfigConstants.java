/*
 * String keys for the auxiliary calibration and debugging tool menu items.
 * AuxiliaryMenuNameActivityMapping uses these values as its map keys, so the value, not the
 * constant name, is what a configuration must carry. Several names differ from their values; for
 * example, MOEDEM_TEST_TOOL holds "modem_test_tool" and PROXIMITY_SPK_CALI holds
 * "proximity_sensor_cali".
 */
package com.miui.cit.manager;

/**
 * Of the 27 keys here, 25 have an activity in AuxiliaryMenuNameActivityMapping. FP_FOD_CALI and
 * CAM_OTP_DOWNLOAD_TEST have none, so getClassName returns null for them. MOEDEM_TEST_TOOL and
 * MODEM_TOOL_TEST are distinct keys with distinct values.
 */
public class AuxiliaryMenuConfigConstants {
    /** 近距 */
    public static final String PROXIMITY_SPK_CALI = "proximity_sensor_cali";

    /** 加速度 */
    public static final String ACCELERMETER_SENSOR_CALI = "accelermeter_sensor_cali";

    /** 副屏-加速度 */
    public static final String SECOND_SCREEN_ACCELERMETER_SENSOR_CALI = "second_screen_accelermeter_sensor_cali";

    /** 陀螺仪 */
    public static final String GYROSCOPE_SENSOR_CALI = "gyroscope_sensor_cali";

    /** 副屏-陀螺仪 */
    public static final String SECOND_SCREEN_GYROSCOPE_SENSOR_CALI = "second_screen_gyroscope_sensor_cali";

    /** 指针位置 */
    public static final String TOUCH_POINTER_LOCATION = "touch_pointer_location";

    /** 音频校准 */
    public static final String AUDIO_SPK_CALI = "audio_speaker_cali";

    /** SAR数据采集及校准 */
    public static final String SAR_SENSOR_COLLECT_CALI = "sar_sensor_collect_cali";

    /** 踩屏SAR数据采集及校准 */
    public static final String SAR_SENSOR_COLLECT_CALI_REFORMED = "sar_sensor_collect_cali_reformed";

    /** SAR校准认证结果查询 */
    public static final String SAR_SENSOR_AUTHENTI = "sar_sensor_authenti";

    /** modem调试工具测试*/
    public static final String MOEDEM_TEST_TOOL = "modem_test_tool";

    /** 蓝牙调试工具测试*/
    public static final String BT_TOOL_TEST = "bt_tool_test";

    /** 本地PC模式 wlan connect tool integration*/
    public static final String WLAN_TOOL_TEST = "wlan_tool_test";

    /** PC端wlan快速收发模式*/
    public static final String WLAN_SNIFFER_TOOL_TEST = "wlan_sniffer_tool_test";

    /** modem功率调试工具测试: */
    public static final String MODEM_TOOL_TEST = "modem_tool_test";

    /** NFC调试工具 */
    public static final String NFC_TOOL_TEST = "nfc_tool_test";

    /** UWB校准结果获取 */
    public static final String UWB_CALI_TEST = "uwb_cali_test";

    /** THP工作模式设置查询 */
    public static final String TOUCH_WORK_MODE_TEST = "touch_thp_mode_test";

    /** 出屏摄像头马达校准 */
    public static final String POP_CAMERA_MOTOR_CALI = "pop_camera_motor_cali";

    /** 副AccSensor校准 */
    public static final String ACCELERMETER_SECOND_CALI = "accelermeter_second_cali";

    /** 副GyroSensor校准 */
    public static final String GYROSCOPE_SECOND_CALI = "gyroscope_second_cali";

    /** 请求查询客制化分区镜像版本 */
    public static final String QUERY_CUST_IMG_VERSION = "query_cust_img_version";

    /** ISPv3测试 */
    public static final String ISP_V3_TEST = "isp_v3_test";

    /**
     * Key for the GNSS path loss tool; AuxiliaryMenuNameActivityMapping resolves it to
     * CitGnssPathLossToolTest.
     */
    public static final String GPS_PATH_LOSS_CHECKER = "gps_path_loss_checker_tool";
    /** FP-FOD校准数据导入*/
    public static final String FP_FOD_CALI = "fp_fod_cali";

    /** CAM OTP校准数据下载测试 */
    public static final String CAM_OTP_DOWNLOAD_TEST = "cam_otp_down_load_test";

    /** 数字霍尔校准*/
    public static final String DIGITAL_HALL_SENSOR_CALI = "digital_hall_sensor_cali";
}
