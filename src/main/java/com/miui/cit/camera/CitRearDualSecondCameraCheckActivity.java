/*
 * Camera check for the id under "camera_id_rear_dual_second" in the
 * "home_rear_dual_second_camera_test" home menu config. The base camera check activity performs
 * the test, while this subclass provides texts, a visible button and the id. The
 * extended-scene-mode hook is enabled.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitRearDualSecondCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitRearDualSecondCameraCheckActivity.class.getSimpleName();

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689969);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689969);
    }

    @Override
    public String getClassName() {
        return CitRearDualSecondCameraCheckActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String valueOf = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_dual_second_camera_test").get("camera_id_rear_dual_second"));
        String str = TAG;
        l0.c_2.logDebug(str, "** get rear dual second camera id: " + valueOf);
        // On an empty id the activity is finished, though the empty string is still returned to
        // the caller.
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
