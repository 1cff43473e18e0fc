/*
 * Log.d forwarders; logWithFlag appends into the caller's StringBuilder, so repeated calls with
 * one builder pile up text.
 */
package R;

import android.util.Log;

/** Log-line helpers: a prefix and a value, logged under the tag that comes last. */
public class LogUtils {
    public static void logWithFlag(StringBuilder sb, Object value, String tag) { Log.d(tag, sb.append(value).toString()); }
    public static void logCount(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
