/*
 * String keys for auto-test menu items. The values are lowercase snake_case, unlike the uppercase
 * codes in AutoTestItemActivityMapping, so they do not match its keys as they stand.
 */
package com.miui.cit.manager;

public class AutoTestMenuConfigConstants {
    /** 设备信息 */
    public static final String AUTO_TEST_DEVICE_INFO = "auto_test_device_info";

    /** 电池认证 */
    public static final String AUTO_TEST_BATTERY_AUTH = "auto_test_battery_auth";

    /** 电池双接口 */
    public static final String AUTO_TEST_BATTERY_DUAL_CONNECTO = "auto_test_battery_dual_connector";

    /** 摄像头id */
    public static final String AUTO_TEST_CAM_FUSEID = "auto_test_camera_fuseid";

    /** 手电筒寿命 */
    public static final String AUTO_TEST_FLASH_LIFE = "auto_test_flash_life";

    /** 灯光 */
    public static final String AUTO_TEST_POWER_LED = "auto_test_power_led";

    /** 触摸自检 */
    public static final String AUTO_TEST_TOUCH_SELF_CHECK = "auto_test_touch_self_check";

}
