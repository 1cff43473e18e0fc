/*
 * Camera check for the id under "camera_id_rear_dual" in the "home_rear_dual_camera_test" home
 * menu config. The base camera check activity runs the test, and this subclass supplies texts, a
 * visible button and the id. It also switches the base class's extended-scene-mode hook on.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitRearDualCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitRearDualCameraCheckActivity.class.getSimpleName();

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689968);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689968);
    }

    @Override
    public String getClassName() {
        return CitRearDualCameraCheckActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String valueOf = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_dual_camera_test").get("camera_id_rear_dual"));
        String str = TAG;
        l0.c_2.logDebug(str, "** get rear dual camera id: " + valueOf);
        // An empty id finishes the activity, yet the empty string is still handed back to the
        // caller.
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

    @Override
    public boolean isNeedSetExtndedSceneMode() {
        return true;
    }
}
