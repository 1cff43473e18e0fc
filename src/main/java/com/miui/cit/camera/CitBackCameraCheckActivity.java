/*
 * Automatically tests the back camera. If the camera-module system property shows no back camera,
 * it finishes as failed after 200 ms. Otherwise it shows a full-screen SurfaceView, opens the
 * first back-facing camera when the surface changes, and starts preview and autofocus. A Timer
 * takes a picture after 3 s. The picture callback decodes and rotates the JPEG, sets testResult,
 * and cuts the 10 s timeout to 200 ms. autoTestFinish reports testResult as result code 1 or -1
 * and finishes, so a run that never gets a picture ends as failed when the timeout fires.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.miui.cit.Automatic;
import com.miui.cit.CitLog;
import com.miui.cit.interactive.CitLedsCheckActivity;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CitBackCameraCheckActivity extends CitBaseActivity implements Automatic {

    private final static String TAG = "CitBackCameraCheckActivity";
    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private static final String CAMERA_MODULE_INFO_OLD = "persist.camera.module.info";
    private Camera mCamera;
    public boolean testResult = false;
    private SurfaceView mSurfaceView;

    private static final int CAMERA_AUTO_TIME = 3000;

    Timer mTimer;

    public static Bitmap mBitMap;
    public static CameraCharacteristics.Key<Byte> MetaDataMonoOnlyKey = new CameraCharacteristics.Key<>("org.codeaurora.qcamera3.sensor_meta_data.is_mono_only", Byte.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features and flags are applied before setContentView; requestWindowFeature throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        if (!backCameraPresent()) {
            // don't have back camera, test fail;
            mAutoHandler.postDelayed(timeoutExit, 200);
            return;
        }

        mSurfaceView = new SurfaceView(getApplicationContext());
        // Overall deadline: if no picture arrives within 10 s, timeoutExit finishes with
        // testResult still false.
        mAutoHandler.postDelayed(timeoutExit, 10000);

        setContentView(mSurfaceView);

        initView();

        // The Timer runs tackPictureOnTimer on its own background thread 3000 ms after creation.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tackPictureOnTimer();
            }
        }, CAMERA_AUTO_TIME);
    }

    /**
     * Reads the new property, falls back to the old one, and treats the first ";"-separated entry
     * as the back main camera. Example: "back=abc;front=x" gives "back=abc", "=" at 4 and length
     * 8, so present. "back=;front=x" gives "back=", with "=" at 4 and length 5, so the value is
     * empty and the result is absent.
     */
    private boolean backCameraPresent() {
        String cameraInfoProp = SystemProperties.get(CAMERA_MODULE_INFO, "");
        // 如果新的属性为空则取旧的
        if(cameraInfoProp.isEmpty()){
            CitLog.d(TAG,"***will use old camera system properity ***");
            cameraInfoProp = SystemProperties.get(CAMERA_MODULE_INFO_OLD, "");
        }

        if (cameraInfoProp.isEmpty()) {
            return false;
        }

        String[] camera = cameraInfoProp.split(";");
        // A value of only separators, such as ";", splits to an empty array.
        if (camera.length < 1) {
            return false;
        }
        String backCameraProp = camera[0];
        int index = backCameraProp.indexOf("=");
        CitLog.d( TAG,"** back main camera info:" + backCameraProp + " ,pos is:" + index);
        return !(backCameraProp.contains("none")) && !(index == backCameraProp.length() - 1);
    }

    @Override
    protected void postDelayedAutoTask() {
        // Schedules the base class's mPassTask 30 s later.
        mAutoHandler.postDelayed(mPassTask, 30000);
    }

    private void initView() {
        mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());

    }

    @Override
    public String getClassName() {
        return CitLedsCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitBackCameraCheckActivity.class.getSimpleName();
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            try {
                // Takes the first back-facing id. If none is found, the id stays -1 and open is
                // tried with it; any exception in this block ends the test as failed.
                int number = Camera.getNumberOfCameras();// 获取摄像头个数
                int mCameraId = -1;
                Camera.CameraInfo mInfo = new Camera.CameraInfo();
                for (int cameraId = 0; cameraId < number; cameraId++) {
                    Camera.getCameraInfo(cameraId, mInfo);
                    if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        // Back camera
                        mCameraId = cameraId;
                        break;
                    }
                }

                mCamera = Camera.open(mCameraId);
                // Rotates the preview 90 degrees for a portrait screen.
                mCamera.setDisplayOrientation(90);
                WindowManager wm = (WindowManager) CitBackCameraCheckActivity.this.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Camera.Parameters param = mCamera.getParameters();

                param.setPreviewSize(display.getWidth(), display.getHeight());
                param.setPreviewFrameRate(3);
                param.setPictureFormat(ImageFormat.JPEG);
                param.set("jpeg-quality", 85);    // 设置照片质量
                param.setPictureSize(display.getWidth(), display.getHeight());

                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {}

        /**
         * Releasing here and nulling the field makes onDestroy skip a second release, and makes a
         * later timer shot take the failure path.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    //拍摄照片
    private void tackPictureOnTimer() {
        //参数1：快门被按下的时候
        //参数2：获取被拍摄的照片（原始图片）
        //参数3：拍摄的图片（压缩后的照片）的数据
        if (mCamera != null) {
            // Flash is forced off before the shot.
            Parameters params = mCamera.getParameters();
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);

            // No raw-image callback is passed; only the JPEG data reaches TakePictureCallback.
            mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
        } else {
            // Reached when the timer fires before surfaceChanged opened a camera or after the
            // surface was destroyed.
            Logger.t(TAG).d("when tackPictureOnTimer mCamera is null");
            testResult = false;
            autoTestFinish();
        }
    }

    // 快门按下的点击事件
    ShutterCallback mShutterCallback = new ShutterCallback() {
        public void onShutter() {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    };

    // 自动对焦回调事件
    AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Flash is turned off only after a successful focus; a failed focus leaves the
            // parameters as they were.
            if (success) {
                Parameters params = camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        }
    };

    // 照片拍摄成功后回调事件
    private final class TakePictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                Matrix m = new Matrix();
                m.reset();
                m.setRotate(90);    // 照片角度
                // decodeByteArray returns null for undecodable data. getWidth then throws, and the
                // catch marks the test failed.
                Bitmap photo_temp = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap photo = Bitmap.createBitmap(photo_temp, 0, 0, photo_temp.getWidth(), photo_temp.getHeight(), m, true);

                if (photo != null) {
                    //拍照成功
                    testResult = true;
                } else {
                    testResult = false;
                }

                // Replaces the 10 s deadline so the activity finishes 200 ms after the picture.
                mAutoHandler.removeCallbacks(timeoutExit);
                mAutoHandler.postDelayed(timeoutExit, 200);
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }

        }
    }

    public static Bitmap getPrviewImageBitMap() {
        return mBitMap;
    }

    /**
     * Static, so the stored bitmap is shared by all instances and outlives the activity.
     */
    public static void setPrviewImageBitMap(Bitmap pImageBitMap) {
        mBitMap = pImageBitMap;
    }

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        // Result code 1 means pass and -1 means fail.
        setResult(testResult ? 1 : -1, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera if surfaceDestroyed did not, and cancels timeoutExit so it cannot
        // call finish after destruction.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        mAutoHandler.removeCallbacks(timeoutExit);
        super.onDestroy();
    }

    private Runnable timeoutExit = new Runnable() {
        public void run() {
            autoTestFinish();
        }
    };

}
