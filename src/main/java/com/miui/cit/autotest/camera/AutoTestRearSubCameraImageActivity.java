/*
 * Runs a camera check across a configured list of camera ids, one id at a time, and returns one
 * combined verdict to the caller. onCreate collects the ids, wires the two verdict buttons and
 * opens the capture screen for the first id. Each photo comes back through onActivityResult and is
 * shown scaled to fit the container. A pass or fail click records the verdict for the current id
 * and either opens the next camera or finishes. mCurrentCameraIndex indexes both the id list and
 * the verdict list, so the two lists must stay the same length and in the same order.
 */
package com.miui.cit.autotest.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.camera.CameraHelper;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoTestRearSubCameraImageActivity extends CitBaseActivity {

    private Bitmap mBitmap;
    private ViewGroup mCapturedImageLayout;
    private Button btnPass;
    private Button btnFail;
    /**
     * Parallel lists: entry i of mRoleCameraIdList is the camera under test and entry i of
     * mTestResultList is its verdict, where 3 means no verdict yet, 1 is pass and -1 is fail.
     */
    private final ArrayList mRoleCameraIdList = new ArrayList();
    private final ArrayList mTestResultList = new ArrayList();
    /**
     * Position of the camera now being tested; it only moves forward, one step per button click.
     */
    private int mCurrentCameraIndex = 0;
    private String mCurrentCameraId;
    private String mSavedPicPath;
    private static final int REQUEST_CODE_TAKE_PIC = 100;
    /**
     * Result code handed to setResult; starts at 3 and keeps that value unless checkTestResult or
     * an error path replaces it.
     */
    private int result = 3;

    private static final String TAG = "AutoTestRearSubCameraImageActivity";

    public AutoTestRearSubCameraImageActivity() {
        mSavedPicPath = null;
    }

    @Override
    public String getClassName() {
        return "TEST_REARSUBCAMERA";
    }

    /**
     * Reads seven config sections in a fixed order and appends each id that is present, with a
     * verdict slot of 3 for it. That order is the order the cameras are tested in. A section that
     * is missing, or whose key is absent or -1, adds nothing.
     */
    private void getRearSubCameraIds() {
        int value;
        HashMap item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_macro_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_rear_macro", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_REAR_MACRO:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_tele_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_rear_tele", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_REAR_TELE:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_depth_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_rear_depth", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_REAR_DEPTH:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_ultra_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_rear_ultra", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_REAR_ULTRA:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }
        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_rear_super_tele_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_rear_x_tele", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_REAR_X_TELE:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

        // The list also takes the two front-camera sections, so front ids are tested in the same
        // run after the rear ones.
        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_aux_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_front_aux", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_FRONT_AUX:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

        item = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_ultra_camera_test");
        if (item != null) {
            if ((value = (int) item.getOrDefault("camera_id_front_ultra", -1)) != -1) {
                Log.i(TAG, "** CAMERA_ID_FRONT_ULTRA:" + value);
                mRoleCameraIdList.add(String.valueOf(value));
                mTestResultList.add(3);
            }
        }

    }

    private void initView() {
        mCapturedImageLayout = findViewById(R.id.ll_captured_image);
        btnPass = findViewById(R.id.btn_pass);
        btnFail = findViewById(R.id.btn_fail);
        btnPass.setOnClickListener(view -> onPassClicked(view));
        btnFail.setOnClickListener(view -> onFailClicked(view));
    }

    private void onPassClicked(View view) {
        // A click that advances the index past the end finishes the activity; further clicks
        // before it closes are ignored.
        if (mCurrentCameraIndex >= mTestResultList.size()) {
            return;
        }
        // Records the pass before advancing, so the verdict lands on the camera whose photo is on
        // screen.
        mTestResultList.set(mCurrentCameraIndex, 1);
        mCurrentCameraIndex++;
        // Before the next capture, the old image view is removed and its bitmap recycled, so only
        // one photo is held at a time.
        if (mCurrentCameraIndex < mRoleCameraIdList.size()) {
            mCapturedImageLayout.removeAllViews();
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            takePicture();
        } else {
            autoTestFinish();
        }
    }

    /**
     * Same flow as onPassClicked, but it stores -1 for the current camera.
     */
    private void onFailClicked(View view) {
        if (mCurrentCameraIndex >= mTestResultList.size()) {
            return;
        }
        mTestResultList.set(mCurrentCameraIndex, -1);
        mCurrentCameraIndex++;
        if (mCurrentCameraIndex < mRoleCameraIdList.size()) {
            mCapturedImageLayout.removeAllViews();
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            takePicture();
        } else {
            autoTestFinish();
        }
    }

    /**
     * Folds the verdicts into result. Any -1 makes the result -1 at once, even if later entries
     * are unset. Only when every entry is 1 does the result become 1. Otherwise, for example [1,
     * 3], result keeps its earlier value, which is 3 by default.
     */
    private void checkTestResult() {
        boolean isAllPass = true;
        for (Object i : mTestResultList) {
            if ((Integer) i == -1) {
                this.result = -1;
                return;
            }
            if ((Integer) i != 1) {
                isAllPass = false;
            }
        }
        if (isAllPass) {
            this.result = 1;
            return;
        }
    }

    @Override
    public void autoTestFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("itemName", "TEST_REARSUBCAMERA");
        checkTestResult();
        setResult(result, returnIntent);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        Log.i(TAG, "** autoTestTimeOut **");
        Intent mIntent = new Intent();
        mIntent.putExtra("itemName", "TEST_REARSUBCAMERA");
        setResult(3, mIntent);
        finish();
    }

    @Override
    public String getDescription() {
        return "AutoTestRearSubCameraImageActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        int orientation;
        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "** take pic failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.take_pic_failed));
            Intent returnIntent = new Intent();
            returnIntent.putExtra("itemName", "TEST_REARSUBCAMERA");
            this.result = 3;
            setResult(3, returnIntent);
            finish();

        } else if (resultCode == 1) {
            // Before layout the container width and height are 0, which would break the
            // aspect-ratio math below. The call is re-posted to the view's queue so it runs again
            // after layout has set the size.
            if (!mCapturedImageLayout.isLaidOut()) {
                mCapturedImageLayout.post(() -> onActivityResult(requestCode, resultCode, data));
                return;
            }
            this.mSavedPicPath = data.getStringExtra("savedPicPath");
            Log.i(TAG, "** onActivityResult,get mSavedPicPath:" + this.mSavedPicPath);
            Uri uri = CameraHelper.getImageStreamFromExternal(this.mSavedPicPath);
            if (uri != null) {
                int containerWidth = mCapturedImageLayout.getWidth();
                int containerHeight = mCapturedImageLayout.getHeight();
                float containerAspectRatio = (float) containerWidth / (float) containerHeight;
                ImageView imageView = new ImageView(this);
                mBitmap = CitUtils.generateBitmap(this, uri, mCapturedImageLayout);
                // The rotation read from the saved file is applied before the aspect ratio is
                // measured, so a rotated photo is fitted with its width and height swapped.
                orientation = CameraHelper.getDigree(this.mSavedPicPath);
                Log.i(TAG, "** orientation:" + orientation);
                if (orientation != 0) {
                    this.mBitmap = CameraHelper.fixDegree(this.mBitmap, orientation);
                }
                if (mBitmap != null) {
                    float bitmapAspectRatio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
                    int newWidth, newHeight;
                    // Fits the photo inside the container while keeping its shape. Example: a
                    // 1000x500 container (ratio 2) and a 3000x4000 bitmap (ratio 0.75) give
                    // 375x500, limited by height. A 1080x1920 container (0.5625) and a 4000x3000
                    // bitmap (1.333) give 1080x810, limited by width.
                    if (containerAspectRatio > bitmapAspectRatio) {
                        newWidth = Math.round(containerHeight * bitmapAspectRatio);
                        newHeight = containerHeight;
                    } else {
                        newWidth = containerWidth;
                        newHeight = Math.round(containerWidth / bitmapAspectRatio);
                    }
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(newWidth, newHeight);
                    imageView.setLayoutParams(params);
                    mCapturedImageLayout.addView(imageView);
                    imageView.setImageBitmap(mBitmap);
                }
            }
        } else if (resultCode == 2) {
            Log.e(TAG, "** open camera failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.msg_open_camera_failed));
            Intent returnIntent = new Intent();
            returnIntent.putExtra("itemName", "TEST_REARSUBCAMERA");
            this.result = -1;
            setResult(-1, returnIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "*onCreate event*");
        setContentView(R.layout.activity_rear_sub_camera_image);
        getRearSubCameraIds();
        initView();
        takePicture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "* onDestroy event *");
        if (this.mBitmap != null) {
            Log.i(TAG, "* will Bitmap.recycle *");
            this.mBitmap.recycle();
            this.mBitmap = null;
            this.mCapturedImageLayout = null;
        }
        if (this.mSavedPicPath != null) {
            boolean deleteRet = CitUtils.deleteFile(this.mSavedPicPath);
            if (deleteRet) {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.msg_delete_file_succeed));
            } else {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.msg_delete_file_failed));
            }
            this.mSavedPicPath = null;
        } else {
            Log.i(TAG, "* mSavedPicPath==null *");
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "* onPause event *");
        super.onPause();
        // Drops the pending 1004 message while paused; onResume posts it again with a full
        // 60-second delay, so time spent in the capture screen does not count.
        if (mHandler != null) {
            Log.v(TAG, "remove time out msg");
            mHandler.removeMessages(1004);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.sendEmptyMessageDelayed(1004, 60000L);
    }

    private void takePicture() {
        // When no camera is configured, the activity ends at once from onCreate with result 2.
        if (mRoleCameraIdList.isEmpty()) {
            Log.v(TAG, "camera id list is empty");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.msg_open_camera_failed));
            Intent returnIntent = new Intent();
            returnIntent.putExtra("itemName", "TEST_REARSUBCAMERA");
            this.result = 2;
            setResult(2, returnIntent);
            finish();
            return;
        }
        // The configured id is resolved through CameraHelper before the launch, and
        // mCurrentCameraId holds the resolved value that the capture screen receives.
        mCurrentCameraId = CameraHelper.getCameraOpenId(this, (String) mRoleCameraIdList.get(mCurrentCameraIndex));
        Log.v(TAG, "camera id " + mCurrentCameraId + "take picture");
        Intent startIntent = new Intent(this, CitTakePicActivity.class);
        startIntent.putExtra("cameraId", mCurrentCameraId);
        startIntent.putExtra("outTime", 60000L);
        startIntent.putExtra("showCatchBtn", true);
        startActivityForResult(startIntent, REQUEST_CODE_TAKE_PIC);
    }
}
