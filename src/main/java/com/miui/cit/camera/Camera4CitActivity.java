/*
 * Opens one or two legacy camera devices chosen from intent extras, shows a live preview for each
 * side by side, and returns to the caller in one of two ways: after every camera has written a
 * JPEG to its caller-supplied URI, or after a zoom-and-confirm step in dual rear mode. Camera ids
 * are sorted by facing once at class load. onCreate uses them to fill mCameras, whose index lines
 * up with the URI list and with mCameraRotations. An orientation listener keeps each camera's JPEG
 * rotation in step with how the device is held. Tap-to-focus maps a touch in view coordinates into
 * the camera's -1000..1000 area space through an inverted matrix. onPause releases every camera
 * and finishes the activity.
 */
package com.miui.cit.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity is both the focus listener handed to each CameraPreview and the autofocus callback
 * passed to Camera.autoFocus, so focus taps and their results both come back here.
 */
public class Camera4CitActivity extends Activity implements
        CameraPreview.CameraFocusListener, Camera.AutoFocusCallback {

    private static final String TAG = Camera4CitActivity.class.getSimpleName();
    /**
     * Extra degrees past the 45-degree midpoint that roundOrientation requires before it moves to
     * a new 90-degree step.
     */
    public static final int ORIENTATION_HYSTERESIS = 5;
    private MyOrientationEventListener mOrientationListener;
    /**
     * Last rounded device orientation in degrees (0, 90, 180 or 270). It stays -1, the value of
     * OrientationEventListener.ORIENTATION_UNKNOWN, until the first sensor reading arrives.
     */
    private int mOrientation = -1;

    public static final String FlashModeTag = "android.intent.extras.CAMERA_FLASH_MODE";
    public static final String CameraFacingTag = "android.intent.extras.CAMERA_FACING";
    public static final String ExtraCameraTypeTag = "android.intent.extras.CAMERA_TYPE";
    public static final String AntiBandingTag = "android.intent.extras.CAMERA_ANTI_BANDING";

    public static final String IrTag = "camera_ir_camera";
    public static final String CAMERA_TEST_TITLE = "camera_test_title";
    public static final String NormalTag = "normal";
    public static final String RearDualTag = "camera_rear_dual";
    public static final String RearSubTag = "camera_rear_sub";

    private String mCameraTestTitle;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mAntiBanding = Camera.Parameters.ANTIBANDING_AUTO;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_ON;
    private String mCameraType;
    /**
     * Display orientation of the last camera set up in onCreate; the focus matrix uses it for
     * every preview.
     */
    private int mDisplayOrientation;

    /**
     * Each pair holds a camera id and its open device, in the order matching mSaveUriList and
     * mCameraRotations. The list is null after onPause has released the cameras.
     */
    private List<Pair<Integer, Camera>> mCameras;
    private List<Uri> mSaveUriList;
    public static final String DATA_ROTATION = "camera_ration";

    /**
     * EXIF orientation read back from each saved JPEG, one slot per entry of mCameras; slots stay
     * 0 until a picture callback fills them.
     */
    private int[] mCameraRotations;

    /**
     * Camera ids found by the static initializer; -1 means no camera of that role was seen.
     */
    private static int cameraIdFront = -1;
    private static int cameraIdRearMain = -1;
    private static int cameraIdRearSub = -1;
    private static int cameraIdRearAux = -1;
    private static int cameraIdIrCamera = -1;
    private CameraFocusView mCameraFocusView;

    static {
        // Runs once when the class loads. Back-facing cameras fill main, sub and aux in id order,
        // and front-facing ones fill front and then the second front slot; any further cameras of
        // either facing are ignored. An exception leaves the remaining ids at -1.
        try {
            int num = Camera.getNumberOfCameras();
            Logger.t(TAG).d("cameraNumber=" + num);

            for (int i = 0; i < num; i++) {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                switch (cameraInfo.facing) {
                    case CameraInfo.CAMERA_FACING_BACK:
                        if (cameraIdRearMain < 0) {
                            cameraIdRearMain = i;
                        } else if (cameraIdRearSub < 0) {
                            cameraIdRearSub = i;
                        } else if (cameraIdRearAux < 0) {
                            cameraIdRearAux = i;
                        }
                        break;
                    case CameraInfo.CAMERA_FACING_FRONT:
                        if (cameraIdFront < 0) {
                            cameraIdFront = i;
                        } else if (cameraIdIrCamera < 0) {
                            cameraIdIrCamera = i;
                        }
                        break;
                    default:
                        break;
                }
            }
            //force to enable ir test
            cameraIdIrCamera = 5;
        } catch (Exception e) {
            Logger.t(TAG).e(e, "camera init fail.");
        }
    }

    public static boolean isDualCameraDevice() {
        // True when the system reports more than two cameras in total, whatever their facing.
        return Camera.getNumberOfCameras() > 2;
    }

    public static boolean isSupportedAuxCamera() {
        // An aux id exists only if at least three back-facing cameras were found at class load.
        return cameraIdRearAux != -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera4cit);
        mCameraFocusView = (CameraFocusView) this.findViewById(R.id.camera_focus_view);

        try {
            // parseIntent must run first, because camera facing and type decide which ids are
            // opened below.
            parseIntent();
            mOrientationListener = new MyOrientationEventListener(this);
            mCameras = new ArrayList<>();
            // A missing facing extra reads as 0, which is CAMERA_FACING_BACK, so the rear branch
            // is the default. Dual rear mode opens the single aux camera when one exists;
            // otherwise it opens main and sub together, giving two previews.
            if (mFacing == CameraInfo.CAMERA_FACING_FRONT) {
                initCameras(cameraIdFront);
            } else {
                switch (mCameraType) {
                    case RearSubTag:
                        initCameras(cameraIdRearSub);
                        break;
                    case RearDualTag:
                    {
                        if (isSupportedAuxCamera()) {
                            initCameras(cameraIdRearAux);
                        } else {
                            initCameras(cameraIdRearMain, cameraIdRearSub);
                        }
                        break;
                    }
                    case NormalTag:
                    default:
                    {
                        initCameras(cameraIdRearMain);
                        break;
                    }
                }
            }
            ViewGroup previewContainer = this.findViewById(R.id.camera_preview);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // One rotation slot per opened camera, in mCameras order.
            mCameraRotations = new int[mCameras.size()];
            for (int index = 0; index < mCameras.size(); index++) {
                Pair<Integer, Camera> pair = mCameras.get(index);
                int cameraId = pair.first;
                Camera camera = pair.second;
                Camera.Parameters parameters = camera.getParameters();
                // The target ratio is screen height over width because camera sizes are reported
                // in landscape; a 1080x2340 screen gives about 2.167, which a 2340x1080 size
                // matches.
                Camera.Size pictureSize = getLargestPictureSize(
                        parameters.getSupportedPictureSizes(),
                        (float) screenHeight / screenWidth);
                Logger.t(TAG).d("pictureSize=" + pictureSize.width + "*"
                        + pictureSize.height);
                if (pictureSize != null && !pictureSize.equals(parameters.getPictureSize())) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    camera.setParameters(parameters);
                    // if we changed picture size, we need get new parameters
                    parameters = camera.getParameters();
                }
                // This extra vendor key is set only in dual rear mode with an aux camera, and it
                // is applied by the setParameters call below.
                if (isSupportedAuxCamera() && RearDualTag.equals(mCameraType)) {
                    parameters.set("zsl", "on");
                }
                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                Camera.Size optimalSize = getOptimalPreviewSize(this, previewSizes,
                        (float) screenHeight / screenWidth);
                Logger.t(TAG).d(" optimalSize=" + optimalSize.width + "*"
                        + optimalSize.height);
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);

                List<String> FocusModes = parameters.getSupportedFocusModes();
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                List<String> mSupportedFlash = parameters.getSupportedFlashModes();
                if (mSupportedFlash != null && mSupportedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }

                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                // On first setup mOrientation is usually still -1, so the JPEG rotation is just
                // the sensor's mounting angle; orientationChanged updates it later.
                int jpegRotation = getJpegRotation(cameraId, cameraInfo, mOrientation);
                Logger.t(TAG).d("JpegRotation=" + jpegRotation);
                parameters.setRotation(jpegRotation);
                camera.setParameters(parameters);

                // Display orientation is set only here, so rotating the screen afterwards does not
                // recompute it.
                int rotation = getDisplayRotation(this);
                int displayOrientation = getDisplayOrientation(rotation, cameraInfo, cameraId);
                mDisplayOrientation = displayOrientation;
                camera.setDisplayOrientation(displayOrientation);
                CameraPreview cameraPreview = new CameraPreview(this, camera, this);
                // Previews split the screen width evenly and keep the screen's aspect ratio: with
                // two cameras on a 1080x2340 screen each view is 540 wide and
                // round(540*2.1667)=1170 tall.
                int width = getResources().getDisplayMetrics().widthPixels / mCameras.size();
                float screenRatio = (float) getResources().getDisplayMetrics().heightPixels
                        / getResources().getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams layoutParamsImpl = new ViewGroup.LayoutParams(width,
                        Math.round(width * screenRatio));
                cameraPreview.setLayoutParams(layoutParamsImpl);
                previewContainer.addView(cameraPreview);
            }

            final Button captureButton = (Button) findViewById(R.id.button_capture);
            final Button auxButton = (Button) findViewById(R.id.button_aux);
            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled for the rest of the activity; the round ends by
                    // finishing the activity once every callback has counted down.
                    captureButton.setEnabled(false);
                    captureButton.setClickable(false);
                    // Shared countdown that each picture callback decrements; the callback that
                    // reaches zero returns the result. mSaveUriList must hold at least as many
                    // entries as mCameras, or get(i) throws.
                    AtomicInteger numberOfCallbacks = new AtomicInteger(mCameras.size());

                    for (int i = 0; i < mCameras.size(); i++) {
                        Pair<Integer, Camera> cameraPair = mCameras.get(i);
                        PictureCallback callBack = new CameraTakePictureCallBack(i,
                                mSaveUriList.get(i), numberOfCallbacks, Camera4CitActivity.this);
                        cameraPair.second.takePicture(null, null, callBack);
                    }
                }
            });
            auxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String doneText = getResources().getString(R.string.camera_done);
                    // The first press zooms; a press while the text already reads the done string
                    // returns the result.
                    if (!doneText.equals(auxButton.getText())) {
                        AtomicInteger numberOfCallbacks = new AtomicInteger(mCameras.size());

                        for (int i = 0; i < mCameras.size(); i++) {
                            Pair<Integer, Camera> cameraPair = mCameras.get(i);
                            Camera camera = cameraPair.second;
                            Camera.Parameters params = camera.getParameters();
                            List<Integer> zoomRaitoList = params.getZoomRatios();
                            // Zoom ratios are reported multiplied by 100, so this picks the first
                            // step above 3x. If no step exceeds it, the zoom is left unchanged.
                            for (int index = 0; index < zoomRaitoList.size(); index++) {
                                if (zoomRaitoList.get(index) > 300) {
                                    params.setZoom(index);
                                    break;
                                }
                            }
                            cameraPair.second.setParameters(params);
                        }

                        auxButton.setEnabled(false);
                        auxButton.setText(doneText);
                        // A second tap within two seconds is ignored because the button is
                        // disabled until then.
                        auxButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                auxButton.setEnabled(true);
                            }
                        }, 2000);
                    } else {
                        Intent intent = new Intent();
                        // No picture is taken on this path, so the array holds whatever the
                        // picture callbacks stored, zeros by default.
                        intent.putExtra(DATA_ROTATION,  mCameraRotations);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            // In dual rear mode with an aux camera the capture button is replaced by the aux
            // button. On one device codename the button starts in the done state, so the first
            // press after two seconds returns at once without zooming.
            if (isSupportedAuxCamera() && RearDualTag.equals(mCameraType)) {
                captureButton.setVisibility(View.GONE);
                auxButton.setVisibility(View.VISIBLE);
                if ("centaur".equals(Build.DEVICE)) {
                    auxButton.setText(getResources().getString(R.string.camera_done));
                    auxButton.setEnabled(false);
                    auxButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            auxButton.setEnabled(true);
                        }
                    }, 2000);
                }
            }
        } catch (Throwable t) {
            // Any setup failure, including a failed camera open, is only printed, and the activity
            // stays up with whatever views were already added.
            t.printStackTrace();
        }
    }


    /**
     * Largest allowed absolute difference between a size's width/height ratio and the target
     * ratio.
     */
    private static final double ASPECT_TOLERANCE = 0.02;

    /**
     * Keeps sizes whose ratio is within tolerance of targetRatio and picks the one closest to the
     * display. It compares display width with the size's height and display height with its width,
     * since preview sizes are landscape. An exact match ends the search early. If no size passes
     * the ratio filter, the closest by the same distance is taken regardless of ratio. Returns
     * null only for a null or empty list.
     */
    public static Size getOptimalPreviewSize(Activity currentActivity,
            List<Size> sizes, double targetRatio) {
        Logger.t(TAG).d("getOptimalPreviewSize: targetRatio=" + targetRatio);
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point touchSize = new Point();
        display.getSize(touchSize);

        for (Size size : sizes) {
            Logger.t(TAG).d("getOptimalPreviewSize: supported preview size=" + size.width + "*"
                    + size.height);
            double ratio = (double) size.width / size.height;
            Logger.t(TAG).d("getOptimalPreviewSize: ratio=" + ratio);
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Example: on a 1080x2340 display, size 2340x1080 scores 0 and is chosen at once; size
            // 1920x886 scores |1080-886|+|2340-1920|=614.
            int sizeDiff = Math.abs(touchSize.x - size.height)
                    + Math.abs(touchSize.y - size.width);
            if (sizeDiff == 0) {
                optimalSize = size;
                break;
            }
            if (sizeDiff < minDiff) {
                optimalSize = size;
                minDiff = sizeDiff;
            }
        }

        if (optimalSize == null) {
            Logger.t(TAG).w("No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                int sizeDiff = Math.abs(touchSize.x - size.height)
                        + Math.abs(touchSize.y - size.width);
                if (sizeDiff < minDiff) {
                    optimalSize = size;
                    minDiff = sizeDiff;
                }
            }
        }

        if (optimalSize != null) {
            Logger.t(TAG).i("The best preview size is :(" + optimalSize.width +
                    " , " + optimalSize.height + ")");
        }

        return optimalSize;
    }

    /**
     * Among sizes matching targetRatio within tolerance, returns the one with the greatest width.
     * The score is width squared, so height plays no part and the first of equal widths wins. With
     * no ratio match it takes the widest size overall, but on one product codename under a
     * compatibility check it takes the first listed size instead. Returns null for a null or empty
     * list.
     */
    public static Size getLargestPictureSize(List<Size> sizes, double targetRatio) {
        Logger.t(TAG).d("getLargestPictureSize: targetRatio=" + targetRatio);

        Size optimalSize = null;

        if (CitUtils.isEmptyList(sizes)) {
            return optimalSize;
        }

        int maxSize = 0;
        int temp;
        for (Size size : sizes) {
            Logger.t(TAG).d("getLargestPictureSize: supported picture size=" + size.width + "*"
                    + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            temp = size.width * size.width;
            if (temp > maxSize) {
                maxSize = temp;
                optimalSize = size;
            }
        }
        if (optimalSize == null) {
            Logger.t(TAG).w("No picture size match the aspect ratio");
            // maxSize is still 0 here, since no size passed the ratio filter, so this loop starts
            // fresh.
            for (Size size : sizes) {
                temp = size.width * size.width;
                if (temp > maxSize) {
                    maxSize = temp;
                    optimalSize = size;
                }
            }
            Compate mCompate = CompateMgr.getCompate("compate_type");
            boolean isMiui = mCompate.isMiui();
            boolean isNitrogen = (Build.PRODUCT.toLowerCase().contains("nitrogen")
                    || Build.DEVICE.toLowerCase().contains("nitrogen")) && isMiui;
            if (isNitrogen) {
                optimalSize = sizes.get(0);
            }

        }
        return optimalSize;
    }

    /**
     * Reads every setting from the intent extras. If there are no extras, the exception is printed
     * and all fields keep their initial values; a missing string extra comes back null and
     * replaces the field's default.
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            Bundle mExtras = intent.getExtras();
            mSaveUriList = mExtras.getParcelableArrayList(MediaStore.EXTRA_OUTPUT);
            mFacing = mExtras.getInt(CameraFacingTag);
            mCameraType = mExtras.getString(ExtraCameraTypeTag);
            mAntiBanding = mExtras.getString(AntiBandingTag);
            mFlashMode = mExtras.getString(FlashModeTag);
            mCameraTestTitle = mExtras.getString(CAMERA_TEST_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is created in onCreate and is enabled only while the activity is in the
        // foreground.
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
            // Each camera is stopped and released before the list is dropped, and the activity
            // then finishes; later orientation events see null and change nothing.
            if (mCameras != null) {
                for (Pair<Integer, Camera> cameraPair : mCameras) {
                    Camera camera = cameraPair.second;
                    camera.stopPreview();
                    camera.release();
                }
                mCameras = null;
            }
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds the raw sensor angle with hysteresis and, only when the rounded value changes,
     * recomputes the JPEG rotation for every open camera. Passing null camera info makes
     * getJpegRotation query it afresh.
     */
    public void orientationChanged(int orientation) {
        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        try {
            int from = mOrientation;
            int to = roundOrientation(orientation, mOrientation);
            mOrientation = to;
            if (mCameras != null && from != mOrientation) {
                for (int i = 0; i < mCameras.size(); i++) {
                    Pair<Integer, Camera> cameraPair = mCameras.get(i);
                    int cameraId = cameraPair.first;
                    Camera camera = cameraPair.second;
                    Camera.Parameters params = camera.getParameters();
                    int jpegRotation = getJpegRotation(cameraId, null, mOrientation);
                    params.setRotation(jpegRotation);
                    camera.setParameters(params);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Forwards each known orientation reading to orientationChanged and drops unknown readings,
     * which the platform reports when the device lies flat.
     */
    private class MyOrientationEventListener extends
            OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            orientationChanged(orientation);
        }
    }

    /**
     * Opens each id in argument order and appends it, so two ids become mCameras entries 0 and 1
     * in that order. An id of -1 is passed straight to the open call.
     */
    private void initCameras(int... cameraIds) {
        for (int cameraId : cameraIds) {
            Logger.t(TAG).i("initCameras:  cameraId=" + cameraId);
            Camera camera = getCameraInstance(cameraId);
            mCameras.add(new Pair<>(cameraId, camera));
        }
    }

    private static final int CAMERA_HAL_API_VERSION_1_0 = 0x100;

    /**
     * Tries the hidden Camera.openLegacy through reflection, asking for HAL version 1.0. Any
     * failure, including the method not existing, falls back to Camera.open, whose own exceptions
     * propagate to the caller.
     */
    public static Camera getCameraInstance(int cameraId) {
        Logger.t(TAG).i("getCameraInstance: cameraId=" + cameraId);
        Camera c = null;
        try {
            Class<?> cl = Class.forName("android.hardware.Camera");
            Class<?>[] paramTypes = {
                    int.class, int.class
            };
            Method method = cl.getMethod("openLegacy", paramTypes);
            Object[] o = {
                    cameraId, CAMERA_HAL_API_VERSION_1_0
            };
            c = (Camera) method.invoke(null, o);//called hided camera legacy

        } catch (Exception e) {
            c = Camera.open(cameraId);
            Logger.t(TAG).e(e, "openLegacy failed due to exception, using open instead");
        }
        return c;
    }

    /**
     * Combines the device orientation with the sensor's mounting angle: back cameras add the two
     * and front cameras subtract. Example: a back sensor at 90 with the device at 90 gives 180,
     * and a front sensor at 270 with the device at 90 gives (270-90+360)%360=180. An unknown
     * orientation counts as 0.
     */
    public static int getJpegRotation(int cameraId, CameraInfo cameraInfo, int orientation) {
        Logger.t(TAG).i(TAG, "getJpegRotation:  cameraId=" + cameraId + ", orientation="
                + orientation);
        int rotation = 0;
        // The shooting direction and orientation of the camera are different and need to be adjusted differently
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotation = orientation;
        }

        // Preview rotation angle is different from JPEG rotation angle
        if (cameraInfo == null) {
            cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
        }
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (cameraInfo.orientation - rotation + 360) % 360;
        } else { // back-facing
            rotation = (cameraInfo.orientation + rotation) % 360;
        }
        return rotation;
    }

    /**
     * Turns the screen rotation in degrees into the value for Camera.setDisplayOrientation. Front
     * cameras are mirrored, so the sum is negated: a sensor at 270 with rotation 0 gives 270, then
     * (360-270)%360=90. Back cameras use sensor angle minus rotation: a sensor at 90 with rotation
     * 90 gives 0.
     */
    public static int getDisplayOrientation(int degrees, CameraInfo cameraInfo, int cameraId) {
        int result;
        if (cameraInfo == null) {
            cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
        }


        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Maps the Surface rotation constant to degrees; any other value counts as 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                break;
        }
        return 0;
    }

    /**
     * Snaps an angle to the nearest multiple of 90, but moves away from the previous value only
     * once the gap reaches 45+5=50 degrees, so readings near a boundary do not flip back and
     * forth. Example: from 0, a reading of 48 stays 0 and 52 gives (52+45)/90*90=90; from 0, a
     * reading of 350 is only 10 away and stays 0. With no history, 330 gives 375/90*90=360, then
     * %360=0.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Ignores the tap if the camera has no focus areas or the indicator is still animating.
     * Otherwise it centres the indicator on the tap in screen coordinates and builds focus and
     * metering areas in driver space, the metering one 1.5 times larger. It then switches to auto
     * focus and starts a new focus cycle, and onAutoFocus later restores continuous focus.
     */
    @Override
    public void onFocus(View view, float x, float y, Camera camera) {
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() <= 0) {
            return;
        }
        if (mCameraFocusView.isFocusing()) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int focusWidth = mCameraFocusView.getLayoutParams().width;
        int focusHeight = mCameraFocusView.getLayoutParams().height;
        MarginLayoutParams layoutParams = (MarginLayoutParams) mCameraFocusView
                .getLayoutParams();
        // Margins are in screen coordinates, so the view's on-screen offset is added to the tap's
        // view-relative position.
        layoutParams.leftMargin = (int) (x - focusWidth / 2 + location[0]);
        layoutParams.topMargin = (int) (y - focusHeight / 2 + location[1]);
        mCameraFocusView.prepareFocus();
        mCameraFocusView.setLayoutParams(layoutParams);
        mCameraFocusView.setVisibility(View.VISIBLE);
        int right = view.getWidth();
        int bottom = view.getHeight();
        int width = right;
        int height = bottom;
        int centerX = right / 2;
        int centerY = bottom / 2;
        // The matrix must be rebuilt before calculateTapArea, which maps through it.
        initMatrix(width, height, centerX, centerY);
        Rect Rect = calculateTapArea(focusWidth, focusHeight, 1f, (int) x,
                (int) y, width, height);
        Rect meteringRect = calculateTapArea(focusWidth, focusHeight,
                1.5f, (int) x, (int) y, width, height);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(Rect, 1000));
            params.setFocusAreas(focusAreas);
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            params.setMeteringAreas(meteringAreas);
        }
        // Any running focus cycle is cancelled before the new areas are applied. If setParameters
        // fails, the error is printed and autofocus still starts with the previous settings.
        camera.cancelAutoFocus();
        try {
            camera.setParameters(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        camera.autoFocus(Camera4CitActivity.this);
    }

    /**
     * Maps preview view coordinates to camera driver area coordinates; it is rebuilt on every tap.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Builds the driver-to-view transform and stores its inverse. Example with orientation 0, a
     * 1000x2000 view and centre (500,1000): view point (400,1000) maps to driver point (-200,0).
     */
    private void initMatrix(int width, int height, int centerX, int centerY) {
        this.mMatrix.reset();
        Matrix matrix = new Matrix();
        prepareMatrix(matrix, false, mDisplayOrientation,
                width, height, centerX, centerY);
        matrix.invert(this.mMatrix);
    }

    /**
     * mirror flips x; it is passed false for every camera here.
     */
    private void prepareMatrix(Matrix matrix, boolean mirror,
                               int displayOrientation, int width, int height,
                               int centerX, int centerY) {
        // Need mirror for front camera.
        matrix.setScale(mirror ? -1 : 1, 1);

        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Sizes the area as the indicator size times areaMultiple, centres it on the tap, keeps it
     * inside the preview with clamp, then maps it into driver space. Example: an indicator 200
     * wide with multiple 1.5 gives 300; a tap at x=50 would start at -100, which is clamped to 0.
     */
    protected Rect calculateTapArea(int focusWidth,
                                    int focusHeight, float areaMultiple, int x, int y,
                                    int previewWidth, int previewHeight) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        return rectFToRect(rectF);
    }

    private Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
        return rect;
    }

    /**
     * The upper bound is checked first, so when max is below min the result is max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }


    /**
     * Marks success only when focus locked, then always ends the indicator animation. After two
     * seconds it hides the indicator and puts the camera back into continuous picture focus when
     * that mode is supported; errors there, such as the camera already being released, are only
     * printed.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            mCameraFocusView.focusSuccess();
            Logger.t(TAG).i("camera focus sucess");
        }
        mCameraFocusView.focusFinished();
        mCameraFocusView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraFocusView.setVisibility(View.GONE);
                try {
                    Camera.Parameters params = camera.getParameters();
                    List<String> FocusModes = params.getSupportedFocusModes();
                    if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.t(TAG).i("recovery foucs mode continuous picture");
            }
        }, 2000);

    }


    /**
     * One callback per camera per capture: index chooses the rotation slot, saveUri the
     * destination, and the shared counter tells the last callback to return the result. The
     * activity is held through a weak reference.
     */
    private class CameraTakePictureCallBack implements Camera.PictureCallback {
        int index;
        Uri saveUri;
        AtomicInteger numberOfCallbacks;
        WeakReference<Activity> activityReference;

        public CameraTakePictureCallBack(int index, Uri saveUri, AtomicInteger numberOfCallbacks,
                Activity activity) {
            this.index = index;
            this.saveUri = saveUri;
            this.numberOfCallbacks = numberOfCallbacks;
            this.activityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void onPictureTaken(byte[] data, final Camera camera) {
            // With no destination URI the callback returns before counting down.
            if (saveUri == null) {
                return;
            }
            final Activity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            OutputStream os = null;
            try {
                os = activity.getContentResolver().openOutputStream(saveUri);
                os.write(data);
                // The orientation is read from the JPEG's EXIF data rather than from the
                // parameters set earlier, so the returned value matches the saved file.
                int rotation = Exif.getOrientation(data);

                mCameraRotations[index] = rotation;

                // Example: with two cameras the counter starts at 2. The first callback leaves 1,
                // and the second reaches 0, sets RESULT_OK with all rotations and finishes. If
                // writing throws, that callback never counts down.
                int callbacks = numberOfCallbacks.decrementAndGet();
                if (callbacks == 0) {
                    Intent intent = new Intent();
                    intent.putExtra(DATA_ROTATION,  mCameraRotations);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                Logger.t(TAG).i("real take photo");
            } catch (FileNotFoundException e) {
                Logger.t(TAG).e(e, "File not found: ");
            } catch (IOException e) {
                Logger.t(TAG).e(e, "Error accessing file: ");
            } finally {
                // Once opened, the stream is closed whether or not the write succeeded.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
