/*
 * Front auxiliary camera check. onCreate reads the role id and a fold-screen flag from the
 * home_front_aux_camera_test config before calling the base onCreate, which starts the test. The
 * titles sent to the picture activity depend on that flag. With fold support, a screen-change
 * listener is enabled in onCreate and disabled in onDestroy. The test start is delayed by 500 ms,
 * and extended scene mode is requested.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.interactive.CitMultiScreenChangedListener;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.LogUtils;

import java.util.HashMap;

public class CitFrontAuxCameraCheckActivity extends CitCameraCheckActivity {

    final String TAG = CitFrontAuxCameraCheckActivity.class.getSimpleName();
    private String cameraId;
    boolean isSupportFold = false;
    CitMultiScreenChangedListener mCitMultiScreenChangedListener;

    @Override
    public String getCameraId() {
        LogUtils.logWithTag(new StringBuilder("** get front aux camera id: "), cameraId, TAG);
        if (cameraId.isEmpty()) {
            CitLog.d(TAG, "!! get camera id is empty or null ");
            finish();
        }
        return cameraId;
    }

    @Override
    public String getClassName() {
        return CitFrontAuxCameraCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        if (isSupportFold) return CitApplication.getApp().getString(R.string.main_menu_front_aux_fold_camera);
        else return CitApplication.getApp().getString(R.string.main_menu_front_aux_camera);
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getItemTitle() {
        if (isSupportFold) return CitApplication.getApp().getString(R.string.main_menu_front_aux_fold_camera);
        else return CitApplication.getApp().getString(R.string.main_menu_front_aux_camera);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.summary_back_camera);
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public boolean isNeedSetExtndedSceneMode() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HashMap<String, Object> config = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_aux_camera_test");
        // String.valueOf turns a missing key into the text "null" rather than an empty string, so
        // getCameraId does not finish. getCameraOpenId then finds no camera for it and returns an
        // empty id, which finishes the activity.
        cameraId = String.valueOf(config.get("camera_id_front_aux"));
        if (config.containsKey("support_fold_screen")) {
            isSupportFold = (boolean) config.get("support_fold_screen");
        }
        Log.d(TAG, "onCreate: fold:" + isSupportFold);
        if (isSupportFold) {
            mCitMultiScreenChangedListener = new CitMultiScreenChangedListener(null);
            mCitMultiScreenChangedListener.enable();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the enable in onCreate; the listener exists only when fold support was read.
        if (isSupportFold) {
            mCitMultiScreenChangedListener.disable();
        }
    }

    @Override
    public void startTest() {
        // The base startTest runs 500 ms later through mHandler, after onCreate has returned.
        mHandler.postDelayed(() -> super.startTest(), 500);
    }
}
