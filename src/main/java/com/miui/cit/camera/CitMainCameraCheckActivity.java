/*
 * Configures the shared camera check screen for the rear main camera. It supplies the stored main
 * camera id, titles, a summary, and an always-visible capture button. It also exposes the
 * launcher's fast-test flag and picks the API type from the product name.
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

public class CitMainCameraCheckActivity extends CitCameraCheckActivity {
    public static final String CIT_MAIN_CAMERA_TEST_TAG =
            "com.miui.cit.camera.CitMainCameraCheckActivity";

    private static final String TAG = CitMainCameraCheckActivity.class.getSimpleName();

    @Override
    public String getClassName() {
        String type = CitMainCameraCheckActivity.class.getName();
        return type;
    }

    /**
     * Exact product-name match: "nitrogen" or "platina" gives 1, and every other name gives 2.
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
                R.string.cit_main_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(R.string.cit_main_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_main_camera_check_title);
    }

    @Override
    public String getCameraId() {
        // A negative stored main id yields an empty string; otherwise it is the id as text, so 0
        // becomes "0".
        if (CitSetting.get().getCameraIdRearMain() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdRearMain());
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
