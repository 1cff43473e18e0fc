/*
 * Thin static wrappers that send log lines to android.util.Log, read the product name from
 * SystemProperty, and read or write the system screen brightness setting through the caller's
 * content resolver.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.miui.cit.utils.SystemProperty;

/** Log lines, product name and screen brightness for the interactive screens. */
public class DeviceHelper {
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static String getProductName() { return SystemProperty.getProductName(); }
    /**
     * Falls back to 255 when no brightness value has been stored in the settings.
     */
    public static int getScreenBrightness(Context context) { return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255); }
    public static void setScreenBrightness(Context context, int brightness) { Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness); }
}
