package com.miui.cit.utils;

import android.app.Activity;
import android.util.Log;

/** Log lines over android.util.Log. */
public class LogUtils {
    private static Activity sActivity;

    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    /** Keeps the activity the fingerprint screens log for. */
    public static void setActivity(Activity activity) { sActivity = activity; }
    public static void logWithTag(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logWithId(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
