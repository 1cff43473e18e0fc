/*
 * Runs the shared camera check against the rear tele camera. getCameraId reads the camera id from
 * the home menu config entry for the tele test and closes the activity when that id is empty. The
 * other overrides supply the class name, the tele title and description strings, the common camera
 * summary and a visible button.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitTeleCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitTeleCameraCheckActivity.class.getSimpleName();

    @Override
    public String getCameraId() {
        // the tele camera id comes from the home menu config
        String teleCameraId = String.valueOf((HomeMenuConfigManager.getInstance().
                getHomeMenuListConfig("home_rear_tele_camera_test")).get("camera_id_rear_tele"));
        l0.c_2.logDebug(TAG, "** get tele camera id: " + teleCameraId);
        // finish() only asks the activity to close and execution continues, so an empty string is
        // still returned to the caller.
        if (teleCameraId.isEmpty()) {
            l0.c_2.logDebug(TAG, "!! get camera id is empty or null ");
            finish();
        }

        return teleCameraId;
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        return CitTeleCameraCheckActivity.class.getName();
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_tele_camera_check);
    }

    @Override
    public String getSummary(Context context) {
        String Summary = context.getString(R.string.item_camera_check_summary);
        return Summary;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_tele_camera_check);
    }

    @Override
    public boolean getIsShowBtn() {
        // Always true, so the inherited check shows its button for this item.
        return true;
    }

}
