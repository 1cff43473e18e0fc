package m;

import android.content.Context;
import android.os.Process;

/** Permission helper the compiler split out of callers (a ContextCompat-style check). */
public final class a_2 {
    /** Shared lock object; read by callers only for its side-effect-free load. */
    public static final Object a = new Object();

    private a_2() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
