/*
 * Builds an LED operator from one JSON config object, choosing the kind by its "led_type" key. Any
 * other led_type gives null, and so does a missing or mistyped key, because the JSONException is
 * caught.
 */
package com.miui.cit.autotest.led;

import com.miui.cit.utils.CitLog;

import org.json.JSONObject;

public class AutotestPowerLedOperatorFatctory {
    public static final String TAG = "AutotestPowerLedOperatorFatctory";

    public static IAutoTestLedOperater generatePowerLedOperator(JSONObject object) {
        try {
            IAutoTestLedOperater operater = null;
            String type = object.getString("led_type");
            if(type.equals("aw22_power_led")) {
                CitLog.d(TAG,"*** Identify aw22_power_led ***");
                String colorType = object.getString("led_color");
                String lightEffectFilePath = object.getString("light_effect_file_path");
                int lightEffectVal = object.getInt("light_effect_val");
                String lighteEffectConfigPath = object.getString("light_effect_config_path");
                // This operator's getType returns "led_color", not "led_type".
                operater = new AutoTestAwRGBLedOperater(colorType,lightEffectFilePath,lightEffectVal,lighteEffectConfigPath);
            } else if(type.equals("red") || type.equals("green") || type.equals("blue") || type.equals("white")) {
                CitLog.d(TAG,"*** Identify common led *** ");
                String brightnessPath = object.getString("brightness_path_config");
                String maxBrightnessValPath = object.getString("max_brightness_val_path_config");

                // For a common LED, the led_type value itself becomes the type reported by
                // getType.
                operater = new AutoTestCommonPowerLedOperater(type,brightnessPath,maxBrightnessValPath);
            }

            return operater;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
