/*
 * Camera check for the id under "camera_id_rear_x_tele" in the "home_rear_super_tele_camera_test"
 * home menu config. The base camera check activity runs the test, and this subclass supplies
 * texts, a visible button and the id.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitSuperTeleCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitSuperTeleCameraCheckActivity.class.getSimpleName();

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690361);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690361);
    }

    @Override
    public String getClassName() {
        return CitSuperTeleCameraCheckActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String str = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_super_tele_camera_test").getOrDefault("camera_id_rear_x_tele", "0"));
        String str2 = TAG;
        l0.c_2.logDebug(str2, "** get x tele camera id: " + str);
        // A missing key defaults to "0", so both an empty id and "0" count as unset and finish the
        // activity. The value is returned either way.
        if (str.isEmpty() || "0".equals(str)) {
            l0.c_2.logDebug(str2, "!! get camera id is empty or null ");
            finish();
        }
        return str;
    }

    @Override
    public void initResources() {
        super.initResources();
    }
}
