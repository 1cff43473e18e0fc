/*
 * Runs the shared camera check against the rear ultra wide camera. getCameraId reads the camera id
 * from the home menu config entry for the ultra test and closes the activity when that id is
 * empty. The other overrides supply the class name, the ultra title and description strings, the
 * common camera summary and a visible button.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitUltraCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitUltraCameraCheckActivity.class.getSimpleName();

    @Override
    public String getCameraId() {
        // the ultra wide camera id comes from the home menu config
        String ultraCameraId = String.valueOf((HomeMenuConfigManager.getInstance().
                getHomeMenuListConfig("home_rear_ultra_camera_test")).get("camera_id_rear_ultra"));
        l0.c_2.logDebug(TAG, "** get ultra camera id: " + ultraCameraId);
        // finish() only asks the activity to close and execution continues, so an empty string is
        // still returned to the caller.
        if (ultraCameraId.isEmpty()) {
            l0.c_2.logDebug(TAG, "!! get camera id is empty or null ");
            finish();
        }

        return ultraCameraId;
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        return CitUltraCameraCheckActivity.class.getName();
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.item_ultra_camera_check);
    }

    @Override
    public String getSummary(Context context) {
        String Summary = context.getString(R.string.item_camera_check_summary);
        return Summary;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.item_ultra_camera_check);
    }

    @Override
    public boolean getIsShowBtn() {
        // Always true, so the inherited check shows its button for this item.
        return true;
    }

}
