package q0;

import android.util.Log;

/** Tagged log printer: a(tag).p(msg) at debug, a(tag).z(priority, msg) at the given priority. */
public class a_2 {
    private final String mTag;

    private a_2(String tag) { mTag = tag; }

    public static a_2 a(String tag) { return new a_2(tag); }

    public void p(String msg) { Log.d(mTag, msg); }

    public void z(int priority, String msg) { Log.println(priority, mTag, msg); }
}
