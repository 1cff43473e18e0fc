/*
 * Stateless. Concatenation turns a null value into the text null instead of throwing.
 */
package com.miui.cit.auxiliary;

import android.util.Log;

/** One log line: a prefix and a value, under the tag that comes last. */
class CitLogUtils {
    static void logValue(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }
}
