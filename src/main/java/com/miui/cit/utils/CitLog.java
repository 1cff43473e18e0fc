/*
 * Static pass-throughs to android.util.Log at the debug, info, verbose, warn and error levels,
 * with long-named aliases for the same levels. It also forwards file-copy and system-property
 * lookups.
 */
package com.miui.cit.utils;

import android.util.Log;

/** Log lines over android.util.Log, and a few helpers the log callers use. */
public class CitLog {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    /**
     * Logs the full stack trace text as one error entry.
     */
    public static void e(String tag, Throwable tr) { Log.e(tag, Log.getStackTraceString(tr)); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    /**
     * Logs only fixed text, because no exception is passed in.
     */
    public static void logException(String tag) { Log.e(tag, "exception"); }
    /** 1 on success, 4 for a missing or empty source, -1 on failure. */
    public static int copyFile(String src, String dst) { return FileUtil.copyFile(src, dst); }
    public static String getProperty(String key) { return SystemProperty.getProperty(key); }
    public static String getProductName() { return SystemProperty.getProductName(); }
}
