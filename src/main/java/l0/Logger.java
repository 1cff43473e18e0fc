/*
 * Static log wrappers with two names for some levels: d for debug, i and info for info, v and
 * verbose for verbose, plus warn.
 */
package l0;

import android.util.Log;

/** Log lines over android.util.Log. */
public class Logger {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
}
