/*
 * Forwards four log levels to android.util.Log, passing each message through String.valueOf so
 * that a null message is logged as the text null.
 */
package com.miui.cit.audio;

import android.util.Log;

/** Log facade the audio screens call unqualified: v verbose, i info, w warn, y error. */
class CitLog {
    static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    static void y(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
