/*
 * Static wrappers over android.util.Log and SystemProperties; logInfo and info both log at info
 * level, and logDebug and verbose log at debug and verbose.
 */
package l0;

import android.os.SystemProperties;
import android.util.Log;

/** Log lines and system properties. */
public class CitLog {
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    /**
     * No default is passed, so an unset key gets SystemProperties' own default.
     */
    public static String getProperty(String key) { return SystemProperties.get(key); }
    public static void setProperty(String key, String value) { SystemProperties.set(key, value); }
}
