/*
 * Tests each secondary camera listed in the home-menu configuration, one after another, without
 * tester input. getRearSubCameraIds collects camera ids from seven config groups into
 * mRoleCameraIdList; onCreate starts CitTakePicActivity for the first, and each result of 1
 * advances mCurrentIdpostion and, after a 2 s delay through mTakePicHandler, opens the next. The
 * first result other than 1 ends the run as failed, and a pass on the last id ends it as passed.
 * An empty list ends at once with result code 2 under item name TEST_REARSUBCAMERA.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.Handler;


import com.miui.cit.R;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoTestRearSubCamera extends CitBaseActivity {
    private static final String TAG = AutoTestRearSubCamera.class
            .getSimpleName();

    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID =
            new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class);
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";

    /**
     * True only after the latest capture returned 1; autoTestFinish reports 1 for true and -1 for
     * false when the list is non-empty.
     */
    public boolean testResult = false;
    /**
     * Index into mRoleCameraIdList of the camera being tested; -1 until onCreate starts the first
     * capture.
     */
    public int mCurrentIdpostion = -1;
    /**
     * Raw list holding config camera ids as strings, in the order getRearSubCameraIds checks the
     * groups; duplicates are kept, so an id listed under two groups is tested twice.
     */
    public final ArrayList mRoleCameraIdList = new ArrayList();
    private Handler mTakePicHandler;
    private final int MSG_TAKE_PIC = 1001;

    @Override
    public String getClassName() {
        return AutoTestRearSubCamera.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestRearSubCamera.class.getSimpleName();
    }

    @Override
    public void autoTestFinish() {
        Intent i = new Intent().putExtra("itemName",
                "TEST_REARSUBCAMERA");
        // An empty id list reports 2 rather than pass or fail, regardless of testResult.
        if (mRoleCameraIdList.size() <= 0) {
            AutoTestRearSubCamera.this.setResult(2, i);
        } else {
            AutoTestRearSubCamera.this.setResult(testResult ? 1 : -1, i);
        }
        finish();
    }

    /**
     * Each block reads one group's map and adds its id when the key is present and not -1; a
     * missing group (null map) or a missing key adds nothing. The (int) cast unboxes the raw
     * Object, so the stored value must be an Integer. E.g. a tele group holding
     * camera_id_rear_tele = 2 adds "2".
     */
    private void getRearSubCameraIds() {
        HashMap homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_rear_macro_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_rear_macro", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_REAR_MACRO:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_rear_tele_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_rear_tele", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_REAR_TELE:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_rear_depth_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_rear_depth", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_REAR_DEPTH:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_rear_ultra_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_rear_ultra", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_REAR_ULTRA:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_rear_super_tele_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_rear_x_tele", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_REAR_X_TELE:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        // The two front-camera groups are read after the five rear groups, so their ids are tested
        // last.
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_front_aux_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_front_aux", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_FRONT_AUX:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
        homeMenuspecificConfigs = HomeMenuConfigManager.getInstance().getHomeMenuListConfig(
                "home_front_ultra_camera_test");
        if (homeMenuspecificConfigs != null) {
            int result = (int) homeMenuspecificConfigs.getOrDefault("camera_id_front_ultra", -1);
            if (result != -1) {
                l0.c_2.logInfo(TAG, "** CAMERA_ID_FRONT_ULTRA:" + result);
                mRoleCameraIdList.add(String.valueOf(result));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logInfo(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.autoTestCamera);
        setPassFailBtnVisiblity(false);
        // The handler runs on the main looper; on MSG_TAKE_PIC it opens the camera at
        // mCurrentIdpostion, which onActivityResult has already advanced and bounds-checked before
        // posting.
        mTakePicHandler = new Handler(android.os.Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_TAKE_PIC) {
                openCameraActivity(com.miui.cit.camera.CameraHelper.getCameraOpenId(this,
                        (String) mRoleCameraIdList.get(mCurrentIdpostion)));
            }
            return true;
        });
        // The list must be filled before the size check below and before any message can reach the
        // handler.
        getRearSubCameraIds();
        l0.c_2.logInfo(TAG, "*onCreate event,mRoleCameraIdList.size() *"
                + mRoleCameraIdList.size());
        if (mRoleCameraIdList.size() > 0) {
            // The first capture is started inline rather than through openCameraActivity, so it
            // carries no showCatchBtn extra.
            Intent intent = new Intent(AutoTestRearSubCamera.this,
                    CitTakePicActivity.class);
            mCurrentIdpostion = 0;
            intent.putExtra("autoTestMode", true);
            intent.putExtra("auto_test_flag", true);
            String rearSubCameraId = com.miui.cit.camera.CameraHelper
                    .getCameraOpenId(this,
                            (String) mRoleCameraIdList.get(0));
            intent.putExtra("cameraId", rearSubCameraId);
            startActivityForResult(intent, 2);
        } else {
            testResult = false;
            autoTestFinish();
        }
    }

    public final void openCameraActivity(String cameraId) {
        Intent intent = new Intent(AutoTestRearSubCamera.this,
                CitTakePicActivity.class);
        l0.c_2.logInfo(TAG, "* will jump to cameracheck activity, cameraId:"
                + cameraId);
        intent.putExtra("autoTestMode", true);
        intent.putExtra("auto_test_flag", true);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("showCatchBtn", false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        l0.c_2.logInfo(TAG, "* onActivityResult event" + ",requestCode :" + requestCode
                + ",resultCode:" + resultCode);
        if (resultCode == 1) {
            testResult = true;
            // Advance before the bound check: with three ids, passes at positions 0 and 1 schedule
            // positions 1 and 2, and the pass at 2 makes it 3, which ends the run reporting 1.
            mCurrentIdpostion++;
            if (mCurrentIdpostion < mRoleCameraIdList.size()) {
                // Posting with a delay means the next capture starts from the handler after this
                // callback returns, not inside it.
                mTakePicHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC, 2000L);
            } else {
                autoTestFinish();
            }
        } else {
            // Any other result code stops the whole run; the remaining ids are not tested.
            testResult = false;
            autoTestFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logInfo(TAG, "* onDestroy event *");
        // Drops a pending MSG_TAKE_PIC so no capture is launched for a destroyed activity; the
        // handler is created in onCreate, so this relies on onCreate having run.
        mTakePicHandler.removeCallbacksAndMessages(null);
        mTakePicHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears every pending callback and message on the base activity's mHandler each time the
        // activity resumes, including when each capture screen returns.
        mHandler.removeCallbacksAndMessages(null);
    }
}
