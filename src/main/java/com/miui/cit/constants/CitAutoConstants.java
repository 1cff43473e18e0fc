/*
 * Holds the shared vocabulary of the automated test flow: integer result codes, command strings
 * that name each test or diagnostic, intent extra keys, and configuration keys that look up
 * device-specific file paths. There is no logic here; matching code compares against these values,
 * so changing a string value changes which command or key it matches.
 */
package com.miui.cit.constants;

public class CitAutoConstants {

     /**
      * Each test reports one code: 1 for success, -1 for failure, and 2 to 5 for the other
      * outcomes that the names give. The values are distinct, so a result can be compared with ==
      * against a single constant.
      */
     public static final int AUTO_RES_SUCESS = 1;
    public static final int AUTO_RES_FAIL = -1;
    public static final int AUTO_RES_NOTAVAILABLE = 2;
    public static final int AUTO_RES_NOTEST = 3;
    public static final int AUTO_RES_NONE = 4;
    public static final int AUTO_RES_INVALID = 5;
    /**
     * Command values start with TEST_, DIAG_, DACA_ or DELETE_, and code comparing commands must
     * use these exact strings.
     */
    public static final String AUTO_TEST_CMD_WIFI_SCAN = "TEST_WIFI";
    public static final String AUTO_TEST_CMD_BT_SCAN = "TEST_BT";
    public static final String AUTO_TEST_CMD_FRONTMAINCAMERA = "TEST_FRONTCAMERA";
    public static final String AUTO_TEST_CMD_REARMAINCAMERA = "TEST_REARCAMERA";
    public static final String AUTO_TEST_CMD_PHONECALL = "TEST_PHONECALL";
    public static final String AUTO_TEST_CMD_DEVICE_INFO = "TEST_DEVICEINFO";
    public static final String AUTO_TEST_CMD_QUIT = "TEST_QUIT";
    public static final String AUTO_TEST_CMD_BTMAC = "TEST_BTMAC";
    public static final String AUTO_TEST_CMD_WLANMAC = "TEST_WLANMAC";
    public static final String AUTO_TEST_CMD_SIGNAL = "DIAG_SIGNAL";
    public static final String AUTO_TEST_CMD_LCD = "TEST_LCD";
    public static final String AUTO_TEST_CMD_JANK_LOGGER = "DIAG_JANK";
    public static final String AUTO_TEST_CMD_CAMERA_STAB = "DIAG_CAMERASTAB";
    public static final String AUTO_TEST_CMD_TRIGGERLOG = "DIAG_TRIGGERLOG";
    public static final String AUTO_TEST_CMD_CAMERA_ACTUATOR = "TEST_AUTOFOCUS";
    /**
     * AUTO_TEST_CMD_CAMERA_CALI_FLAG has the same value, so either constant matches the same
     * command. Both cannot appear as case labels in one string switch, because that would be a
     * duplicate label.
     */
    public static final String AUTO_TEST_CMD_CAMERACALFLAG = "TEST_CAMERACALFLAG";
    public static final String AUTO_TEST_CMD_GYRO = "TEST_GYRO";
    public static final String AUTO_TEST_CMD_MAGNETISM = "TEST_MAGNETISM";
    public static final String AUTO_TEST_CMD_ACCELEROMETER = "TEST_ACCELEROMETER";
    public static final String AUTO_TEST_CMD_TOUCHPANEL = "TEST_TOUCHPANEL";
    public static final String AUTO_TEST_CMD_TOUCHAUTO = "TEST_TOUCHAUTO";
    public static final String AUTO_TEST_CMD_PROXIMITYSENSOR = "TEST_PROXIMITYSENSOR";
    public static final String AUTO_TEST_CMD_LIGHTSENSOR = "TEST_LIGHTSENSOR";
    public static final String AUTO_TEST_CMD_CAMERA_CALI_FLAG = "TEST_CAMERACALFLAG";
    public static final String AUTO_TEST_CMD_HEADSET = "TEST_HEADSET";
    public static final String AUTO_TEST_CMD_VIBRATION = "TEST_VIBRATION";
    public static final String AUTO_TEST_CMD_TFCARD = "TEST_TFCARD";
    public static final String AUTO_TEST_CMD_BATTERY_CON = "TEST_BATCON";
    public static final String AUTO_TEST_CMD_BATAUTH = "TEST_BATAUTH";
    public static final String AUTO_TEST_CMD_MIC = "TEST_MIC";
    public static final String AUTO_TEST_CMD_CAMFUSEID = "DIAG_CAMFUSEID";
    public static final String AUTO_TEST_CMD_LED = "TEST_LED";
    public static final String AUTO_TEST_CMD_SIMCARD = "TEST_SIMCARD";
    public static final String AUTO_TEST_CMD_KEYBOARD = "TEST_KEY";
    public static final String AUTO_TEST_CMD_REARSUBCAMERA = "TEST_REARSUBCAMERA";
    public static final String AUTO_TEST_CMD_LOUDSPEAKERPACALIBRATION = "TEST_LOUDSPEAKERPACALIBRATION";
    public static final String AUTO_TEST_CMD_DIAG_CHARGING = "DIAG_CHARGING";
    public static final String AUTO_TEST_CMD_CHARGER = "TEST_CHARGER";
    public static final String AUTO_TEST_CMD_FLASHLIFE = "DIAG_FLASHLIFE";
    public static final String AUTO_TEST_CMD_DEL_AUTOTEST_FILE = "DELETE_AUTOTESTFILE";
    /**
     * Three SFR diagnostic commands, one each for the tele, rear and ultra-wide cameras.
     */
    public static final String AUTO_TEST_CMD_TELECAMERASFR = "DIAG_TELECAMERASFR";
    public static final String AUTO_TEST_CMD_REARCAMERASFR = "DIAG_REARCAMERASFR";
    public static final String AUTO_TEST_CMD_UWCAMERASFR = "DIAG_UWCAMERASFR";
    public static final String AUTO_TEST_CMD_DACA_CAMOTP = "DACA_CAMOTP";
    public static final String AUTO_TEST_CMD_DIAG_STABILITY = "DIAG_STABILITY";
    public static final String AUTO_TEST_CMD_FINGERPRINT = "TEST_FINGERPRINT";
    public static final String AUTO_TEST_CMD_NFC = "TEST_NFC";
    /**
     * Key name for the flag that marks an automated run; it is a key, not a value.
     */
    public static final String AUTO_TEST_FLAG = "auto_test_flag";
    /**
     * Intent extra keys carrying an item's data and its name, respectively.
     */
    public static final String AUTO_TEST_EXTRA_DATA_ITEM_DATA = "itemData";
    public static final String AUTO_TEST_EXTRA_DATA_ITEM_NAME = "itemName";
    /**
     * From here on, the values are configuration keys used to look up a path or setting, not paths
     * themselves, except AUTO_TEST_MAINTENANCE_MODE_DIR_PATH.
     */
    public static final String AUTO_TEST_CAMERA_FUSE_ID_SUPPORT_CONFIG="support_cam_fuseid_config";
    public static final String AUTO_TEST_POWER_LED_TYPE_CONFIG = "led_type";
    public static final String AUTO_TEST_POWER_LED_MAX_BRIGHTNESS_PATH_CONFIG = "max_brightness_val_path_config";
    public static final String AUTO_TEST_POWER_LED_BRIGHTNESS_PATH_CONFIG = "brightness_path_config";
    public static final String AUTO_TEST_FLASH_FACTORY_DATA_PATH_CONFIG = "flash_factory_data_path_config";
    public static final String AUTO_TEST_UFS_LIFE_PATH_CONFIG="ufs_life_path_config";
    public static final String AUTO_TEST_DEVICE_INFO_LCD_PATH_CONFIG="lcd_info_path_config";
    /**
     * The only constant here that holds a literal filesystem path: a directory under /data/local.
     */
    public static final String AUTO_TEST_MAINTENANCE_MODE_DIR_PATH="/data/local/maintenance_mode";
    public static final String AUTO_TEST_BATTERY_CHIP_OK_PATH_CONFIG="battery_chip_ok_path_config";
    /**
     * Lookups must use this exact spelling of the key, and the same applies to the slave variant
     * below.
     */
    public static final String AUTO_TEST_BATTERY_AUTHENTIC_PATH_CONFIG="battery_autnentic_path_config";
    public static final String AUTO_TEST_BATTERY_SLAVE_CHIP_OK_PATH_CONFIG="battery_slave_chip_ok_path_config";
    public static final String AUTO_TEST_BATTERY_SLAVE_AUTHENTIC_PATH_CONFIG="battery_slave_autnentic_path_config";
    public static final String AUTO_TEST_BATTERY_DUAL_CONNECTOR_PATH_CONFIG="battery_dual_connector_path_config";

    /**
     * A private constructor stops instantiation, since the class only holds static constants.
     */
    private CitAutoConstants() {

    }
}
