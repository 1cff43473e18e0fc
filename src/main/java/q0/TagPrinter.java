/*
 * Holds one tag from of(tag); d logs at debug, and log hands any priority, such as Log.INFO, to
 * Log.println with that tag.
 */
package q0;

import android.util.Log;

/** Tagged log printer: of(tag).d(msg) at debug, of(tag).log(priority, msg) at the given priority. */
public class TagPrinter {
    private final String mTag;

    private TagPrinter(String tag) { mTag = tag; }

    public static TagPrinter of(String tag) { return new TagPrinter(tag); }

    public void d(String msg) { Log.d(mTag, msg); }

    public void log(int priority, String msg) { Log.println(priority, mTag, msg); }
}
