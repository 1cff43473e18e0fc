/*
 * Debug-level log line, and a system property read that returns def when the key is unset.
 */
package l0;

import android.os.SystemProperties;
import android.util.Log;

/** Log line and system property reader. */
public class CitLogUtil {
    public static void log(String tag, String msg) { Log.d(tag, msg); }
    public static String getSystemProperty(String key, String def) { return SystemProperties.get(key, def); }
}
