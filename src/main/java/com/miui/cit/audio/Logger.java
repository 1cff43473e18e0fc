/*
 * Forwards to android.util.Log through String.valueOf; y and Y behave the same, both logging at
 * error level.
 */
package com.miui.cit.audio;

import android.util.Log;

/** Log facade the audio views call unqualified: v verbose, y and Y error. */
class Logger {
    static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    static void y(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    static void Y(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
