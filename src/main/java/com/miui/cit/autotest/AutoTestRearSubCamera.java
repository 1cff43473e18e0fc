/*
 * Tests each configured rear sub camera in turn. getRearSubCameraIds collects role ids from five
 * home menu config entries: macro, tele, depth, ultra and super tele, in that order. onCreate
 * launches CitTakePicActivity for the first camera, and each result of 1 advances
 * mCurrentIdpostion and schedules the next launch on mTakePicHandler two seconds later. The first
 * other result stops the run. autoTestFinish reports 2 when no camera is configured, 1 when all
 * passed and -1 otherwise.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miui.cit.R;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoTestRearSubCamera extends CitBaseActivity {
    private static final String TAG = AutoTestRearSubCamera.class.getSimpleName();

    private Handler mTakePicHandler;

    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    /**
     * Vendor characteristic holding a camera's role id; cameras that do not report it are skipped
     * in getCameraOpenId.
     */
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID = new CameraCharacteristics.Key<Integer>(KEY_CAMERA_ID, Integer.class);

    public boolean testResult = false;
    /**
     * Index into mRoleCameraIdList of the camera under test; it is -1 until onCreate starts the
     * first one.
     */
    private int mCurrentIdpostion = -1;
    private final int MSG_TAKE_PIC = 1001;
    /**
     * Role ids as strings, in config order; duplicates are kept and tested again.
     */
    private ArrayList<String> mRoleCameraIdList = new ArrayList<>();
    /**
     * Maps role id to real camera id and is updated on every getCameraOpenId call; a later camera
     * with the same role overwrites an earlier one.
     */
    private HashMap<Integer, Integer> mCameraHashMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.i(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.cit_camera_rearsub);
        setPassFailBtnVisiblity(false);

        // Created on the main thread in onCreate, so the no-argument constructor binds it to that
        // thread's Looper.
        mTakePicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TAKE_PIC:
                        // Reads mCurrentIdpostion when the message is handled, after
                        // onActivityResult has already advanced it.
                        openCameraActivity(getCameraOpenId(mRoleCameraIdList.get(mCurrentIdpostion)));
                        break;
                    default:
                        break;
                }
            }
        };

        getRearSubCameraIds();
        CitLog.i(TAG, "*onCreate event,mRoleCameraIdList.size() *" + mRoleCameraIdList.size());
        if (mRoleCameraIdList.size() > 0) {
            // This first launch sets no showCatchBtn extra, unlike later launches through
            // openCameraActivity, which set it to false.
            Intent intent = new Intent(AutoTestRearSubCamera.this, CitTakePicActivity.class);
            mCurrentIdpostion = 0;
            intent.putExtra("autoTestMode", true);
            intent.putExtra("cameraId", getCameraOpenId(mRoleCameraIdList.get(mCurrentIdpostion)));//主副脚相机需要重新获取相机ID，不能直接用当前下标对应的ID
            startActivityForResult(intent, 2);
        } else {
            // With no configured camera, autoTestFinish reports 2 whatever testResult holds.
            testResult = false;
            autoTestFinish();
        }
    }

    @Override
    public String getClassName() {
        return AutoTestRearSubCamera.class.getName();
    }

    @Override
    public String getDescription() {
        return AutoTestRearSubCamera.class.getSimpleName();
    }


    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_REARSUBCAMERA");
        if (mRoleCameraIdList.size() <= 0) {
            setResult(2, intent);
        } else {
            setResult(testResult ? 1 : -1, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CitLog.i(TAG, "* onDestroy event *");
        // Drops any pending MSG_TAKE_PIC so that no camera launch happens after destroy.
        mTakePicHandler.removeCallbacksAndMessages(null);
        mTakePicHandler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears pending work on the base class's mHandler each time the activity resumes,
        // including on return from CitTakePicActivity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CitLog.i(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        // testResult can end true only when every camera returned 1, since the first other code
        // finishes at once. For example, with two role ids the first 1 moves the index to 1 and
        // schedules a launch, and the second 1 moves it to 2 and finishes with 1.
        if (resultCode == 1) {
            testResult = true;
            mCurrentIdpostion += 1;
            //如果像个列表的没遍历完，拍照间隔2秒
            if (mCurrentIdpostion < mRoleCameraIdList.size()) {
                mTakePicHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC, 2000);
            } else {
                autoTestFinish();
            }
        } else {
            testResult = false;
            autoTestFinish();
        }
    }

    private void getRearSubCameraIds() {
        // Each lookup is optional: a missing config entry or a camera id of -1 leaves that role
        // out.
        HashMap<String, Object> hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_macro_camera_test");
        int cameraId;
        if (hashMap != null) {
            cameraId = (int) hashMap.getOrDefault("camera_id_rear_macro", -1);
            if (cameraId != -1) {
                CitLog.d(TAG, "** CAMERA_ID_REAR_MACRO:" + cameraId);
                mRoleCameraIdList.add(String.valueOf(cameraId));
            }
        }

        hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_tele_camera_test");
        if (hashMap != null) {
            cameraId = (int) hashMap.getOrDefault("camera_id_rear_tele", -1);
            if (cameraId != -1) {
                CitLog.d(TAG, "** CAMERA_ID_REAR_TELE:" + cameraId);
                mRoleCameraIdList.add(String.valueOf(cameraId));
            }
        }

        hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_depth_camera_test");
        if (hashMap != null) {
            cameraId = (int) hashMap.getOrDefault("camera_id_rear_depth", -1);
            if (cameraId != -1) {
                CitLog.d(TAG, "** CAMERA_ID_REAR_DEPTH:" + cameraId);
                mRoleCameraIdList.add(String.valueOf(cameraId));
            }
        }

        hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_ultra_camera_test");
        if (hashMap != null) {
            cameraId = (int) hashMap.getOrDefault("camera_id_rear_ultra", -1);
            if (cameraId != -1) {
                CitLog.d(TAG, "** CAMERA_ID_REAR_ULTRA:" + cameraId);
                mRoleCameraIdList.add(String.valueOf(cameraId));
            }
        }

        hashMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_super_tele_camera_test");
        if (hashMap != null) {
            cameraId = (int) hashMap.getOrDefault("camera_id_rear_x_tele", -1);
            if (cameraId != -1) {
                CitLog.d(TAG, "** CAMERA_ID_REAR_X_TELE:" + cameraId);
                mRoleCameraIdList.add(String.valueOf(cameraId));
            }
        }
    }

    /**
     * Returns the camera id to open for a role id, or an empty string with an error log when no
     * camera reports that role. For example, if camera "3" reports role 5, role "5" gives "3". On
     * any exception, such as a camera access failure or a non-numeric camera id in
     * Integer.valueOf, the role id itself is returned.
     */
    private String getCameraOpenId(String roleCameraId) {
        String realOpenedId = "";
        int cameraId = -1;
        CameraManager manager = (CameraManager) getSystemService(AutoTestRearSubCamera.this.CAMERA_SERVICE);
        try {
            String[] cameraList = manager.getCameraIdList();
            for (String currentId : cameraList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(currentId);
                Integer roleId = characteristics.get(CAMERA_ROLE_ID);
                if (roleId != null) {
                    CitLog.d(TAG, "roleId = " + roleId + ", cameraId = " + currentId);
                    mCameraHashMap.put(roleId, Integer.valueOf(currentId));
                }
            }
            if (mCameraHashMap.containsKey(Integer.valueOf(roleCameraId))) {
                cameraId = mCameraHashMap.get(Integer.valueOf(roleCameraId));
            }
            if (-1 != cameraId) {
                realOpenedId = String.valueOf(cameraId);
            } else {
                CitLog.e(TAG, " *******get the wrong roleCameraId****** ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            realOpenedId = roleCameraId;
        }
        CitLog.d(TAG, " *******get the realOpenedId: " + realOpenedId);
        return realOpenedId;
    }

    private void openCameraActivity(String cameraId) {
        Intent intent = new Intent(AutoTestRearSubCamera.this, CitTakePicActivity.class);
        CitLog.i(TAG, "* will jump to cameracheck activity, cameraId:" + cameraId);
        intent.putExtra("autoTestMode", true);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("showCatchBtn", false);
        startActivityForResult(intent, 2);
    }
}
