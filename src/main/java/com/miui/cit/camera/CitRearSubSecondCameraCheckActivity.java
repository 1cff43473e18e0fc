/*
 * Configures the shared camera check screen for the second rear sub camera. It supplies the stored
 * camera id, titles, and an always-visible capture button. It reuses the rear sub camera summary
 * string and exposes the launcher's fast-test flag.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.CompateMgr;
import com.orhanobut.logger.Logger;

public class CitRearSubSecondCameraCheckActivity extends CitCameraCheckActivity {
    public static final String CIT_REAR_SUB_SECOND_CAMERA_TEST_TAG =
            "com.miui.cit.camera.CitRearSubSecondCameraCheckActivity";
    private static final String TAG = CitRearSubSecondCameraCheckActivity.class.getSimpleName();

    @Override
    protected void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        String type = CitRearSubSecondCameraCheckActivity.class.getName();
        return type;
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(
                R.string.cit_rear_sub_second_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_rear_sub_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_rear_sub_second_camera_check_title);
    }

    /**
     * Exact product-name match: "nitrogen" or "platina" gives 1, and any other name gives 2. This
     * differs from the substring test in CitRearSubCameraCheckActivity.
     */
    protected int getCameraAPIType() {
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName();
        Logger.t(TAG).i(TAG, "product:"+product);
        if (product.equals("nitrogen") || product.equals("platina")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public String getCameraId() {
        // A negative stored id yields an empty string; otherwise it is the id as text.
        if (CitSetting.get().getCameraIdRearSubSecond() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdRearSubSecond());
        return mCameraId;
    }

    /**
     * Mirrors the launcher's static fast-test flag at the moment of the call.
     */
    public boolean isFastTestMode() {
        if (CitLauncherActivity.mIsFastTest) {
            return true;
        }
        return false;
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
