/*
 * Base for camera checks. onCreate calls startTest, which asks the subclass for a role id, maps it
 * to an openable camera id by matching a vendor characteristic, and launches CitTakePicActivity
 * for a result. When that activity returns code 1 with a saved picture path, the picture is
 * decoded at reduced size, rotated by its stored orientation, shown fitted inside
 * mCapturedImageLayout, and pass is enabled. onDestroy recycles the bitmap and deletes any saved
 * file. Subclasses choose the id, the title, whether the capture button shows and whether extended
 * scene mode is requested.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class CitCameraCheckActivity extends CitBaseActivity {
    public static final String OperationModeTag = "OPERATION_MODE";
    private static final String TAG = CitCameraCheckActivity.class.getSimpleName();
    /**
     * Vendor key read from each camera's characteristics; its value is compared with the role id
     * that subclasses supply.
     */
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID = new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class);
    protected ViewGroup mCapturedImageLayout;
    private String mSavedPicPath = null;
    private Bitmap mBitmap;
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    /**
     * -1 is the default mode, in which the capture button follows the subclass; any other value
     * hides it.
     */
    protected int mOperationMode = -1;

    /**
     * Decodes with an inSampleSize that CameraHelper chooses for the layout's current size, so a
     * large capture is loaded smaller. Returns null for a null uri, a missing file or an
     * out-of-memory decode; the stream is closed on every path.
     */
    public Bitmap generateBitmap(Uri originalUri) {
        if (originalUri == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(originalUri);
            int scaleSize = CameraHelper.calculateInSampleSize(getApplicationContext(), originalUri,
                    mCapturedImageLayout.getWidth(), mCapturedImageLayout.getHeight());
            Log.i(TAG, "scaleSize :"+scaleSize);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleSize;
            return BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public abstract String getCameraId();

    /**
     * Scans the cameras and returns the first id whose role value equals roleCameraId parsed as an
     * integer. Any exception, including a non-numeric role id, ends the scan with an empty result.
     * An empty result also shows a toast, and startTest then finishes. Example: role "3" with
     * camera "0" (role 1) and camera "2" (role 3) returns "2".
     */
    public String getCameraOpenId(String roleCameraId) {
        String realOpenedId = "";
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            final String[] cameraIds = cameraManager.getCameraIdList();
            for (final String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer cameraRole = characteristics.get(CAMERA_ROLE_ID);
                if (cameraRole != null) {
                    if (cameraRole.equals(Integer.valueOf(roleCameraId))) {
                        Log.e(TAG, "roleId = " + cameraRole + ", cameraId = " + cameraId);
                        realOpenedId = String.valueOf(cameraId);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, " *******get the realOpenedId: " + realOpenedId);
        if (realOpenedId.isEmpty()) CitUtils
                .showToast(CitApplication.getApp(), "Get the empty or null camera ID!!");
        return realOpenedId;
    }

    public abstract boolean getIsShowBtn();

    public abstract String getItemTitle();

    @Override
    public int getSubContentView() {
        return R.layout.cit_camera_test;
    }

    public boolean isNeedSetExtndedSceneMode() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        // Result code 1 from the picture activity means a picture was saved; its path arrives in
        // the savedPicPath extra.
        if (resultCode == 0x1) {
            mSavedPicPath = data.getStringExtra("savedPicPath");
            Log.d(TAG, "** onActivityResult,get mSavedPicPath:" + mSavedPicPath);
            Uri uriSavedImage = CameraHelper.getImageStreamFromExternal(mSavedPicPath);
            if (uriSavedImage != null) {
                int parentWidth = mCapturedImageLayout.getWidth();
                int parentHeight = mCapturedImageLayout.getHeight();
                int resultWidth = parentWidth;
                int resultHeight = parentHeight;
                float parentRatio = parentWidth / (float) parentHeight;
                ImageView imageView = new ImageView(this);
                mBitmap = generateBitmap(uriSavedImage);
                // Rotation is applied before the ratio below is taken, so fitting uses the upright
                // picture.
                int angle = CameraHelper.getDigree(mSavedPicPath);
                Log.d(TAG, "** orientation:" + angle);
                if (angle != 0) {
                    mBitmap = CameraHelper.fixDegree(mBitmap, angle);
                }
                if (mBitmap != null) {
                    // Fits the picture inside the layout while keeping its aspect ratio. For a
                    // 1080x1920 layout (ratio 0.5625) and a 4000x3000 picture (ratio 1.333), the
                    // width stays 1080 and the height becomes round(1080 / 1.333) = 810. A layout
                    // wider than the picture keeps its height and narrows the width instead.
                    float imageRatio = mBitmap.getWidth() / (float) mBitmap.getHeight();
                    if (parentRatio > imageRatio) {
                        resultWidth = Math.round(parentHeight * imageRatio);
                    } else {
                        resultHeight = Math.round(parentWidth / imageRatio);
                    }
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(resultWidth, resultHeight);
                    imageView.setLayoutParams(layoutParams);
                    mCapturedImageLayout.addView(imageView);
                    imageView.setImageBitmap(mBitmap);
                    // Pass is enabled only when a picture was decoded and shown.
                    setPassButtonEnable(true);
                }
            } else {
                Log.e(TAG, "** take pic failed **");
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.cit_cant_capture_camera));
            }
        } else if (!getIsShowBtn()) {
            // A preview-only check takes no picture: the operator has looked at the preview.
            setPassButtonEnable(true);
        } else {
            // A capture check whose picture activity returned any other code counts as not
            // captured.
            CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.cit_cant_capture_camera));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "*onCreate event*");
        // Must be found before startTest, since the picture is later sized from this layout.
        mCapturedImageLayout = findViewById(R.id.image_layout);
        setPassButtonEnable(false);
        startTest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "* onDestroy event *");
        // mCapturedImageLayout is cleared only together with the bitmap.
        if (mBitmap != null) {
            Log.i(TAG, "* will Bitmap.recycle *");
            mBitmap.recycle();
            mBitmap = null;
            mCapturedImageLayout = null;
        }

        // The saved picture is deleted on every exit, pass or fail, with a toast telling whether
        // deletion worked.
        if (mSavedPicPath != null) {
            if (CitUtils.deleteFile(mSavedPicPath)) {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.cit_photo_deleted));
            } else {
                CitUtils.showToast(CitApplication.getApp(), CitApplication.getApp().getString(R.string.cit_photo_delete_failed));
            }
        } else Log.i(TAG, "*mSavedPicPath==null*");
    }

    /**
     * Starts the picture activity for a result with request code 2. The extras carry the resolved
     * id, the capture-button choice, the extended scene mode flag, the title and the operation
     * mode.
     */
    public void openCameraActivity(String cameraId, boolean isShowCatch) {
        boolean isNeedSetExtndedSceneMode = isNeedSetExtndedSceneMode();
        Intent intent = new Intent(this, CitTakePicActivity.class);
        Log.i(TAG, "* will jump to cameracheck activity, cameraId:" + cameraId + " ,setExtndedSceneMode:" + isNeedSetExtndedSceneMode);
        Log.i(TAG, "operation mode: " + mOperationMode);
        intent.putExtra("cameraId", cameraId);
        if (mOperationMode == -1) {
            intent.putExtra("showCatchBtn", isShowCatch);
        } else {
            intent.putExtra("showCatchBtn", false);
        }
        intent.putExtra("NeedSetExtendedSceneMode", isNeedSetExtndedSceneMode);
        intent.putExtra("cameraTestTitle", getItemTitle());
        intent.putExtra(OperationModeTag, mOperationMode);
        startActivityForResult(intent, 2);
    }

    public void startTest() {
        String cameraId = getCameraId();
        String realCameraId = getCameraOpenId(cameraId);
        // An empty resolved id finishes the activity without launching the camera.
        if (realCameraId.isEmpty()) {
            finish();
        } else {
            openCameraActivity(realCameraId, getIsShowBtn());
        }
    }
}
