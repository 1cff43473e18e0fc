/*
 * Static pass-throughs to android.util.Log at debug, info and error level, plus a file copy whose
 * result code comes straight from FileUtil.
 */
package com.miui.cit.log;

import android.util.Log;
import com.miui.cit.utils.FileUtil;

/** Log lines over android.util.Log, and file copy. */
public class CitLog {
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    /** 1 on success, 4 for a missing or empty source, -1 on failure. */
    public static int copyFile(String src, String dst) { return FileUtil.copyFile(src, dst); }
}
