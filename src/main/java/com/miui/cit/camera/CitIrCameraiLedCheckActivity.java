package com.miui.cit.camera;

import android.content.Context;
import android.view.View;

import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

/**
 * IR LED check on the same IR camera id and camera type 5 as the IR check. It uses API type 3.
 */
public class CitIrCameraiLedCheckActivity extends CitCameraCheckActivity {
    @Override
    protected void initResources() {
        super.initResources();
        setCameraType(5);
        // Unlike the IR check, the preview-only mode depends only on aux support, not on
        // getPreviewOrCapture.
        if (Camera4CitActivity.isSupportedAuxCamera()) {
            mCaptureBtn.setText(R.string.camera_preview);
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public String getClassName() {
        return CitIrCameraiLedCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return getResources().getString(R.string.ir_camera_led_test_description);
    }

    @Override
    protected int getCameraAPIType() {
        return 3;
    }

    protected String getSummary(Context context) {
        return context.getResources().getString(R.string.ir_camera_led_test_summary);
    }

    public static String getTitle(Context context) {
        return context.getResources().getString(R.string.ir_camera_led_test_title);
    }

    @Override
    protected boolean getCameraId() {
        if (CitSetting.get().getCameraIdIr() < 0) {
            return false;
        }
        mCameraId = String.valueOf(CitSetting.get().getCameraIdIr());
        return true;
    }
}
