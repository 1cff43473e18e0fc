package m;

import android.content.Context;
import android.os.Process;

/** Permission helper the compiler split out of callers (a ContextCompat-style check). */
public final class a_2 {
    /** Static field the compiler left behind; CitHAccelerometerGraphActivity reads and drops it. */
    public static final Object a = new Object();

    private a_2() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
