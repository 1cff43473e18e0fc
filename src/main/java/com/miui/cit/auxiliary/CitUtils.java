/*
 * Both methods join a prefix and a value by concatenation. One logs the result at debug level
 * under the given tag, and the other returns it.
 */
package com.miui.cit.auxiliary;

import android.util.Log;

/** Text helpers of this package's sensor and history screens (utils.CitUtils holds the rest). */
class CitUtils {
    static void logAccuracy(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
    static String concatText(String prefix, Object value) { return prefix + value; }
}
