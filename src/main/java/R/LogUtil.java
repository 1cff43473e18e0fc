/*
 * Two Log.d forwarders: log sends the message unchanged, and logWithValue concatenates prefix and
 * value first, so a null value prints as null.
 */
package R;

import android.util.Log;

/** Log-line helper: a prefix and a value, logged under the tag that comes last. */
public class LogUtil {
    public static void log(String msg, String tag) { Log.d(tag, msg); }
    public static void logWithValue(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
