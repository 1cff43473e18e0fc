/*
 * Thin debug and info logging wrappers over android.util.Log, plus two helpers that build a line
 * before logging it.
 */
package com.miui.cit.utils;

import android.util.Log;

/** Log lines over android.util.Log. */
public class LogUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    /**
     * Appends to the caller's builder, which keeps the added value afterwards.
     */
    public static void logWithTag(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logWithId(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
