/*
 * Configures the shared camera check screen for the third rear auxiliary camera. It supplies the
 * stored camera id, titles, a summary, and an always-visible capture button. It always selects API
 * type 2.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.os.Build;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;
import com.orhanobut.logger.Logger;

public class CitRearDualThirdCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitRearDualThirdCameraCheckActivity.class.getSimpleName();

    @Override
    public String getClassName() {
        return CitRearDualThirdCameraCheckActivity.class.getName();
    }

    /**
     * The lowercased device name is only logged; it does not affect the returned type.
     */
    protected int getCameraAPIType() {
        String device = Build.DEVICE.toLowerCase();
        Logger.t(TAG).i("product:" + device);
        return 2;
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(
                R.string.cit_rear_dual_third_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_rear_sub_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_rear_dual_third_camera_check_title);
    }

    @Override
    public String getCameraId() {
        // A negative stored id yields an empty string; otherwise it is the id as text.
        if (CitSetting.get().getCameraIdRearAuxThird() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdRearAuxThird());
        return mCameraId;
    }

    @Override
    public String getItemTitle() {
        return description();
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }
}
