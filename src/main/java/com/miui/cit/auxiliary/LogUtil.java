/*
 * Three debug-level wrappers that all take the tag last. The two prefixed forms are identical
 * apart from their names.
 */
package com.miui.cit.auxiliary;

import android.util.Log;

/** Log lines of this package's screens: a prefix and a value, under the tag that comes last. */
class LogUtil {
    static void logAccuracy(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    static void logState(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    static void logMessage(String msg, String tag) { Log.d(tag, msg); }
}
