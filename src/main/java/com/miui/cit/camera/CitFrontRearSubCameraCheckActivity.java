/*
 * Configures the shared camera check screen for the front-rear sub camera. It supplies a camera id
 * from CitSetting, titles, a summary, and an always-visible capture button. The API type depends
 * on the product name from CompateMgr.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.CompateMgr;
import com.orhanobut.logger.Logger;

public class CitFrontRearSubCameraCheckActivity extends CitCameraCheckActivity {
    public static final String CIT_FRONT_REAR_SUB_CAMERA_TEST_TAG =
            "com.miui.cit.camera.CitFrontRearSubCameraCheckActivity";
    private static final String TAG = CitFrontRearSubCameraCheckActivity.class.getSimpleName();

    @Override
    protected void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        String type = CitFrontRearSubCameraCheckActivity.class.getName();
        return type;
    }

    /**
     * Exact product-name match: "nitrogen" or "platina" selects type 1, and anything else, such as
     * "nitrogen2", selects type 2.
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
    public String description() {
        return CitApplication.getApp().getString(
                R.string.cit_front_rear_sub_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_front_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_front_rear_sub_camera_check_title);
    }
    /**
     * A negative stored id yields an empty string; otherwise the number is returned as text, so 1
     * becomes "1".
     */
    @Override
    public String getCameraId() {
        if (CitSetting.get().getCameraIdFrontRearSub() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdFrontRearSub());
        return mCameraId;
    }

    @Override
    public String getItemTitle() {
        return description();
    }

    @Override
    public boolean getIsShowBtn() {
        // The capture button is always shown for this camera, regardless of auxiliary camera
        // support.
        return true;
    }
}
