/*
 * Static pass-throughs: three log levels go to android.util.Log, and copyFile goes straight to
 * FileUtil.copyFile, whose int result is returned unchanged.
 */
package l0;

import android.util.Log;
import com.miui.cit.utils.FileUtil;

/** Log lines and file copy. */
public class DiagUtils {
    public static void logVerbose(String tag, String msg) { Log.v(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    /** 1 on success, 4 for a missing or empty source, -1 on failure. */
    public static int copyFile(String src, String dst) { return FileUtil.copyFile(src, dst); }
}
