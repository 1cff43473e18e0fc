/*
 * Static forwarders to android.util.Log at debug, info and error level, optionally with a
 * throwable; they drop the count Log returns.
 */
package com.miui.cit;

import android.util.Log;

/** Log lines over android.util.Log. */
public class CitLog {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void i(String tag, String msg, Throwable tr) { Log.i(tag, msg, tr); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
}
