/*
 * Static lookups of Android system properties for the device name, the build type and arbitrary
 * keys.
 */
package com.miui.cit.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

/** System property readers. */
public class SystemProperty {
    public static String getProperty(String key) { return SystemProperties.get(key); }

    /**
     * Returns def when the key is unset or does not hold an integer.
     */
    public static int getProperty(String key, int def) { return SystemProperties.getInt(key, def); }

    /** The device code name (lmi, jason, sagit...). */
    public static String getProductName() { return SystemProperties.get("ro.product.device"); }

    /** The platform id; the tree holds no table of platform ids, so a device reports unknown (-1). */
    public static int getPlatformType() { return -1; }

    /**
     * True only when that version-name property holds a non-empty string.
     */
    public static boolean isMiuiBuild() { return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name")); }
}
