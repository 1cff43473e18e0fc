package androidx.core.app;

import android.app.Activity;

/** ActivityCompat.requestPermissions under its shrunk name: asks the user for the permissions. */
public class d_2 {
    public static void b(int requestCode, Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
