/*
 * Configures the shared camera check screen for the IR camera with API type 2 and the IR camera
 * id. Both the summary text and button visibility follow CitSetting's preview-or-capture setting.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.view.View;

import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

public class CitIrCameraCheckActivity extends CitCameraCheckActivity {
    /** Preview only: the picture screen then shows no capture button. */
    private boolean mPreviewOnly = false;

    @Override
    protected void initResources() {
        super.initResources();
        // Preview-only requires both auxiliary camera support and the preview setting value 1.
        // With support but any other setting value, the button stays shown.
        if (Camera4CitActivity.isSupportedAuxCamera() && CitSetting.get().getPreviewOrCapture() == 1) {
            mPreviewOnly = true;
        }
    }

    @Override
    public String getClassName() {
        return CitIrCameraCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return getResources().getString(R.string.ir_camera_test_description);
    }

    protected int getCameraAPIType() {
        return 2;
    }

    /**
     * Setting value 1 selects the preview summary; any other value selects the capture summary.
     */
    protected String getSummary(Context context) {
        if (CitSetting.get().getPreviewOrCapture() == 1) {
            return context.getResources().getString(R.string.ir_camera_test_summary_preview);
        } else {
            return context.getResources().getString(R.string.ir_camera_test_summary_capture);
        }
    }

    public static String getTitle(Context context) {
        return context.getResources().getString(R.string.ir_camera_test_title);
    }

    @Override
    public String getCameraId() {
        // A negative stored IR id yields an empty string; otherwise it is the id as text.
        if (CitSetting.get().getCameraIdIr() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdIr());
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
