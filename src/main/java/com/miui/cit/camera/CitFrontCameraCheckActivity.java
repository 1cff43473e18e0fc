/*
 * Front-camera variant of CitCameraCheckActivity. It supplies the camera id from CitSetting, the
 * title and summary from string resources, and an API type chosen by product name. It adds no
 * capture logic of its own.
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

public class CitFrontCameraCheckActivity extends CitCameraCheckActivity {
    private static final String TAG = CitFrontCameraCheckActivity.class.getSimpleName();

    /**
     * Holds the same text as the fully qualified class name that getClassName returns.
     */
    public static final String CIT_FRONT_CAMERA_TEST_TAG = "com.miui.cit.camera.CitFrontCameraCheckActivity";

    @Override
    protected void initResources() {
        super.initResources();
    }

    @Override
    public String getClassName() {
        return CitFrontCameraCheckActivity.class.getName();
    }

    /**
     * Returns 1 only when the product name exactly equals "nitrogen" or "platina", and 2
     * otherwise. The match is case-sensitive and is not a substring test.
     */
    protected int getCameraAPIType() {
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName();
        Logger.t(TAG).i("CitFrontCameraCheckActivity", "product:" + product);
        if (!product.equals("nitrogen") && !product.equals("platina")) {
            return 2;
        }
        return 1;
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.cit_front_camera_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_front_camera_check_summary);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_front_camera_check_title);
    }

    @Override
    public String getCameraId() {
        // A negative stored id, such as -1, is reported as an empty string rather than as a
        // number.
        if (CitSetting.get().getCameraIdFront() < 0) {
            return "";
        }
        String mCameraId = String.valueOf(CitSetting.get().getCameraIdFront());
        return mCameraId;
    }

    public boolean isFastTestMode() {
        // Reflects the launcher's static fast-test flag as it stands at the moment of the call.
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
        // Returns true in every case for this test.
        return true;
    }
}
