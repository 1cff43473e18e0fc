/*
 * Command-type keys passed as the first argument to the JniBridge native calls.
 */
package com.miui.cit.jni;

public class JniConstants {
    public static final String BATTERY_WIRELESS_CHARGE_ID = "battery_wireless_charge_id";
    public static final String SET_BRIGHTNESS_ID = "set_brightness_id";
}
