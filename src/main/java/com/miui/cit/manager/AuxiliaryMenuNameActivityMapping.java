/*
 * Resolves auxiliary menu keys to the fully qualified class names of their activities. A static
 * HashMap, filled once at class initialization with the AuxiliaryMenuConfigConstants values as
 * keys, backs the single lookup method. Keys that have no put here, and any unknown string,
 * resolve to null.
 */
package com.miui.cit.manager;

import com.miui.cit.auxiliary.CitAccelermeterSecondSensorCali;
import com.miui.cit.auxiliary.CitAccelermeterSensorCali;
import com.miui.cit.auxiliary.CitAudioCaliSelfTest;
import com.miui.cit.auxiliary.CitBTToolTest;
import com.miui.cit.auxiliary.CitCaliPopCameraMotor;
import com.miui.cit.auxiliary.CitCustImgVersionCheck;
import com.miui.cit.auxiliary.CitDigitalHallSensorCali;
import com.miui.cit.auxiliary.CitGnssPathLossToolTest;
import com.miui.cit.auxiliary.CitGyroscopeSecondSensorCali;
import com.miui.cit.auxiliary.CitGyroscopeSensorCali;
import com.miui.cit.auxiliary.CitISPv3CheckActivity;
import com.miui.cit.auxiliary.CitModemToolActivity;
import com.miui.cit.auxiliary.CitModemToolTest;
import com.miui.cit.auxiliary.CitNFCToolTest;
import com.miui.cit.auxiliary.CitPointerLocationCheck;
import com.miui.cit.auxiliary.CitProximitySensorCali;
import com.miui.cit.auxiliary.CitSarAuthenticaTestActivity;
import com.miui.cit.auxiliary.CitSarSensorCollectAndCali;
import com.miui.cit.auxiliary.CitSarSensorCollectAndCali_2nd;
import com.miui.cit.auxiliary.CitSecondScreenAccelermeterSensorCali;
import com.miui.cit.auxiliary.CitSecondScreenGyroscopeSensorCali;
import com.miui.cit.auxiliary.CitTouchThpTest;
import com.miui.cit.auxiliary.CitUWBCaliTestActivity;
import com.miui.cit.auxiliary.CitWlanSnifferToolTest;
import com.miui.cit.auxiliary.CitWlanToolTest;

import java.util.HashMap;

public class AuxiliaryMenuNameActivityMapping {
    /**
     * An anonymous HashMap subclass whose instance initializer holds the puts. Keys are the
     * constant values, so each entry follows the string in AuxiliaryMenuConfigConstants, and a
     * repeated key would overwrite the earlier class name.
     */
    private static final HashMap<String,String> mMapping = new HashMap<String,String>() {{
        put(AuxiliaryMenuConfigConstants.PROXIMITY_SPK_CALI, CitProximitySensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.ACCELERMETER_SENSOR_CALI, CitAccelermeterSensorCali.class.getName());
        // The second-screen calibrations (SECOND_SCREEN_*) and the second-sensor calibrations
        // (*_SECOND_CALI, further down) are distinct keys with distinct activity classes.
        put(AuxiliaryMenuConfigConstants.SECOND_SCREEN_ACCELERMETER_SENSOR_CALI, CitSecondScreenAccelermeterSensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.GYROSCOPE_SENSOR_CALI, CitGyroscopeSensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.SECOND_SCREEN_GYROSCOPE_SENSOR_CALI, CitSecondScreenGyroscopeSensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.TOUCH_POINTER_LOCATION, CitPointerLocationCheck.class.getName());
        put(AuxiliaryMenuConfigConstants.AUDIO_SPK_CALI, CitAudioCaliSelfTest.class.getName());
        put(AuxiliaryMenuConfigConstants.SAR_SENSOR_COLLECT_CALI, CitSarSensorCollectAndCali.class.getName());
        // The reformed SAR key goes to the _2nd collect-and-calibrate class, and the plain SAR key
        // above goes to the first one.
        put(AuxiliaryMenuConfigConstants.SAR_SENSOR_COLLECT_CALI_REFORMED, CitSarSensorCollectAndCali_2nd.class.getName());
        put(AuxiliaryMenuConfigConstants.SAR_SENSOR_AUTHENTI, CitSarAuthenticaTestActivity.class.getName());
        // MOEDEM_TEST_TOOL resolves to CitModemToolActivity, while MODEM_TOOL_TEST a few lines
        // down resolves to CitModemToolTest; the two keys are easy to swap when editing.
        put(AuxiliaryMenuConfigConstants.MOEDEM_TEST_TOOL, CitModemToolActivity.class.getName());
        put(AuxiliaryMenuConfigConstants.BT_TOOL_TEST, CitBTToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.WLAN_TOOL_TEST, CitWlanToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.WLAN_SNIFFER_TOOL_TEST, CitWlanSnifferToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.MODEM_TOOL_TEST, CitModemToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.NFC_TOOL_TEST, CitNFCToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.UWB_CALI_TEST, CitUWBCaliTestActivity.class.getName());
        put(AuxiliaryMenuConfigConstants.TOUCH_WORK_MODE_TEST, CitTouchThpTest.class.getName());
        put(AuxiliaryMenuConfigConstants.POP_CAMERA_MOTOR_CALI, CitCaliPopCameraMotor.class.getName());
        put(AuxiliaryMenuConfigConstants.ACCELERMETER_SECOND_CALI, CitAccelermeterSecondSensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.GYROSCOPE_SECOND_CALI, CitGyroscopeSecondSensorCali.class.getName());
        put(AuxiliaryMenuConfigConstants.QUERY_CUST_IMG_VERSION, CitCustImgVersionCheck.class.getName());
        put(AuxiliaryMenuConfigConstants.ISP_V3_TEST, CitISPv3CheckActivity.class.getName());
        put(AuxiliaryMenuConfigConstants.GPS_PATH_LOSS_CHECKER, CitGnssPathLossToolTest.class.getName());
        put(AuxiliaryMenuConfigConstants.DIGITAL_HALL_SENSOR_CALI, CitDigitalHallSensorCali.class.getName());
    }};
    /**
     * The private constructor leaves only static access to the lookup.
     */
    private AuxiliaryMenuNameActivityMapping(){
    }

    /**
     * getOrDefault with null acts like get: an unknown or null key gives null, and the match is
     * case-sensitive against the lowercase values. Unlike AutoTestItemActivityMapping, there is no
     * accessor for the key set.
     */
    public static String getClassName(String testName){
        return mMapping.getOrDefault(testName,null);
    }
}
