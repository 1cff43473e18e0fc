/*
 * Configures the shared camera check screen for the rear sub camera. It supplies the stored sub
 * camera id, titles, a summary, an always-visible capture button, and the launcher's fast-test
 * flag. The API type comes from a product-name check that uses substring matching.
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

public class CitRearSubCameraCheckActivity extends CitCameraCheckActivity {
    public static final String CIT_REAR_SUB_CAMERA_TEST_TAG =
            "com.miui.cit.camera.CitRearSubCameraCheckActivity";
    private static final String TAG = CitRearSubCameraCheckActivity.class.getSimpleName();

    /**
     * Adds nothing to the base initialization.
     */
    @Override
    protected void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        String type = CitRearSubCameraCheckActivity.class.getName();
        return type;
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(
                R.string.cit_rear_sub_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_rear_sub_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_rear_sub_camera_check_title);
    }
    /**
     * Uses contains rather than equals, so "nitrogen2" also gives type 1 here. The other rear and
     * front checks would give 2 for that same name.
     */
    protected int getCameraAPIType() {
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName();
        Logger.t(TAG).i(TAG, "product:" + product);
        if (product.contains("nitrogen") || product.contains("platina")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public String getCameraId() {
        // A negative stored sub id yields an empty string; otherwise it is the id as text.
        if (CitSetting.get().getCameraIdRearSub() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdRearSub());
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
