/*
 * Front dual camera check that takes its role id from the home_front_dual_camera_test config,
 * shows the capture button and asks the picture activity to set extended scene mode.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;

public class CitFrontDualCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitFrontDualCameraCheckActivity.class.getSimpleName();

    @Override
    public String getCameraId() {
        // A missing key yields "null" rather than an empty string, so only an empty configured
        // value finishes here. Otherwise "null" reaches getCameraOpenId, whose empty result
        // finishes the activity.
        String cameraId = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_dual_camera_test").get("camera_id_front_dual"));
        CitLog.d(TAG, "** get rear dual camera id: " + cameraId);
        if (cameraId.isEmpty()) {
            CitLog.d(TAG, "!! get camera id is empty or null ");
            finish();
        }
        return cameraId;
    }

    @Override
    public String getClassName() {
        return CitFrontDualCameraCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.main_menu_front_dual_camera);
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.main_menu_front_dual_camera);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.summary_back_camera);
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
