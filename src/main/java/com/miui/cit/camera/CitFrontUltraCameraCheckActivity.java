/*
 * Camera check for the id stored under "camera_id_front_ultra" in the
 * "home_front_ultra_camera_test" home menu config. The base camera check activity performs the
 * test. This subclass supplies the title, description, summary text and camera id, and keeps the
 * button shown.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitFrontUltraCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitFrontUltraCameraCheckActivity.class.getSimpleName();

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689861);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689861);
    }

    @Override
    public String getClassName() {
        return CitFrontUltraCameraCheckActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String valueOf = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_ultra_camera_test").get("camera_id_front_ultra"));
        String str = TAG;
        l0.c_2.logDebug(str, "** get front ultra camera id: " + valueOf);
        // An empty id finishes the activity, but the value is still returned, so the caller
        // receives the empty string.
        if (valueOf.isEmpty()) {
            l0.c_2.logDebug(str, "!! get camera id is empty or null ");
            finish();
        }
        return valueOf;
    }

    @Override
    public void initResources() {
        super.initResources();
    }
}
