/*
 * Runs a rear-camera capture check that a person judges by eye. onCreate lays out the view, wires
 * the pass and fail buttons, then asks CameraHelper for the open id of camera "0" and starts
 * CitTakePicActivity for a picture; an empty id fails at once. onActivityResult either ends the
 * test on the two error codes or loads the saved picture, fits it into the image layout and waits
 * for a button press or the timeout. Each ending in this class reports through setResult under
 * item name TEST_REARCAMERA, and onDestroy frees the bitmap and deletes the saved file.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestRearCameraImageActivity extends CitBaseActivity {
    private static final String TAG = AutoTestRearCameraImageActivity.class.getSimpleName();
    private static final int REQUEST_CODE_TAKE_PIC = 100;

    private ViewGroup mCapturedImageLayout;
    private Button btnPass;
    private Button btnFail;
    /**
     * Result code handed to setResult by autoTestFinish: 1 from the pass button, -1 from the fail
     * button or a camera error, and 3 until something changes it.
     */
    private int result = 3;
    private Bitmap mBitmap;
    /**
     * Path of the picture returned by the capture screen; non-null only after a result of 1, and
     * onDestroy deletes that file and clears the field.
     */
    private String mSavedPicPath = null;
    private String mCameraId;

    @Override
    public String getClassName() {
        // Item name reported in the result Intent; AutoTestRearMainCamera puts the same literal in
        // its result, so both report under one item name.
        return "TEST_REARCAMERA";
    }

    @Override
    public String getDescription() {
        return AutoTestRearCameraImageActivity.class.getSimpleName();
    }

    @Override
    public void autoTestFinish() {
        // The code comes from the result field, so whichever branch last set it decides what is
        // reported.
        Intent i = new Intent().putExtra("itemName",
                AutoTestRearCameraImageActivity.this.getClassName());
        AutoTestRearCameraImageActivity.this.setResult(result, i);
        finish();
    }

    @Override
    public void autoTestTimeOut() {
        l0.c_2.logInfo(TAG, "** autoTestTimeOut **");
        Intent i = new Intent();
        i.putExtra("itemName",
                AutoTestRearCameraImageActivity.this.getClassName());
        // The timeout always reports 3 and ignores any value already stored in result.
        AutoTestRearCameraImageActivity.this.setResult(3, i);
        finish();
    }

    private void initView() {
        mCapturedImageLayout = findViewById(R.id.image_passLayout);
        btnPass = findViewById(R.id.btn_pass);
        btnFail = findViewById(R.id.btn_fail);

        // After a successful capture the test stays open until one of these buttons, or the
        // timeout, ends it; each listener sets result before finishing.
        btnPass.setOnClickListener(v -> {
            result = 1;
            autoTestFinish();
        });
        btnFail.setOnClickListener(v -> {
            result = -1;
            autoTestFinish();
        });
    }

    private void takePicture() {
        // Resolves camera "0" through CameraHelper; a null or empty id fails the test with -1
        // before any activity is started.
        mCameraId = com.miui.cit.camera.CameraHelper
                .getCameraOpenId(this, "0");
        if (TextUtils.isEmpty(mCameraId)) {
            l0.c_2.logDebug(TAG, "camera id is empty");
            result = -1;
            autoTestFinish();
            return;
        }
        l0.c_2.logDebug(TAG, "camera id " + mCameraId + "take picture");
        Intent intent = new Intent(this, CitTakePicActivity.class);
        intent.putExtra("cameraId", mCameraId);
        intent.putExtra("outTime", 30 * 1000L);
        intent.putExtra("showCatchBtn", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PIC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logInfo(TAG, "*onCreate event*");
        setContentView(R.layout.activity_auto_text_rear_camera);
        initView();
        // initView runs first so mCapturedImageLayout is set before onActivityResult reads its
        // size.
        takePicture();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri savedPicUri = null;
        l0.c_2.logInfo(TAG, "* onActivityResult event" + ",requestCode :" + requestCode
                + ",resultCode:" + resultCode);
        // The capture result code picks the branch: -1 shows an open-failed toast and finishes
        // with 3, 1 shows the picture, 2 shows a connect toast and finishes with -1; any other
        // code does nothing and leaves the test waiting.
        if (resultCode == -1) {
            l0.c_2.logError(TAG, "** take pic failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp()
                    .getString(R.string.open_camera_failed));
            result = 3;
            autoTestFinish();
        } else if (resultCode == 1) {
            // data is read without a null check, so a result of 1 must come with an Intent
            // carrying savedPicPath.
            mSavedPicPath = data
                    .getStringExtra("savedPicPath");
            l0.c_2.logInfo(TAG, "** onActivityResult,get mSavedPicPath:" + mSavedPicPath);
            savedPicUri = com.miui.cit.camera.CameraHelper.getImageStreamFromExternal(mSavedPicPath);
            // A null Uri skips display entirely; the test then stays open for the buttons with no
            // picture shown.
            if (savedPicUri != null) {
                int layoutWidth = mCapturedImageLayout.getWidth();
                int layoutHeight = mCapturedImageLayout.getHeight();
                float layoutAspectRatio = ((float) layoutWidth) / layoutHeight;
                int width;
                int height;
                ImageView imageView = new ImageView(this);
                mBitmap = CitUtils.generateBitmap(this, savedPicUri,
                        mCapturedImageLayout);
                int orientation = com.miui.cit.camera.CameraHelper
                        .getDigree(this.mSavedPicPath);
                l0.c_2.logInfo(TAG, "** orientation:" + orientation);
                // The bitmap returned by fixDegree replaces mBitmap before its aspect ratio is
                // measured, so the fit below uses the corrected dimensions.
                if (orientation != 0) {
                    mBitmap = com.miui.cit.camera.CameraHelper.fixDegree(mBitmap,
                            orientation);
                }
                if (mBitmap != null) {
                    float photoAspectRatio = (float) mBitmap.getWidth()
                            / (float) mBitmap.getHeight();
                    // Fits the picture inside the layout while keeping its ratio: a layout wider
                    // in ratio than the photo keeps full height, otherwise full width. E.g. layout
                    // 2000x1000 (2.0) with a 4000x3000 photo (1.333) gives 1333x1000; layout
                    // 1080x1920 (0.5625) with the same photo gives 1080x810.
                    if (layoutAspectRatio > photoAspectRatio) {
                        width = Math.round(layoutHeight * photoAspectRatio);
                        height = layoutHeight;
                    } else {
                        width = layoutWidth;
                        height = Math.round(layoutWidth / photoAspectRatio);
                    }
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            width, height);
                    imageView.setLayoutParams(layoutParams);
                    // The ImageView is added only when a bitmap exists, so a failed decode leaves
                    // the layout empty.
                    mCapturedImageLayout.addView(imageView);
                    imageView.setImageBitmap(mBitmap);
                }
            }
        } else if (resultCode == 2) {
            l0.c_2.logError(TAG, "** open camera failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp()
                    .getString(R.string.cannot_connect_camera));
            result = -1;
            autoTestFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logInfo(TAG, "* onDestroy event *");

        // Recycling frees the bitmap's pixels; the fields are cleared so no later code touches the
        // recycled bitmap or the layout.
        if (mBitmap != null) {
            l0.c_2.logInfo(TAG, "* will Bitmap.recycle *");
            mBitmap.recycle();
            mBitmap = null;
            mCapturedImageLayout = null;
        }

        // The captured file is removed whenever a path was stored, whichever button was pressed,
        // and a toast reports whether deleteFile succeeded.
        if (mSavedPicPath != null) {
            if (CitUtils.deleteFile(mSavedPicPath)) {
                CitUtils.showToast(CitApplication.getApp(), CitApplication
                        .getApp().getString(R.string.deleted_image_file));
            } else {
                CitUtils.showToast(CitApplication.getApp(), CitApplication
                        .getApp().getString(R.string.delete_image_file_failed));
            }
            mSavedPicPath = null;
        } else {
            l0.c_2.logInfo(TAG, "* mSavedPicPath==null *");
        }
    }

    @Override
    public void onPause() {
        l0.c_2.logDebug(TAG, "* onPause event *");
        super.onPause();
        // mHandler belongs to the base activity and is checked for null; only messages with what
        // 1004 are removed, others stay queued.
        if (mHandler != null) {
            l0.c_2.logDebug(TAG, "remove time out msg");
            mHandler.removeMessages(1004);
        }
    }
}
