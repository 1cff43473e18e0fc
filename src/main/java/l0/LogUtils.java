/*
 * Debug and warn log lines, and a system property read with no default passed; all are static
 * pass-throughs.
 */
package l0;

import android.os.SystemProperties;
import android.util.Log;

/** Log lines and a system property reader. */
public class LogUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static String getProp(String key) { return SystemProperties.get(key); }
}
