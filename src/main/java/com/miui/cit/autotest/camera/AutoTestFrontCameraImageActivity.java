/*
 * Front camera image test in which a person judges the picture. onCreate builds the view and at
 * once asks CitTakePicActivity to capture with the camera resolved for role 1. The returned photo
 * is decoded, turned upright and shown scaled to fit the layout, and the pass or fail button then
 * ends the test with 1 or -1. On destroy the bitmap is recycled and the saved photo file is
 * deleted.
 */
package com.miui.cit.autotest.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.camera.CameraHelper;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.log.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.TagUtil;
import com.miui.cit.view.CitBaseActivity;

public class AutoTestFrontCameraImageActivity extends CitBaseActivity {
    private static final int REQUEST_CODE_TAKE_PIC = 100;
    private static final String TAG = "AutoTestFrontCameraImageActivity";
    private Button btnFail;
    private Button btnPass;
    private Bitmap mBitmap;
    private String mCameraId;
    private ViewGroup mCapturedImageLayout;
    /**
     * Result reported by autoTestFinish. It is 3 until a button or a failure sets it, the same
     * code the timeout path reports.
     */
    private int result = 3;
    /**
     * Path of the photo saved by CitTakePicActivity; onDestroy deletes this file.
     */
    private String mSavedPicPath = null;

    private void initView() {
        this.mCapturedImageLayout = (ViewGroup) findViewById(R.id.captured_image_layout);
        Button btnPass = (Button) findViewById(R.id.pass);
        this.btnPass = btnPass;
        this.btnFail = (Button) findViewById(R.id.fail);
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AutoTestFrontCameraImageActivity.this.onPassClicked(view);
            }
        });
        this.btnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AutoTestFrontCameraImageActivity.this.onFailClicked(view);
            }
        });
    }

    private void onPassClicked(View v) {
        this.result = 1;
        autoTestFinish();
    }

    private void onFailClicked(View v) {
        this.result = -1;
        autoTestFinish();
    }

    private void takePicture() {
        this.mCameraId = CameraHelper.getCameraOpenId(this, "1");
        // If no camera resolves for role 1, the test ends at once with -1 and the capture screen
        // is never opened.
        if (TextUtils.isEmpty(this.mCameraId)) {
            CitLog.debug(TAG, "camera id is empty");
            this.result = -1;
            autoTestFinish();
            return;
        }
        CitLog.debug(TAG, "camera id " + this.mCameraId + "take picture");
        Intent intent = new Intent(this, CitTakePicActivity.class);
        intent.putExtra("cameraId", this.mCameraId);
        intent.putExtra("outTime", 30000L);
        intent.putExtra("showCatchBtn", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PIC);
    }

    @Override
    public String getClassName() {
        return "TEST_FRONTCAMERA";
    }

    @Override
    public String getDescription() {
        return "AutoTestFrontCameraImageActivity";
    }

    /**
     * A timeout reports 3 directly, ignoring any result the buttons would have set.
     */
    @Override
    public void autoTestTimeOut() {
        CitLog.info(TAG, "** autoTestTimeOut **");
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_FRONTCAMERA");
        setResult(3, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.info(TAG, "*onCreate event*");
        setContentView(R.layout.front_camera_img_layout);
        initView();
        takePicture();
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_FRONTCAMERA");
        setResult(this.result, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CitLog.info(TAG, "* onDestroy event *");
        // The layout reference is cleared only when a bitmap existed.
        if (this.mBitmap != null) {
            CitLog.info(TAG, "* will Bitmap.recycle *");
            this.mBitmap.recycle();
            this.mBitmap = null;
            this.mCapturedImageLayout = null;
        }
        String str = this.mSavedPicPath;
        if (str != null) {
            // A toast reports whether deleting the photo succeeded, and the path is cleared either
            // way.
            if (CitUtils.deleteFile(str)) {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.del_file_success));
            } else {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.del_file_fail));
            }
            this.mSavedPicPath = null;
            return;
        }
        CitLog.info(TAG, "* mSavedPicPath==null *");
    }

    @Override
    public void onResume() {
        CitLog.debug(TAG, "* onResume event *");
        super.onResume();
    }

    @Override
    public void onPause() {
        CitLog.debug(TAG, "* onPause event *");
        super.onPause();
        // Pending message 1004 on the base handler is removed whenever the activity pauses.
        if (this.mHandler != null) {
            CitLog.debug(TAG, "remove time out msg");
            this.mHandler.removeMessages(1004);
        }
    }

    /**
     * Result 1 means a photo was saved: its path is kept and the image is shown, but the test
     * stays open for the buttons. Result 2 ends the test with -1 and result -1 ends it with 3,
     * while other codes are ignored. The request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CitLog.info(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == 1) {
            this.mSavedPicPath = data.getStringExtra("savedPicPath");
            TagUtil.log(new StringBuilder("** onActivityResult,get mSavedPicPath:"), this.mSavedPicPath, TAG);
            Uri uri = CameraHelper.getImageStreamFromExternal(this.mSavedPicPath);
            // If no Uri is found for the path, nothing is shown and the test waits for the
            // buttons.
            if (uri != null) {
                int previewWidth = this.mCapturedImageLayout.getWidth();
                int previewHeight = this.mCapturedImageLayout.getHeight();
                float layoutRate = (float) previewWidth / previewHeight;
                ImageView previewImageView = new ImageView(this);
                this.mBitmap = CitUtils.generateBitmap(this, uri, this.mCapturedImageLayout);
                int orientation = CameraHelper.getDigree(this.mSavedPicPath);
                TagUtil.log("** orientation:", orientation, TAG);
                if (orientation != 0) {
                    // Rotation is applied before the aspect ratio is taken, so a rotated picture
                    // is sized by its turned dimensions.
                    this.mBitmap = CameraHelper.fixDegree(this.mBitmap, orientation);
                }
                if (this.mBitmap != null) {
                    float bitmapRate = (float) this.mBitmap.getWidth() / this.mBitmap.getHeight();
                    // Fits the image inside the layout while keeping its aspect ratio. Example: a
                    // 1080x1920 layout (rate 0.5625) and a 3000x4000 bitmap (rate 0.75) take the
                    // else branch, giving 1080 wide and round(1080 / 0.75) = 1440 high. A layout
                    // wider than the bitmap would instead shrink the width.
                    if (layoutRate > bitmapRate) {
                        previewWidth = Math.round(previewHeight * bitmapRate);
                    } else {
                        previewHeight = Math.round(previewWidth / bitmapRate);
                    }
                    previewImageView.setLayoutParams(new ViewGroup.LayoutParams(previewWidth, previewHeight));
                    this.mCapturedImageLayout.addView(previewImageView);
                    previewImageView.setImageBitmap(this.mBitmap);
                    return;
                }
                return;
            }
            return;
        } else if (resultCode == 2) {
            CitLog.error(TAG, "** open camera failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.camera_connect_error));
            this.result = -1;
            autoTestFinish();
            return;
        } else if (resultCode == -1) {
            CitLog.error(TAG, "** take pic failed **");
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.test_pic_failed));
            this.result = 3;
            autoTestFinish();
            return;
        }
    }
}
