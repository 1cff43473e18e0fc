/*
 * Holds the command strings and broadcast action names of the automatic test mode, plus a logging
 * switch. The values are plain text: most command strings equal their field names, and every
 * ACTION_ string begins with ACTION_PREFIX followed by TEST_ or DIAG_. All fields except HAND_FLAG
 * are non-final statics, so any code can reassign them at run time; the values shown are only
 * their starting values.
 */
package com.miui.cit.utils;

import android.util.Log;

public class AutoTestUtils {

    /**
     * A fixed integer, the only field here that cannot be reassigned.
     */
    public final static int HAND_FLAG = 7243;
    /**
     * Numbered item names from TEST_ITEM_1 to TEST_ITEM_13, each equal to its field name.
     */
    public static String TEST_ITEM_1 = "TEST_ITEM_1";
    public static String TEST_ITEM_2 = "TEST_ITEM_2";
    public static String TEST_ITEM_3 = "TEST_ITEM_3";
    public static String TEST_ITEM_4 = "TEST_ITEM_4";
    public static String TEST_ITEM_5 = "TEST_ITEM_5";
    public static String TEST_ITEM_6 = "TEST_ITEM_6";
    public static String TEST_ITEM_7 = "TEST_ITEM_7";
    public static String TEST_ITEM_8 = "TEST_ITEM_8";
    public static String TEST_ITEM_9 = "TEST_ITEM_9";
    public static String TEST_ITEM_10 = "TEST_ITEM_10";
    public static String TEST_ITEM_11 = "TEST_ITEM_11";
    public static String TEST_ITEM_12 = "TEST_ITEM_12";
    public static String TEST_ITEM_13 = "TEST_ITEM_13";
    public static String TEST_EXIT = "TEST_EXIT";//退出

    /**
     * The value differs from the field name: START_BGW holds START_BACKTEST, so compare against
     * the value, not the name.
     */
    public static String START_BGW = "START_BACKTEST";
    public static String START_USB_TEST = "START_USB_TEST";
    public static String END_USB_TEST = "END_USB_TEST";

    /**
     * Calibration commands come in START_ and GET_..._RESULT pairs per sensor; the values keep the
     * field names' spellings, such as GYCO and MAGE.
     */
    public static String START_ACCE_CALIBRATION = "START_ACCE_CALIBRATION";
    public static String GET_ACCE_RESULT = "GET_ACCE_RESULT";

    public static String START_GYCO_CALIBRATION = "START_GYCO_CALIBRATION";
    public static String GET_GYCO_RESULT = "GET_GYCO_RESULT";

    public static String START_PROX_CALIBRATION = "START_PROX_CALIBRATION";
    public static String GET_PROX_RESULT = "GET_PROX_RESULT";
    public static String END_PROX_TEST = "END_PROX_TEST";
    public static String GET_PROX_CURRENT_VALUE = "GET_PROX_CURRENT_VALUE";

    public static String GET_LIGHT_CURRENT_VALUE = "GET_LIGHT_CURRENT_VALUE";
    public static String GET_LIGHT_RESULT = "GET_LIGHT_RESULT";


    public static String GET_MAGE_RESULT = "GET_MAGE_RESULT";//磁力计

    public static String START_OTG_TEST = "START_OTG_TEST";
    public static String END_OTG_TEST = "END_OTG_TEST";

    /**
     * Field name and value differ: GET_BACK_RESULT holds GET_RESULT.
     */
    public static String GET_BACK_RESULT = "GET_RESULT";

    /**
     * A plain text marker like the others, not a null or empty value.
     */
    public static String NODATA = "NODATA";
    public static String GET_HANDTEST = "GET_HANDTEST"; //需要手动测试的项目
    public static String GET_QCTEST = "GET_QCTEST";
    public static String GET_CIT1TEST = "GET_CIT1TEST";
    public static String GET_CIT2TEST = "GET_CIT2TEST";
    public static String GET_UIT89TEST = "GET_UIT89TEST";

    public static String EXIT_HEADSETLOOP = "EXIT_HEADSETLOOP";

    public static String START_FM_SEARCH = "START_FM_SEARCH";
    public static String GET_FM_RESULT = "GET_FM_RESULT";
    public static String START_FM = "START_FM";


    public static String START_NAVKEY = "START_NAVKEY";
    public static String END_NAVKEY = "END_NAVKEY";

    /**
     * The two differ only in their TRUE or FALSE suffix.
     */
    public static String SET_TESTFLAG_TRUE = "SET_TESTFLAG_TRUE"; //自动化测试的标志
    public static String SET_TESTFLAG_FALSE = "SET_TESTFLAG_FALSE"; //自动化测试的标志

    public static String GET_NOW_FREQ = "GET_NOW_FREQ";

    /**
     * Raw value queries for three sensors, separate from the GET_..._RESULT strings above.
     */
    public static String GET_ACCE_VALUES = "GET_ACCE_VALUES";
    public static String GET_GYRO_VALUES = "GET_GYRO_VALUES";
    public static String GET_MAGE_VALUES = "GET_MAGE_VALUES";

    /**
     * Distinct from TEST_EXIT above; ACTION_EXIT also ends in TEST_QUIT.
     */
    public static String TEST_QUIT = "TEST_QUIT";

