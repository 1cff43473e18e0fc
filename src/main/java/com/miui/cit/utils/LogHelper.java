/*
 * Debug-log helpers in two shapes: builder variants append the value to the caller's StringBuilder
 * and log its whole contents, while pair variants log prefix plus value. createItemIntent stands
 * apart and logs nothing.
 */
package com.miui.cit.utils;

import android.content.Intent;
import android.util.Log;

/** Log-line and intent helpers: a prefix and a value, logged under the tag that comes last. */
public class LogHelper {
    public static Intent createItemIntent(String key, String value) { return new Intent().putExtra(key, value); }
    /**
     * The builder keeps growing across calls, so reusing one repeats earlier text in every logged
     * line.
     */
    public static void logBuilderBool(StringBuilder sb, boolean value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logBuilderInt(StringBuilder sb, int value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logBuilderValue(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logPair(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    public static void logIntValue(String prefix, int value, String tag) { Log.d(tag, prefix + value); }
}
