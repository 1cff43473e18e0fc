/*
 * Rear depth camera check that reads its role id from the home_rear_depth_camera_test menu config
 * and otherwise follows the base flow with the capture button shown.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;

public class CitDepthCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitDepthCameraCheckActivity.class.getSimpleName();

    @Override
    public String getCameraId() {
        // A missing key gives -1, which calls finish. finish only schedules the close, so "-1" is
        // still returned to startTest, which then looks it up as a role id.
        String cameraId = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_depth_camera_test")
                .getOrDefault("camera_id_rear_depth", -1));
        CitLog.d(TAG, "** get camera id: " + cameraId);
        if (cameraId.isEmpty() || Integer.valueOf(cameraId) == -1) {
            CitLog.d(TAG, "!! get camera id is empty or -1 ");
            finish();
        }
        return cameraId;
    }

    @Override
    public String getClassName() {
        return CitDepthCameraCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.main_menu_rear_depth_camera);
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.main_menu_rear_depth_camera);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.summary_back_camera);
    }

    @Override
    public void initResources() {
        super.initResources();
    }

}
