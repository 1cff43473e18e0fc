/*
 * Static helpers for reading config: readFile opens the path and hands the stream to readStream,
 * which reads it whole as UTF-8 and closes it. Both return null after logging the stack trace.
 */
package l0;

import android.os.SystemProperties;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Log lines, config file reading and a system property reader. */
public class ConfigUtils {
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    public static String getProperty(String key) { return SystemProperties.get(key); }
    /**
     * A null path gives false rather than reaching new File.
     */
    public static boolean exists(String path) { return path != null && new File(path).exists(); }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            // A missing file makes FileInputStream throw FileNotFoundException, which is an
            // IOException, so that case also ends as null.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            Log.e("ConfigUtils", Log.getStackTraceString(e));
            return null;
        }
    }

    /** The stream's text (UTF-8), or null when it cannot be read; closes the stream. */
    public static String readStream(InputStream in) {
        // try-with-resources closes the stream both on success and on a read failure.
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("ConfigUtils", Log.getStackTraceString(e));
            return null;
        }
    }
}