    // 广播路径

    public static String ACTION_DEVICEINFO                  = "action.mi.autotest.TEST_DEVICEINFO";//硬件信息
    /**
     * Each action is written out in full as ACTION_PREFIX plus a suffix, so a change to the prefix
     * must be repeated in every string and in ACTION_PREFIX.
     */
    public static String ACTION_SIMCARD                     = "action.mi.autotest.TEST_SIMCARD";//SIM卡检测
    public static String ACTION_LCD                         = "action.mi.autotest.TEST_LCD";//屏幕测试
    public static String ACTION_SPLASH                      = "action.mi.autotest.TEST_SPLASH";
    public static String ACTION_TOUCHAUTO                   = "action.mi.autotest.TEST_TOUCHAUTO";//触摸自动测试
    public static String ACTION_GPS                         = "action.mi.autotest.TEST_GPS";//GPS测试
    public static String ACTION_WLANMAC                     = "action.mi.autotest.TEST_WLANMAC";//WLAN测试
    public static String ACTION_WIFI                        = "action.mi.autotest.TEST_WIFI";//WIFI测试
    public static String ACTION_BTMAC                       = "action.mi.autotest.TEST_BTMAC";
    public static String ACTION_BT                          = "action.mi.autotest.TEST_BT";//蓝牙测试
    public static String ACTION_LIGHTSENSOR                 = "action.mi.autotest.TEST_LIGHTSENSOR";//光感测试
    public static String ACTION_PROXIMITYSENSOR             = "action.mi.autotest.TEST_PROXIMITYSENSOR";//接近传感器
    public static String ACTION_VIBRATION                   = "action.mi.autotest.TEST_VIBRATION";//震动测试
    public static String ACTION_KEY                         = "action.mi.autotest.TEST_KEY";//按键测试
    public static String ACTION_TOUCHPANEL                  = "action.mi.autotest.TEST_TOUCHPANEL";//触摸测试
    public static String ACTION_LED                         = "action.mi.autotest.TEST_LED";//LED测试
    public static String ACTION_REARCAMERA                  = "action.mi.autotest.TEST_REARCAMERA";//后摄像头测试
    public static String ACTION_REARSUBCAMERA               = "action.mi.autotest.TEST_REARSUBCAMERA";//后摄像头辅助
    public static String ACTION_FRONTCAMERA                 = "action.mi.autotest.TEST_FRONTCAMERA";//前摄像头测试
    public static String ACTION_MIC                         = "action.mi.autotest.TEST_MIC";//MIC测试
    public static String ACTION_PHONECALL                   = "action.mi.autotest.TEST_PHONECALL";//语音通话测试
    public static String ACTION_MIC2                        = "action.mi.autotest.TEST_MIC2";//MIC测试2
    public static String ACTION_ACCELEROMETER               = "action.mi.autotest.TEST_ACCELEROMETER";//感应器测试
    public static String ACTION_MAGNETISM                   = "action.mi.autotest.TEST_MAGNETISM";//磁力计测试
    public static String ACTION_GYRO                        = "action.mi.autotest.TEST_GYRO";// 陀螺仪测试
    public static String ACTION_HEADSET                     = "action.mi.autotest.TEST_HEADSET";//耳机测试
    public static String ACTION_HEADSETBUTTON               = "action.mi.autotest.TEST_HEADSETBUTTON";//耳机按键测试
    public static String ACTION_HEADSETMIC                  = "action.mi.autotest.TEST_HEADSETMIC";//耳机MIC测试
    public static String ACTION_CHARGER                     = "action.mi.autotest.TEST_CHARGER";//充电测试
    public static String ACTION_TFCARD                      = "action.mi.autotest.TEST_TFCARD";//SD卡测试
    /**
     * These two use the DIAG_ suffix family rather than TEST_.
     */
    public static String ACTION_FLASHLIFE                   = "action.mi.autotest.DIAG_FLASHLIFE";//FLASH生命周期
    public static String ACTION_BATTERY                     = "action.mi.autotest.DIAG_BATTERY";//电池测试
    public static String ACTION_TFCARDSUPPORT               = "action.mi.autotest.TEST_TFCARDSUPPORT";
    public static String ACTION_LOUDSPEAKERPACALIBRATION    = "action.mi.autotest.TEST_LOUDSPEAKERPACALIBRATION";;
    public static String ACTION_CAMERACALFLAG               = "action.mi.autotest.TEST_CAMERACALFLAG";
    public static String ACTION_BATAUTH                     = "action.mi.autotest.TEST_BATAUTH";
    /**
     * Name and value differ: ACTION_EXIT holds the TEST_QUIT action, not a TEST_EXIT one.
     */
    public static String ACTION_EXIT                        = "action.mi.autotest.TEST_QUIT";

    /**
     * Not final, so logging can be switched off at run time by assigning false.
     */
    public static boolean ENABLE_LOG = true;
    public static String TAG = "Minijoy-AutoTest";

    public static String ACTION_PREFIX = "action.mi.autotest.";

    /**
     * Writes outString at info level under TAG only while ENABLE_LOG is true; otherwise the call
     * does nothing.
     */
    public static void log (String outString)
    {
        if(true == ENABLE_LOG)
        {
            Log.i(TAG,outString);
        }
    }
}
