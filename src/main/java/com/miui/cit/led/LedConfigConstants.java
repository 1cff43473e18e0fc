/*
 * String constants for LED configuration: Key holds entry field names and Type holds type names
 * such as camera_led and general_camera_flash. The class only defines constants; nothing here
 * reads or checks configuration.
 */
package com.miui.cit.led;

public class LedConfigConstants {

    public static class Key {
        public static final String ATTACH = "attach";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        // 闪光灯实现亮度调节的节点存放文件地址
        public static final String TORCH_NODE_PATH = "torch_node_path";
        // 闪光灯开关节点文件地址
        public static final String SWITCH_NODE_PATH = "switch_node_path";
        // 闪光灯对应亮度节点的范围
        public static final String MIN_BRIGHTNESS = "min_brightness";
        /**
         * Different from MAX_BRIGHTNESS: this key names a node path, while the other names a
         * value.
         */
        public static final String SCREEN_MAX_BRIGHTNESS_PATH = "max_brightness_path";  // 屏幕最大亮度值对应节点的文件地址
        public static final String MAX_BRIGHTNESS = "max_brightness";
        // 设备的LED设备及最亮值
        public static final String LIGHT_SUPPORTED_REGION = "light_supported_region";
        // 闪光背面板灯节点
        public static final String LIGHT_EFFECT_PATH = "light_effect_path";
        // 闪光节点的参数
        public static final String LIGHT_EFFECT_PATH_VAL = "light_effect_path_val";
        // 闪光灯效果配置节点
        public static final String LIGHT_EFFECT_CONFIG_PATH = "light_effect_config_path";
        // 工作时间
        public static final String WORK_TIME = "work_time";
        // 呼吸灯效果配置
        public static final String BREATH = "breath";
    }

    /**
     * The type names are lowercase identifiers, and each differs from the others.
     */
    public static class Type {
        public static final String SCREEN_BRIGHTNESS = "screen_brightness";
        public static final String CAMERA_FLASH = "camera_flash";
        public static final String CAMERA_LED = "camera_led";
        public static final String POWER_LED = "power_led";
        public static final String AW22_POWER_LED = "aw22_power_led";
        public static final String GENERAL_CAMERA_FLASH = "general_camera_flash";
    }
}
