/*
 * Camera check for the id under "camera_id_rear_macro" in the "home_rear_macro_camera_test" home
 * menu config. The base camera check activity runs the test, while this subclass provides the
 * texts, a visible button and the id.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitMacroCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitMacroCameraCheckActivity.class.getSimpleName();

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689934);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689934);
    }

    @Override
    public String getClassName() {
        return CitMacroCameraCheckActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String valueOf = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_macro_camera_test").getOrDefault("camera_id_rear_macro", -1));
        String str = TAG;
        l0.c_2.logDebug(str, "** get camera id: " + valueOf);
        // A missing key falls back to -1, which becomes "-1" here and finishes the activity. The
        // empty test comes first, so an empty string never reaches Integer.valueOf. Any other
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        if (valueOf.isEmpty() || Integer.valueOf(valueOf).intValue() == -1) {
            l0.c_2.logDebug(str, "!! get camera id is empty or -1 ");
            finish();
        }
        return valueOf;
    }

    @Override
    public void initResources() {
        super.initResources();
    }
}
