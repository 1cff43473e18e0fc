/*
 * Runs the inherited camera check with the front camera: after the base class sets up its
 * resources, initResources switches cameras, and the class supplies its own name, title and
 * summary.
 */
package com.miui.cit;

import android.content.Context;

public class CitFrontCameraCheckActivity extends CitCameraCheckActivity {

    @Override
    protected void initResources() {
        super.initResources();
        useFrontCamera();
    }

    @Override
    public String getClassName() {
        return CitFrontCameraCheckActivity.class.getSimpleName();
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_front_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_front_camera_check_title);
    }
}
