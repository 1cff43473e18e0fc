/*
 * Requests one runtime permission only when it is not yet granted.
 */
package com.miui.cit.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Runtime permission helper. */
public class PermissionUtil {
    /** Asks for the permission when it is not granted yet. */
    public static void verifyPermission(Activity activity, String permission) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // The request code is always 1, so the activity's result callback sees 1 for every
            // permission asked for through here; the answer arrives later, not on return.
            activity.requestPermissions(new String[]{permission}, 1);
        }
    }
}
