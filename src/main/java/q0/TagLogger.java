/*
 * Binds a tag once at of(tag), so later d calls log at debug without repeating it.
 */
package q0;

import android.util.Log;

/** Tagged log printer: of(tag).d(msg). */
public class TagLogger {
    private final String mTag;

    private TagLogger(String tag) { mTag = tag; }

    public static TagLogger of(String tag) { return new TagLogger(tag); }

    public void d(String msg) { Log.d(mTag, msg); }
}
