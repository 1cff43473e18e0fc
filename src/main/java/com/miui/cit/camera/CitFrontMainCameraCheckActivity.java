/*
 * Runs the front main camera check on top of the shared camera check activity. onCreate reads the
 * camera id and an optional fold-screen flag from the "home_front_main_test" home menu config, and
 * getCameraId hands that id back on request. When the config turns fold support on, a multi-screen
 * listener is enabled before the base onCreate and disabled after the base onDestroy, both under
 * the same flag.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

import java.util.HashMap;

public class CitFrontMainCameraCheckActivity extends CitCameraCheckActivity {
    static final String TAG = CitFrontMainCameraCheckActivity.class.getSimpleName();
    private String cameraId;
    boolean isSupportFold = false;
    com.miui.cit.interactive.CitMultiScreenChangedListener mCitMultiScreenChangedListener;

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689853);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689853);
    }

    @Override
    public String getClassName() {
        return CitFrontMainCameraCheckActivity.class.getName();
    }

    @Override
    public void startTest() {
        // The test starts 500 ms later through the shared handler, in the base class's startTest.
        mHandler.postDelayed(() -> super.startTest(), 500);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String str = TAG;
        R.b_2.o(new StringBuilder("** get camera id: "), this.cameraId, str);
        // Relies on onCreate having already filled cameraId. An empty id finishes the activity,
        // but the empty string is still returned to the caller.
        if (this.cameraId.isEmpty()) {
            l0.c_2.logDebug(str, "!! get camera id is empty or null ");
            finish();
        }
        return this.cameraId;
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so cameraId and the fold listener are in place before the
        // base setup starts.
        HashMap homeMenuListConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_main_test");
        this.cameraId = String.valueOf(homeMenuListConfig.get("camera_id_front_main"));
        // The key is optional and fold support stays off without it. When present, its value must
        // be a Boolean or the cast throws.
        if (homeMenuListConfig.containsKey("support_fold_screen")) {
            this.isSupportFold = ((Boolean) homeMenuListConfig.get("support_fold_screen")).booleanValue();
        }
        Log.d(TAG, "onCreate: fold:" + this.isSupportFold);
        if (this.isSupportFold) {
            this.mCitMultiScreenChangedListener = new com.miui.cit.interactive.CitMultiScreenChangedListener();
            this.mCitMultiScreenChangedListener.enable();
        }
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same flag as onCreate because the listener object only exists when fold support
        // was on.
        if (this.isSupportFold) {
            this.mCitMultiScreenChangedListener.disable();
        }
    }
}
