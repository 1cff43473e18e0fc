/*
 * Main-camera check that reuses CitCameraCheckActivity and supplies only its own class name, title
 * and summary strings.
 */
package com.miui.cit;

import android.content.Context;

public class CitMainCameraCheckActivity extends CitCameraCheckActivity {

    @Override
    public String getClassName() {
        return CitMainCameraCheckActivity.class.getSimpleName();
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_main_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_main_camera_check_title);
    }

}
