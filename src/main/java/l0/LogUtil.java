/*
 * Static wrappers that log at verbose, info and warn levels, passing tag and message through.
 */
package l0;

import android.util.Log;

/** Log lines over android.util.Log. */
public class LogUtil {
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
}
