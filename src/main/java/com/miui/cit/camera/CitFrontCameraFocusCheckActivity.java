/*
 * Runs an automatic front-camera test. First it checks a system property for a listed front
 * module. When the preview surface changes, it opens the first front-facing camera, starts preview
 * and autofocus, and after three seconds a timer takes a JPEG picture. Whether that picture
 * decodes sets testResult, and autoTestFinish reports it as result code 1 or -1 and finishes the
 * activity. The shared timeoutExit runnable ends the test after 10 seconds, after 200 ms once a
 * picture arrives, or after 200 ms when no front module is listed. The camera is released in
 * surfaceDestroyed or onDestroy, whichever runs first.
 */
package com.miui.cit.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.miui.cit.Automatic;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CitFrontCameraFocusCheckActivity extends CitBaseActivity implements Automatic {
    private static final String TAG = "CitFrontCameraFocusCheckActivity";
    private static final String CAMERA_MODULE_INFO = "persist.vendor.camera.mi.module.info";
    private static final String CAMERA_MODULE_INFO_OLD = "persist.camera.module.info";
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    /**
     * Delay in milliseconds before the timer takes the picture, counted from onCreate rather than
     * from when preview starts.
     */
    private static final int CAMERA_AUTO_TIME = 3000;
    /**
     * Stays false until a picture decodes, so any earlier finish (timeout, exception, no camera)
     * reports -1.
     */
    public boolean testResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Without a listed front module the activity skips the view and timer and finishes as
        // failed after 200 ms.
        if (!frontCameraPresent()) {
            mAutoHandler.postDelayed(timeoutExit, 200);
            return;
        }
        mSurfaceView = new SurfaceView(getApplicationContext());
        // Upper bound on the whole test; it is shortened to 200 ms once a picture has been taken.
        mAutoHandler.postDelayed(timeoutExit, 10000);
        setContentView(mSurfaceView);
        initView();
        // Fires once, on the timer's own background thread, not the UI thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tackPictureOnTimer();
            }
        }, CAMERA_AUTO_TIME);
    }

    /**
     * Reads the newer property and falls back to the older one when it is empty. The value is
     * split on ';' and a fixed prefix length is cut from the first two parts without checking the
     * prefix text. For "back_camera=a;front_camera=b" the front part is "b", so this returns true.
     * For "...;front_camera=none", or a value with fewer than two parts, it returns false.
     */
    private boolean frontCameraPresent() {
        String info = SystemProperties.get(CAMERA_MODULE_INFO,"");
        if (info.isEmpty()) {
            Logger.t(TAG).i("***will use old camera system properity ***");
            info =  SystemProperties.get(CAMERA_MODULE_INFO_OLD,"");
        }

        if (!info.isEmpty() ) {
            String[] s = info.split(";");
            if( s.length < 2 ) {
                return false;
            }
            String back_camera = "";
            String front_camera = "";
            if (s[0] != null) {
                back_camera = s[0].substring("back_camera=".length());
            }
            if (s[1] != null) {
                front_camera = s[1].substring("front_camera=".length());
            }
            if (!front_camera.equals("none")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        // When called, it schedules the base class's mPassTask to run 30 seconds later.
        mAutoHandler.postDelayed(mPassTask, 30000);        
    }

    /**
     * Stores this activity for setDisplayOrientation and registers SurfaceCallback, which does all
     * the camera opening.
     */
    private void initView() {
        activity = this;
        mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
    }

    @Override
    public String getClassName() {
        String type = CitFrontCameraFocusCheckActivity.class.getName();
        return type;
    }

    @Override
    public String description() {
        return CitFrontCameraFocusCheckActivity.class.getSimpleName();
    }

    /**
     * The camera is opened in surfaceChanged, not surfaceCreated, so it is opened only once the
     * surface has a size.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Stays -1 if no camera reports front facing; any exception raised in the block below
            // finishes the test as failed.
            int cameraId = -1;
            try {
                int mNumberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo mInfo = new Camera.CameraInfo();
                for (int i = 0; i < mNumberOfCameras; i++) {
                    Camera.getCameraInfo(i, mInfo);
                    if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
                mCamera = Camera.open(cameraId);

                // After the loop breaks, mInfo holds the info of the chosen front camera.
                setDisplayOrientation(mInfo);
                WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(disp.getWidth(), disp.getHeight());
                parameters.setPreviewFrameRate(3);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.set("jpeg-quality", 85);
                parameters.setPictureSize(disp.getWidth(), disp.getHeight());
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
                // Focus success only switches the flash off; the timed capture does not wait for
                // autofocus.
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }
        }

        /**
         * Maps the display rotation to degrees and derives the preview rotation. Front camera with
         * orientation 270 at ROTATION_90: (270+90)%360 = 0, then (360-0)%360 = 0. Back camera with
         * orientation 90 at ROTATION_0: (90-0+360)%360 = 90.
         */
        private void setDisplayOrientation(Camera.CameraInfo info) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            int result;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // front camera preview is mirrored
                result = (info.orientation + degrees) % 360;
                // The final modulo turns 360 back into 0 when the sum was already a multiple of
                // 360.
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
            Log.e("CitFrontCameraFocusCheckActivity", "degrees = " + degrees + " result = " + result);
            mCamera.setDisplayOrientation(result);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera may never have opened or may already be gone. It is set to null so
            // onDestroy and tackPictureOnTimer see that it has been released.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

    }

    Timer mTimer;

    /**
     * Vibrates for 100 ms at the moment of capture as feedback.
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);

        }
    };

    /**
     * A failed focus changes nothing; a successful one switches the flash off.
     */
    AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                Parameters parames = camera.getParameters();
                parames.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(parames);
            }
        }
    };

    private Activity activity = null;
    /**
     * Runs on the timer thread. If the camera is not open by the time it fires, the test fails
     * immediately.
     */
    private void tackPictureOnTimer() {
        if (mCamera != null) {
            Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
        } else {

            Logger.t(TAG).d("when tackPictureOnTimer mCamera is null");
            testResult = false;
            autoTestFinish();
        }
    }

    /**
     * A static holder read and written through the two accessors below, so its value is kept
     * independent of any activity instance.
     */
    public static Bitmap mBitMap;

    public static Bitmap getPrviewImageBitMap() {
        return mBitMap;
    }

    public static void setPrviewImageBitMap(Bitmap bitMap) {
        mBitMap = bitMap;
    }

    private final class TakePictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Matrix imageMatrix = new Matrix();
                imageMatrix.reset();
                // The image is rotated 90 degrees. Only whether the rotated bitmap is non-null
                // decides the result.
                imageMatrix.setRotate(90);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
                if (bitmap != null) {
                    testResult = true;
                } else {
                    testResult = false;
                }
                // Replaces the pending 10-second exit with a 200 ms one, so the activity finishes
                // shortly after capture.
                mAutoHandler.removeCallbacks(timeoutExit);
                mAutoHandler.postDelayed(timeoutExit, 200);
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }
        }

    }

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        // Result code 1 means pass and -1 means fail; the intent carries no extras.
        setResult(testResult ? 1 : -1, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the camera if surfaceDestroyed did not, and cancels any pending timeoutExit so
        // it cannot call finish after destruction.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        mAutoHandler.removeCallbacks(timeoutExit);
        super.onDestroy();
    }

    /**
     * The single runnable behind every delayed exit. removeCallbacks clears all of its pending
     * posts at once.
     */
    private Runnable timeoutExit = new Runnable() {
        @Override
        public void run() {
            autoTestFinish();
        }
    };
}
