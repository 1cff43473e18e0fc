/*
 * Static shortcuts over android.util.Log, plus one window helper. Nothing is stored, so any screen
 * may call them in any order.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/** Log lines of this package's screens, and the full-screen window set-up of the pointer screen. */
class CitLog {
    static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    static void logVerbose(String tag, String msg) { Log.v(tag, msg); }
    /**
     * Only the tag is taken, so every error line carries the same fixed text and the exception
     * itself is not logged.
     */
    static void logError(String tag) { Log.e(tag, "exception"); }
    /**
     * The tag comes last, unlike in Log.d. Prefix and value are joined by string concatenation, so
     * a null value prints as the text null.
     */
    static void logDebug(String prefix, Object value, String tag) { Log.d(tag, prefix + value); }

    /** Hides the status and navigation bars of the activity's window. */
    static void setupWindow(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
