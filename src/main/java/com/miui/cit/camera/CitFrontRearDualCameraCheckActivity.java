/*
 * Configures the shared camera check screen for the front-rear auxiliary camera. It supplies a
 * camera id from CitSetting, API type 2, and title and summary strings. It hides the capture
 * button when Camera4CitActivity reports auxiliary camera support.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.view.View;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

public class CitFrontRearDualCameraCheckActivity extends CitCameraCheckActivity {
    /** Preview only: the picture screen then shows no capture button. */
    private boolean mPreviewOnly = false;

    @Override
    protected void initResources() {
        super.initResources();
        // Set after super.initResources has run, so getIsShowBtn sees the final value whenever it
        // is queried afterwards.
        if (Camera4CitActivity.isSupportedAuxCamera()) {
            mPreviewOnly = true;
        }
    }

    @Override
    public String getClassName() {
        String type =CitFrontRearDualCameraCheckActivity.class.getName();
        return type;
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(
                R.string.cit_front_rear_dual_camera_check_title);
    }

    protected String getSummary(Context context) {
        return context.getString(
                R.string.cit_front_dual_camera_check_summary_no_zoom);
    }

    public static String getTitle(Context context) {
        return context.getString(
                R.string.cit_front_rear_dual_camera_check_title);
    }

    protected int getCameraAPIType() {
        return 2;
    }

    @Override
    public String getCameraId() {
        // A negative stored id means no camera is configured, and an empty id is returned. A
        // stored 3 yields "3".
        if (CitSetting.get().getCameraIdFrontRearAux() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdFrontRearAux());
        return mCameraId;
    }

    @Override
    public String getItemTitle() {
        return description();
    }

    @Override
    public boolean getIsShowBtn() {
        return !mPreviewOnly;
    }
}
