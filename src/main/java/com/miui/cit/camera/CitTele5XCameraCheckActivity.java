/*
 * Camera check screen for a tele camera whose id comes from the CitSetting tele-5x value. It
 * reuses the CitCameraCheckActivity flow and only supplies the titles, an API type of 2, that
 * camera id and a shown button.
 */
package com.miui.cit.camera;

import android.content.Context;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.db.CitSetting;

public class CitTele5XCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitTele5XCameraCheckActivity.class.getSimpleName();

    @Override
    protected void initResources() { 
        super.initResources();
    }

    @Override
    public String getClassName() {
        return CitTele5XCameraCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_x_tele_camera_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_x_tele_camera_check_title);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_x_tele_camera_check_title);
    }

    protected int getCameraAPIType() {
        return 2;
    }

    /**
     * A negative stored id gives an empty string. Any other value is turned into its decimal text,
     * so a stored 3 becomes "3".
     */
    @Override
    public String getCameraId() {
        if (CitSetting.get().getCameraIdTele5x() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdTele5x());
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
