/*
 * Configures the shared camera check screen for the IR camera's LED test. It uses the same stored
 * IR camera id as the plain IR check, but API type 3. The capture button is hidden whenever
 * auxiliary camera support is reported.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.view.View;

import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

public class CitIrCameraiLedCheckActivity extends CitCameraCheckActivity {
    /** Preview only: the picture screen then shows no capture button. */
    private boolean mPreviewOnly = false;

    @Override
    protected void initResources() {
        super.initResources();
        // Unlike the plain IR check, no preview-or-capture setting is consulted here.
        if (Camera4CitActivity.isSupportedAuxCamera()) {
            mPreviewOnly = true;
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

    /**
     * Type 3 is distinct from the 1 or 2 returned by the other camera checks.
     */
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
    public String getCameraId() {
        // Reads the same IR id as CitIrCameraCheckActivity, so both tests target one camera.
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
