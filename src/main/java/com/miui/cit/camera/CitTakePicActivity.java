/*
 * Runs a camera test screen: it opens the camera whose id arrives in the launching intent, streams
 * preview into a texture view, lets the user tap to focus, takes one still picture into an
 * ImageReader, and ends by returning a pass or fail result code to the caller. Lifecycle callbacks
 * drive the flow: onCreate reads extras and starts a background handler thread, onResume calls
 * openCamera, which sizes outputs in setUpCameraOutputs before asking CameraManager to open the
 * device with mStateCallback. Camera work runs on mBackgroundHandler, while mState, guarded by
 * mCameraStateLock, and the one-permit mCameraOpenCloseLock keep opening and closing from
 * overlapping. A delayed MSG_TIME_OUT on the main mHandler finishes the test if nothing ends it
 * first.
 */
package com.miui.cit.camera;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Activity that also listens for clicks on the capture button and touches on the preview texture;
 * autoTestFinish reports testResult as result code 1 for pass and -1 for fail.
 */
public class CitTakePicActivity extends CitBaseActivity implements View.OnClickListener, OnTextureTouchListener {
    /**
     * Height-to-width ratio a JPEG size must match exactly to count as 4:3, e.g. 4000x3000 passes
     * because 4000 * 0.75 is 3000.0.
     */
    private static final float CAMERA_PICTURE_SIZE_RATIO = 0.75f;
    private static final int FORMAT_JPEG = 4;
    private static final int FORMAT_RAW10 = 2;
    private static final int FORMAT_RAW16 = 3;
    private static final int FORMAT_YUV420 = 1;
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    /**
     * Preview size caps applied in setUpCameraOutputs after the display size is read, e.g. a
     * display width of 2400 is lowered to 1920.
     */
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    public static final String OperationModeTag = "OPERATION_MODE";
    /**
     * Limit in milliseconds that hitTimeoutLocked compares against the time elapsed since
     * startTimerLocked.
     */
    private static final long PRECAPTURE_TIMEOUT_MS = 5000;
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    /**
     * Camera states kept in mState under mCameraStateLock; openCamera only proceeds from CLOSED
     * and moves to OPENING, takePictureLocked only proceeds from PREVIEW and moves to
     * WAITING_FOR_3A_CONVERGENCE, closeCamera returns to CLOSED.
     */
    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_OPENING = 4;
    private static final int STATE_PREVIEW = 2;
    private static final int STATE_WAITING_FOR_3A_CONVERGENCE = 3;
    public static final String TAG;
    private static int[] mCameraRotations;
    /**
     * Maps a display rotation index (0 to 3) to degrees for sensorToDeviceRotation; filled in the
     * static initializer.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID = new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class);
    /**
     * Vendor result key read by readCamTOF; its value is kept in mCameraTOF.
     */
    private static final CaptureResult.Key<Integer> ResultTofDistanceKey = new CaptureResult.Key<>("com.xiaomi.factoryinfo.tofdistance", Integer.class);
    CameraFocusView mAutoFoucView;
    protected Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    public CameraDevice mCameraDevice;
    private Rect mCameraRegion;
    /**
     * Volatile because it is written on the camera callback thread and read from the main thread;
     * closeCamera sets it back to null.
     */
    protected volatile CameraCaptureSession mCaptureSession;
    /**
     * Preview stream size chosen by chooseOptimalSize; used both as the SurfaceTexture buffer size
     * and as the texture view aspect ratio.
     */
    Size mCaptureSize;
    private long mCaptureTimer;
    protected CameraCharacteristics mCharacteristics;
    private ImageReader mImageReader;
    private boolean mIsFrontCamera;
    protected Handler mHandler;
    /**
     * Operation mode from the OPERATION_MODE extra; -1 selects a standard session that also
     * includes the ImageReader and torch flash on capture, any other value is passed to
     * createCustomCaptureSession.
     */
    private int mOperationMode;
    private String mPhoneProduct;
    protected CaptureRequest.Builder mPreviewRequestBuilder;
    private Size mPreviewSize;
    private String mRoleCameraId;
    private int mSensorOrientation;
    protected AutoFitTextureView mTextureView;
    private TextView mTitleTv;
    private int mUserImageFormat;
    public Vibrator mVibrator;
    private Surface surface;
    private Button takePictureButton;
    public boolean testResult = false;
    boolean mAutoTestMode = false;
    private boolean mNeedSetExtendedSceneMode = false;
    /**
     * Devices indexed by the numeric camera id when a session is created through
     * SessionConfiguration; 16 slots cover ids 0 to 15.
     */
    public CameraDevice[] mCameraDeviceArray = new CameraDevice[16];
    public int mState = STATE_CLOSED;
    public final Object mCameraStateLock = new Object();
    private String mUserCameraId = "0";
    private String mCameraRoleId = "0";
    private String mCameraframeworkId = "0";
    boolean mNoAFRun = false;
    int mPendingUserCaptures = 0;
    /**
     * Single permit shared by open and close: openCamera waits up to 2500 ms for it, closeCamera
     * waits without limit and releases it in finally, and setUpCameraOutputs releases it when
     * reading characteristics fails.
     */
    public final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Output format for the ImageReader; 256 is ImageFormat.JPEG.
     */
    private int mImageFormat = 256;
    String mRealOpenCameraId = "0";
    /**
     * Both message codes are handled by the main handler built in onCreate, which ends the test on
     * either.
     */
    private final int MSG_TIME_OUT = 1002;
    private final int MSG_HARD_WARE_CHECK_TIME_OUT = 1003;
    /**
     * Overall test timeout in milliseconds, default 30000, replaced by the outTime extra and used
     * as the delay of MSG_TIME_OUT in onResume.
     */
    private long outtime = 30000;
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new PreviewSurfaceListener(this);
    String mSavedPicFilePath;
    private int mCurIdPostion = -1;
    /**
     * Set from the showCatchBtn extra; controls whether the capture button is visible.
     */
    boolean mIsShowCatchBtn = false;
    private final CameraDevice.StateCallback mStateCallback = new CameraStateCallback(this);
    /**
     * The same callback class is built with different selector values: 1 for AF and precapture
     * trigger requests, 2 for the still capture and the repeating request after focus succeeds,
     * and 0 inside onTouchFoucs.
     */
    CameraCaptureSession.CaptureCallback mPreCaptureCallback = new TakePicCaptureCallback(this, 1);
    final CameraCaptureSession.CaptureCallback mCaptureCallback = new TakePicCaptureCallback(this, 2);
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageSaver(this);
    /**
     * Tasks built with selectors 0 and 1; onTextureTouchEvent cancels the first and onTouchFoucs
     * schedules the second after 10 seconds.
     */
    Runnable mFoucViewRunnable = new TakePicTask(this, 0);
    Runnable mFoucsTimeout = new TakePicTask(this, 1);
    /**
     * Stays null until readCamTOF has read a value from a capture result.
     */
    private Integer mCameraTOF = null;

    static {
        TAG = "CitTakePicActivity";
        // Keys are display rotations 0, 1, 2 and 3; values are the degrees added in
        // sensorToDeviceRotation.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    /**
     * Returns silently if no device or session exists; camera access errors are only printed, so
     * the caller gets no failure signal.
     */
    public final void captureStillPictureLocked() {
        try {
            if (this.mCameraDevice == null || this.mCaptureSession == null) {
                return;
            }
            // Template 2 is TEMPLATE_STILL_CAPTURE.
            CaptureRequest.Builder captureBuilder = this.mCameraDevice.createCaptureRequest(2);
            // Only the ImageReader surface is targeted, so this frame goes to the reader and not
            // to the preview.
            captureBuilder.addTarget(this.mImageReader.getSurface());
            setup3AControlsLocked(captureBuilder);
            // Orientation is taken from the current display rotation at capture time, so a rotated
            // device yields a different JPEG orientation value.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(sensorToDeviceRotation(this.mCharacteristics, getWindowManager().getDefaultDisplay().getRotation())));
            // Torch (2) is used only in the standard session mode; every other mode forces flash
            // off (0).
            if (this.mOperationMode == -1) {
                l0.c_2.logInfo(TAG, "flash control torch");
                captureBuilder.set(CaptureRequest.FLASH_MODE, 2);
            } else {
                l0.c_2.logInfo(TAG, "flash control off");
                captureBuilder.set(CaptureRequest.FLASH_MODE, 0);
            }
            // Applies the same extended scene mode value that createCameraPreviewSessionLocked
            // puts on the preview request.
            if (this.mNeedSetExtendedSceneMode) {
                captureBuilder.set(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE, 2);
            }
            CaptureRequest request = captureBuilder.build();
            l0.c_2.logInfo(TAG, "session capture");
            // The result is delivered to mCaptureCallback on the background handler.
            this.mCaptureSession.capture(request, this.mCaptureCallback, this.mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps sizes within the max bounds whose height equals width * ratio in integer math, then
     * returns the smallest one at least as big as the view, else the largest smaller one, else
     * choices[0]. Example: aspect 4000x3000, view 1440x1080, max 1920x1080; 1440x1080 passes (1440
     * * 3000 / 4000 = 1080) and is big enough, 1920x1080 fails the ratio test (1440 is not 1080).
     */
    private static Size chooseOptimalSize(Size[] choices, int textureViewWidth, int textureViewHeight, int maxWidth, int maxHeight, Size aspectRatio) {
        StringBuilder message = R.b_2.h("chooseOptimalSize: textureViewWidth=", textureViewWidth, ",textureViewHeight=", textureViewHeight, ",maxWidth=");
        message.append(maxWidth);
        message.append(",maxHeigh=");
        message.append(maxHeight);
        message.append(",aspectRatio=");
        message.append(aspectRatio);
        Log.d(TAG, message.toString());
        ArrayList bigEnough = new ArrayList();
        ArrayList notBigEnough = new ArrayList();
        int width = aspectRatio.getWidth();
        int height = aspectRatio.getHeight();
        for (Size option : choices) {
            Log.d(TAG, "preview size select option.getHeight: " + option.getHeight() + "option.getWidth* h /w: " + ((option.getWidth() * height) / width));
            // Integer division means the ratio must match exactly after truncation, e.g. 1280x960
            // passes since 1280 * 3 / 4 is 960.
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && option.getHeight() == (option.getWidth() * height) / width) {
                if (option.getWidth() >= textureViewWidth && option.getHeight() >= textureViewHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        }
        if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        }
        Log.d(TAG, "Couldn't find any suitable preview size");
        // Falls back without checking ratio or bounds; choices must hold at least one size.
        return choices[0];
    }

    /**
     * Limits value to the range min to max, e.g. clamp(-50, 0, 4000) returns 0 and clamp(4100, 0,
     * 4000) returns 4000.
     */
    private int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        return value < min ? min : value;
    }

    /**
     * Blocks until the open-close permit is free, then closes the session, device and reader in
     * that order while holding mCameraStateLock, so callbacks that check mState see CLOSED before
     * resources go away.
     */
    private void closeCamera() {
        try {
            Log.e(TAG, "closeCamera+");
            this.mCameraOpenCloseLock.acquire();
            synchronized (this.mCameraStateLock) {
                this.mState = STATE_CLOSED;
                CameraCaptureSession cameraCaptureSession = this.mCaptureSession;
                if (cameraCaptureSession != null) {
                    cameraCaptureSession.close();
                    this.mCaptureSession = null;
                }
                CameraDevice cameraDevice = this.mCameraDevice;
                if (cameraDevice != null) {
                    cameraDevice.close();
                    this.mCameraDevice = null;
                }
                ImageReader imageReader = this.mImageReader;
                if (imageReader != null) {
                    imageReader.close();
                    this.mImageReader = null;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, so the caller in onPause or onDestroy
            // does not handle it.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            this.mCameraOpenCloseLock.release();
        }
        Log.e(TAG, "closeCamera-");
    }

    /**
     * Closes a stream, accepting null; an IOException on close is printed and not rethrown.
     */
    static void closeOutput(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search that treats a null array as containing nothing, so a missing characteristic
     * makes the caller use its fallback mode.
     */
    private static boolean contains(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the texture buffer to mCaptureSize, wraps it in a Surface, builds the preview request,
     * then opens a session in one of three ways: through SessionConfiguration when extended scene
     * mode is requested, a plain session in mode -1, or a custom session with mOperationMode
     * otherwise. The texture view must already have its SurfaceTexture, and the result arrives in
     * the session callback on the background handler.
     */
    final void createCameraPreviewSessionLocked() {
        List surfaces;
        try {
            SurfaceTexture surfaceTexture = this.mTextureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(this.mCaptureSize.getWidth(), this.mCaptureSize.getHeight());
            this.surface = new Surface(surfaceTexture);
            // The Surface is created before this check, so it exists even when no device is open.
            if (this.mCameraDevice == null) {
                Log.e(TAG, "!! mCameraDevice == null , will return !! ");
                return;
            }
            // Template 1 is TEMPLATE_PREVIEW; the builder is kept in mPreviewRequestBuilder for
            // later focus and trigger changes.
            CaptureRequest.Builder previewRequestBuilder = this.mCameraDevice.createCaptureRequest(1);
            this.mPreviewRequestBuilder = previewRequestBuilder;
            previewRequestBuilder.addTarget(this.surface);
            CameraCaptureSession.StateCallback sessionCallback = new SessionStateCallback(this);
            ArrayList outputConfigurations = new ArrayList();
            // The ImageReader surface has to be one of the session outputs for
            // captureStillPictureLocked to target it, which is why only mode -1 adds it.
            if (this.mOperationMode == -1) {
                surfaces = Arrays.asList(this.surface, this.mImageReader.getSurface());
            } else {
                surfaces = Arrays.asList(this.surface);
            }
            Iterator it = surfaces.iterator();
            while (it.hasNext()) {
                outputConfigurations.add(new OutputConfiguration((Surface) it.next()));
            }
            if (this.mNeedSetExtendedSceneMode) {
                Log.d(TAG, "** mNeedSetExtendedSceneMode is true");
                this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE, 2);
                // Uses the device stored in mCameraDeviceArray at the parsed intent camera id, not
                // mCameraDevice; a non-numeric id throws NumberFormatException, which the
                // CameraAccessException catch below does not cover.
                createCameraSessionWithSessionConfiguration(Integer.parseInt(this.mRealOpenCameraId), outputConfigurations, sessionCallback, this.mBackgroundHandler, this.mPreviewRequestBuilder);
            } else if (this.mOperationMode == -1) {
                this.mCameraDevice.createCaptureSession(surfaces, sessionCallback, this.mBackgroundHandler);
            } else {
                this.mCameraDevice.createCustomCaptureSession(null, outputConfigurations, this.mOperationMode, sessionCallback, this.mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a regular (type 0) SessionConfiguration through reflection with a handler-backed
     * executor, attaches the builder's request as session parameters, and calls
     * createCaptureSession on the stored device. Any failure, such as a missing class or method, a
     * null array slot or an id outside the array, is logged and printed and no session is created.
     */
    private void createCameraSessionWithSessionConfiguration(int cameraId, List outputConfigurations, CameraCaptureSession.StateCallback stateCallback, Handler handler, CaptureRequest.Builder builder) {
        synchronized (this.mCameraStateLock) {
            Log.v(TAG, " createCameraSessionWithSessionConfiguration opMode: 0");
            try {
                // SessionConfiguration is reached through reflection
                Class<?> sessionConfigurationClass = Class.forName("android.hardware.camera2.params.SessionConfiguration");
                Object sessionConfiguration = sessionConfigurationClass.getConstructor(Integer.TYPE, List.class, Executor.class, CameraCaptureSession.StateCallback.class).newInstance(0, outputConfigurations, new HandlerExecutor(handler), stateCallback);
                sessionConfigurationClass.getDeclaredMethod("setSessionParameters", CaptureRequest.class).invoke(sessionConfiguration, builder.build());
                CameraDevice.class.getDeclaredMethod("createCaptureSession", sessionConfigurationClass).invoke(this.mCameraDeviceArray[cameraId], sessionConfiguration);
            } catch (Exception e) {
                Log.w(TAG, "createCameraSessionWithSessionConfiguration method is not exist");
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for fixed-focus lenses; otherwise sends one request with AF trigger 2 (CANCEL)
     * to release the focus lock, then resets the trigger to 0 (IDLE) so later builds of the
     * preview request do not repeat the cancel.
     */
    final void finishedCaptureLocked() {
        try {
            if (this.mNoAFRun) {
                return;
            }
            this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
            if (this.mCaptureSession == null) {
                // The trigger stays at CANCEL in the builder on this path, because the reset
                // happens only after a capture is sent.
                Log.e(TAG, "mCaptureSession == null,will return");
            } else {
                this.mCaptureSession.capture(this.mPreviewRequestBuilder.build(), this.mPreCaptureCallback, this.mBackgroundHandler);
                this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the focus view done, then restores continuous-picture AF (4) with AE on (1) as the
     * repeating request; the trigger is set to 2 and then 0, and the builder keeps the last value,
     * so the built request carries IDLE.
     */
    final void foucsSucess() {
        this.mAutoFoucView.focusSuccess();
        this.mAutoFoucView.focusFinished();
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
        try {
            if (this.mCaptureSession != null) {
                this.mCaptureSession.setRepeatingRequest(this.mPreviewRequestBuilder.build(), this.mCaptureCallback, this.mBackgroundHandler);
            }
        } catch (CameraAccessException unused) {
            Log.e(TAG, "setRepeatingRequest failed, errMsg: ");
        }
    }

    private String getCameraRoleId() {
        return this.mCameraRoleId;
    }

    private int getFormat() {
        return this.mImageFormat;
    }

    private String getFrameworkCameraId() {
        return this.mCameraframeworkId;
    }

    /**
     * Turns a touch at (x, y) on a view of width by height into one sensor metering rectangle with
     * weight 1. A square of side max(width, height) / 8 around the touch is mapped from view
     * pixels to the normalized -1000 to 1000 space by inverting prepareMatrix, then to
     * active-array pixels by the inverted sensorMatrix, and clamped to the active array.
     */
    private MeteringRectangle[] getMeteringRectangles(float x, float y, int width, int height) {
        Log.d(TAG, "getMeteringRectangles: x" + x + ",y=" + y + ",width=" + width + ",height" + height);
        // Integer division happens before the float multiply, e.g. a 1080x1440 view gives 1440 / 8
        // = 180.
        int areaSize = (int) ((Math.max(width, height) / 8) * 1.0f);
        float halfSize = areaSize / 2;
        RectF touchRect = new RectF(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        Matrix matrix = new Matrix();
        prepareMatrix(matrix, this.mIsFrontCamera, this.mSensorOrientation, width, height);
        // After inversion the matrix maps view pixels back to the normalized space. Example: back
        // camera with sensor orientation 90, view 1080x1440, touch at the center (540, 720): the
        // rect (450, 630, 630, 810) becomes (-125, -166.7, 125, 166.7).
        matrix.invert(matrix);
        Rect activeArray = this.mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Matrix sensorMatrix = new Matrix();
        sensorMatrix.preTranslate((-activeArray.width()) / 2.0f, (-activeArray.height()) / 2.0f);
        // Forward mapping moves the active array center to the origin and scales each axis to a
        // 2000-unit span; inverting it maps normalized values to sensor pixels. Continuing the
        // example with a 4000x3000 array, the rect becomes (1750, 1250, 2250, 1750), centered on
        // the array.
        sensorMatrix.postScale(2000.0f / activeArray.width(), 2000.0f / activeArray.height());
        sensorMatrix.invert(sensorMatrix);
        matrix.mapRect(touchRect);
        sensorMatrix.mapRect(touchRect);
        Rect meteringRegion = new Rect((int) touchRect.left, (int) touchRect.top, (int) touchRect.right, (int) touchRect.bottom);
        // Clamping keeps all four edges inside the active array so a touch near the view border
        // still gives a valid region.
        meteringRegion.left = clamp(meteringRegion.left, activeArray.left, activeArray.right);
        meteringRegion.top = clamp(meteringRegion.top, activeArray.top, activeArray.bottom);
        meteringRegion.right = clamp(meteringRegion.right, activeArray.left, activeArray.right);
        meteringRegion.bottom = clamp(meteringRegion.bottom, activeArray.top, activeArray.bottom);
        Log.d(TAG, "meteringRegion-->" + meteringRegion);
        MeteringRectangle[] meteringRectangles = {new MeteringRectangle(meteringRegion, 1)};
        Log.d(TAG, "MeteringRectangle[]-->" + Arrays.toString(meteringRectangles));
        return meteringRectangles;
    }

    private String getUserCameraId() {
        return this.mUserCameraId;
    }

    private int getUserFormat() {
        return this.mUserImageFormat;
    }

    /**
     * Builds the output file under the cameratest folder of external storage, creating that folder
     * when missing. The name is the role id, an underscore and the user format, with the extension
     * chosen by image format: 32 or 37 give .raw, 35 gives .yuv, and any other format, JPEG (256)
     * included, gives .jpeg.
     */
    final File getWriteFile(Image image) {
        String fileName = getCameraRoleId() + "_" + getUserFormat();
        int format = image.getFormat();
        if (format != 32 && format != 37) {
            if (format == 35) {
                fileName = i.StringUtils.concat(fileName, ".yuv");
            } else {
                fileName = i.StringUtils.concat(fileName, ".jpeg");
            }
        } else {
            fileName = i.StringUtils.concat(fileName, ".raw");
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/cameratest");
        if (!file.exists()) {
            file.mkdir();
        }
        return new File(Environment.getExternalStorageDirectory() + "/cameratest/" + fileName);
    }

    /**
     * True once more than PRECAPTURE_TIMEOUT_MS has passed since startTimerLocked, e.g. a timer
     * started at 10000 reads true at 15001.
     */
    final boolean hitTimeoutLocked() {
        return SystemClock.elapsedRealtime() - this.mCaptureTimer > PRECAPTURE_TIMEOUT_MS;
    }

    /**
     * Hardware level 2 is LEGACY; takePictureLocked skips the AE precapture trigger for such
     * devices.
     */
    final boolean isLegacyLocked() {
        return this.mCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == 2;
    }

    /**
     * Claims the camera by moving mState from CLOSED to OPENING under the lock, so a second call
     * while opening or open returns at once. It then checks permission, waits up to 2500 ms for
     * the open-close permit, sets up outputs and asks CameraManager to open the device with
     * mStateCallback on the background handler.
     */
    final void openCamera(String cameraId, int width, int height) {
        String tag = TAG;
        R.b_2.n(new StringBuilder("openCamera+,cameraId is : ").append(cameraId).append(",width:").append(width).append(",height:"), height, tag);
        synchronized (this.mCameraStateLock) {
            if (this.mState != STATE_CLOSED) {
                l0.c_2.logDebug(tag, "already openCamera-");
                return;
            }
            this.mState = STATE_OPENING;
        }
        // "camera" is the Context.CAMERA_SERVICE name.
        CameraManager cameraManager = (CameraManager) getSystemService("camera");
        try {
            // Requests permissions when the camera one is missing. On that return, mState goes back
            // to CLOSED, so a later openCamera call can open the camera.
            if (checkSelfPermission("android.permission.CAMERA") != 0) {
                synchronized (this.mCameraStateLock) {
                    this.mState = STATE_CLOSED;
                }
                requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CAMERA_PERMISSION);
                l0.c_2.logError(tag, "failed to get permission");
                return;
            }
            // A timeout throws inside the try, so it reaches the catch below and ends the test as
            // a failure.
            if (!this.mCameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            setUpCameraOutputs(cameraId, width, height);
            cameraManager.openCamera(cameraId, this.mStateCallback, this.mBackgroundHandler);
        } catch (Exception e) {
            this.testResult = false;
            e.printStackTrace();
            autoTestFinish();
        }
        l0.c_2.logError(TAG, "openCamera-");
    }

    /**
     * Re-read on every onResume; -1 when the OPERATION_MODE extra is absent.
     */
    private void parseIntent() {
        this.mOperationMode = getIntent().getIntExtra(OperationModeTag, -1);
        Log.d(TAG, "parseIntent: mOperationMode = " + this.mOperationMode);
    }

    /**
     * Builds the matrix from the normalized -1000 to 1000 metering space to view pixels: mirror
     * for front cameras, rotate by displayOrientation, scale 2000 units to the view size, then
     * move the origin to the view center. Example for a 1080x1440 view with no mirror or rotation:
     * (1000, 1000) maps to (1080, 1440).
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1.0f : 1.0f, 1.0f);
        matrix.postRotate(displayOrientation);
        float width = viewWidth;
        float height = viewHeight;
        matrix.postScale(width / 2000.0f, height / 2000.0f);
        matrix.postTranslate(width / 2.0f, height / 2.0f);
    }

    /**
     * Any exception while reading the key is printed and leaves mCameraTOF unchanged.
     */
    final void readCamTOF(TotalCaptureResult result) {
        try {
            this.mCameraTOF = result.get(ResultTofDistanceKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the table degrees for the display rotation to the sensor orientation plus 270, modulo
     * 360. Example: rotation 0 (90) with sensor 90 gives (90 + 90 + 270) % 360 = 90; rotation 1
     * (0) with sensor 90 gives 0.
     */
    private static int sensorToDeviceRotation(CameraCharacteristics cameraCharacteristics, int deviceOrientation) {
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
        int rotation = (ORIENTATIONS.get(deviceOrientation) + sensorOrientation + 270) % 360;
        Log.d(TAG, "** get Rotation: " + rotation + ",sensorOrientation:" + sensorOrientation);
        return rotation;
    }

    /**
     * Stores the camera characteristics, picks the largest exact 4:3 JPEG size (or the largest
     * JPEG size when none is 4:3), picks a preview size with that aspect ratio fitting the view
     * and display, sizes the texture view and creates the ImageReader. On CameraAccessException it
     * gives back the open-close permit and finishes the test as failed.
     */
    private void setUpCameraOutputs(String cameraId, int width, int height) {
        CameraManager cameraManager = (CameraManager) getSystemService("camera");
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            this.mCharacteristics = cameraCharacteristics;
            CameraCharacteristics.Key<StreamConfigurationMap> key = CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP;
            cameraCharacteristics.get(key).getOutputSizes(getFormat());
            StreamConfigurationMap streamConfigurationMap = this.mCharacteristics.get(key);
            // Returning here leaves mImageReader unset, so later session creation has no reader.
            if (streamConfigurationMap == null) {
                return;
            }
            ArrayList pictureSizes = new ArrayList();
            for (Size size : Arrays.asList(streamConfigurationMap.getOutputSizes(256))) {
                String tag = TAG;
                Log.d(tag, "picture size w:" + size.getWidth() + "h: " + size.getHeight());
                Log.d(tag, "picture size ratio h=" + ((float) size.getHeight()) + "w*3/4= " + (size.getWidth() * CAMERA_PICTURE_SIZE_RATIO));
                // Exact float comparison, e.g. 4032x3024 passes because 4032 * 0.75 is 3024.0,
                // while 4000x2250 does not.
                if (((float) size.getHeight()) == size.getWidth() * CAMERA_PICTURE_SIZE_RATIO) {
                    pictureSizes.add(size);
                }
            }
            CameraCharacteristics.Key<Integer> orientationKey = CameraCharacteristics.SENSOR_ORIENTATION;
            this.mSensorOrientation = this.mCharacteristics.get(orientationKey).intValue();
            Size largest;
            if (pictureSizes.size() > 0) {
                largest = Collections.max(pictureSizes, new CompareSizesByArea());
                Log.d(TAG, "Largest 4:3 pictureSize ,w: " + largest.getWidth() + ",h: " + largest.getHeight());
            } else {
                largest = Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(256)), new CompareSizesByArea());
            }
            Log.d(TAG, "largest = " + largest.getWidth() + "x" + largest.getHeight() + ",mSensorOrientation:" + this.mSensorOrientation);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            this.mSensorOrientation = this.mCharacteristics.get(orientationKey).intValue();
            String tag = TAG;
            Log.d(tag, "&& mSensorOrientation: " + this.mSensorOrientation + ",displayRotation:" + rotation);
            // Whether the display and sensor orientations differ by 90 degrees
            boolean swappedDimensions = false;
            // Dimensions are swapped when display and sensor are a quarter turn apart, e.g.
            // display rotation 0 with sensor orientation 90.
            if (rotation == 0 || rotation == 2) {
                int sensorOrientation = this.mSensorOrientation;
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true;
                }
            } else if (rotation == 1 || rotation == 3) {
                int sensorOrientation = this.mSensorOrientation;
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true;
                }
            } else {
                Log.d(tag, "Display rotation is invalid: " + rotation);
            }
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int rotatedPreviewWidth = width;
            int rotatedPreviewHeight = height;
            int maxPreviewWidth = point.x;
            int maxPreviewHeight = point.y;
            // Example: a 1080x1440 view on a 1080x2400 display with swapped dimensions targets
            // 1440x1080 within 2400x1080, and the caps below lower the width to 1920.
            if (swappedDimensions) {
                rotatedPreviewWidth = height;
                rotatedPreviewHeight = width;
                maxPreviewWidth = point.y;
                maxPreviewHeight = point.x;
            }
            if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                maxPreviewWidth = MAX_PREVIEW_WIDTH;
            }
            if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                maxPreviewHeight = MAX_PREVIEW_HEIGHT;
            }
            Log.d(tag, "&& displaySize.x:" + point.x + ",displaySize.y: " + point.y + ",rotatedPreviewWidth:" + rotatedPreviewWidth + ",rotatedPreviewHeight:" + rotatedPreviewHeight + ",maxPreviewWidth:" + maxPreviewWidth + ",maxPreviewHeight:" + maxPreviewHeight);
            this.mCaptureSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largest);
            Log.d(tag, "setupCameraOutputs: mCaptureSize=" + this.mCaptureSize.getWidth() + "*" + this.mCaptureSize.getHeight());
            // Orientation 2 is landscape, where the size is used as is; in portrait width and
            // height are swapped to match the screen.
            if (getResources().getConfiguration().orientation == 2) {
                this.mTextureView.setAspectRatio(this.mCaptureSize.getWidth(), this.mCaptureSize.getHeight());
            } else {
                this.mTextureView.setAspectRatio(this.mCaptureSize.getHeight(), this.mCaptureSize.getWidth());
            }
            // The reader keeps at most two images; it always uses the large picture size, not the
            // preview size.
            this.mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), this.mImageFormat, 2);
            // The listener is attached only in mode -1, the same mode in which the reader surface
            // is added to the session.
            if (this.mOperationMode == -1) {
                this.mImageReader.setOnImageAvailableListener(this.mOnImageAvailableListener, this.mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            this.mCameraOpenCloseLock.release();
            this.testResult = false;
            autoTestFinish();
        }
    }

    /**
     * Applies auto 3A settings to a capture builder and updates mNoAFRun as a side effect: a
     * missing or zero minimum focus distance means fixed focus, so AF is skipped and the lens
     * distance is set to 0. When AF exists, continuous-picture (4) is used if listed, else AUTO
     * (1); AWB AUTO (1) is set only when the device lists it.
     */
    final void setup3AControlsLocked(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, 1);
        Float minFocusDistance = this.mCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // mNoAFRun changes only here, so takePictureLocked and finishedCaptureLocked use the value
        // from the most recent call.
        this.mNoAFRun = minFocusDistance == null || minFocusDistance.floatValue() == 0.0f;
        Log.i(TAG, "mNoAFRun = " + this.mNoAFRun);
        if (!this.mNoAFRun) {
            if (contains(this.mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), 4)) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, 4);
            } else {
                builder.set(CaptureRequest.CONTROL_AF_MODE, 1);
            }
        } else {
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, Float.valueOf(0.0f));
        }
        if (contains(this.mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES), 2)) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, 2);
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, 1);
        if (contains(this.mCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES), 1)) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, 1);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the background handler.
     */
    final void showToast(String text) {
        runOnUiThread(() -> android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_SHORT).show());
    }

    /**
     * The handler is published under mCameraStateLock because other threads read
     * mBackgroundHandler under the same lock.
     */
    private void startBackgroundThread() {
        HandlerThread handlerThread = new HandlerThread("CameraBackground");
        this.mBackgroundThread = handlerThread;
        handlerThread.start();
        synchronized (this.mCameraStateLock) {
            this.mBackgroundHandler = new Handler(this.mBackgroundThread.getLooper());
        }
    }

    private void startTimerLocked() {
        this.mCaptureTimer = SystemClock.elapsedRealtime();
    }

    /**
     * Drops queued background work before quitting, then clears the handler under the lock; does
     * nothing if no thread is running.
     */
    private void stopBackgroundThread() {
        if (this.mBackgroundThread != null) {
            this.mBackgroundHandler.removeCallbacksAndMessages(null);
            this.mBackgroundThread.quit();
            this.mBackgroundThread = null;
            synchronized (this.mCameraStateLock) {
                this.mBackgroundHandler = null;
            }
            Log.i(TAG, "Finish stopBackgroundThread");
        }
    }

    /**
     * Starts a still capture only from PREVIEW: it sets the AF start trigger when AF exists and
     * the AE precapture start trigger unless the device is LEGACY, moves to
     * WAITING_FOR_3A_CONVERGENCE, starts the precapture timer and sends one request whose result
     * goes to mPreCaptureCallback.
     */
    final void takePictureLocked() {
        Log.i(TAG, "takePictureLocked+");
        if (this.mState != STATE_PREVIEW) {
            return;
        }
        try {
            if (!this.mNoAFRun) {
                this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
            }
            if (!isLegacyLocked()) {
                this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 1);
            }
            this.mState = STATE_WAITING_FOR_3A_CONVERGENCE;
            startTimerLocked();
            this.mCaptureSession.capture(this.mPreviewRequestBuilder.build(), this.mPreCaptureCallback, this.mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "takePictureLocked-");
    }

    /**
     * Keeps sizes below 1920x1080 as they are; larger ones become 1920x1080 when (width + 0.1) /
     * height exceeds 1.5, otherwise 1440x1080. Example: 4000x3000 gives about 1.33, so 1440x1080.
     */
    private void updatePreviewSize(Size size) {
        float ratio = (float) (size.getWidth() + 0.1d) / size.getHeight();
        if (size.getWidth() >= 1920 && size.getHeight() >= 1080) {
            if (ratio > 1.5d) {
                this.mPreviewSize = new Size(1920, 1080);
            } else {
                this.mPreviewSize = new Size(1440, 1080);
            }
        } else {
            this.mPreviewSize = new Size(size.getWidth(), size.getHeight());
        }
        Log.i(TAG, "previewsize = " + this.mPreviewSize.getWidth() + "x" + this.mPreviewSize.getHeight());
    }

    @Override
    public void autoTestFinish() {
        Log.d(TAG, "in autoTestFinish func,testResult: " + this.testResult);
        Intent intent = new Intent();
        intent.putExtra("savedPicPath", this.mSavedPicFilePath);
        setResult(this.testResult ? 1 : -1, intent);
        finish();
    }

    /**
     * Empty in this class; calling it has no effect.
     */
    public void getCameraHardwareCheckResult(TotalCaptureResult totalCaptureResult) {
    }

    /**
     * Null until a capture result has been read by readCamTOF.
     */
    public Integer getCameraTOF() {
        return this.mCameraTOF;
    }

    @Override
    public String getClassName() {
        return CitTakePicActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == 2131230876) {
            l0.c_2.logInfo(TAG, "** click take pic button **");
            this.takePictureButton.setClickable(false);
            this.mHandler.postDelayed(() -> this.takePictureButton.setClickable(true), 5000L);
            this.mBackgroundHandler.post(new TakePicTask(this, 2));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(512);
        setContentView(2131427382);
        String tag = TAG;
        Log.i(tag, "onCreate+");
        String title = getIntent().getStringExtra("cameraTestTitle");
        this.mAutoTestMode = getIntent().getBooleanExtra("autoTestMode", false);
        String cameraId = getIntent().getStringExtra("cameraId");
        this.mRealOpenCameraId = cameraId;
        if (cameraId.equals("1")) {
            this.mIsFrontCamera = true;
        } else {
            this.mIsFrontCamera = false;
        }
        this.mIsShowCatchBtn = getIntent().getBooleanExtra("showCatchBtn", false);
        this.outtime = getIntent().getLongExtra("outTime", 30000L);
        this.mNeedSetExtendedSceneMode = getIntent().getBooleanExtra("NeedSetExtendedSceneMode", false);
        Log.i(tag, "onCreate,get mRealOpenCameraId:" + this.mRealOpenCameraId + " ,NeedSetExtendedSceneMode: " + this.mNeedSetExtendedSceneMode);
        this.mPhoneProduct = Build.PRODUCT.toLowerCase();
        this.mTextureView = (AutoFitTextureView) findViewById(2131231396);
        Button button = (Button) findViewById(2131230876);
        this.takePictureButton = button;
        button.setOnClickListener(this);
        if (this.mIsShowCatchBtn) {
            this.takePictureButton.setVisibility(0);
        } else {
            this.takePictureButton.setVisibility(8);
        }
        this.mTextureView.setSurfaceTextureListener(this.mSurfaceTextureListener);
        this.mTextureView.setOnTextureTouchListener(this);
        this.mAutoFoucView = (CameraFocusView) findViewById(2131230903);
        this.mTitleTv = (TextView) findViewById(2131230906);
        this.mTitleTv.setText(title);
        // One capture is pending at start.
        this.mPendingUserCaptures = 1;
        startBackgroundThread();
        this.mVibrator = (Vibrator) getSystemService("vibrator");
        this.mHandler = new Handler(getMainLooper(), msg -> {
            if (msg.what == MSG_TIME_OUT || msg.what == MSG_HARD_WARE_CHECK_TIME_OUT) {
                autoTestFinish();
            }
            return true;
        });
        if (!this.mTextureView.isAvailable()) {
            Log.i(tag, "mTextureView.isAvailable() is false");
        }
        Log.i(tag, "onCreate-");
    }

    @Override
    public void onDestroy() {
        String tag = TAG;
        l0.c_2.logInfo(tag, "onDestroy+");
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
            this.surface = null;
        }
        AutoFitTextureView autoFitTextureView = this.mTextureView;
        if (autoFitTextureView != null) {
            SurfaceTexture surfaceTexture = autoFitTextureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            this.mTextureView = null;
        }
        this.mAutoFoucView.getHandler().removeCallbacksAndMessages(null);
        this.mAutoFoucView.setVisibility(8);
        if (this.mCameraDevice != null) {
            closeCamera();
        }
        stopBackgroundThread();
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler = null;
        super.onDestroy();
        Log.i(tag, "onDestroy-");
    }

    @Override
    public void onPause() {
        l0.c_2.logInfo(TAG, "** onPause **");
        if (this.mCameraDevice != null) {
            closeCamera();
        }
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logInfo(TAG, "** onResume **");
        parseIntent();
        startBackgroundThread();
        if (this.mTextureView.isAvailable()) {
            openCamera(this.mRealOpenCameraId, this.mTextureView.getWidth(), this.mTextureView.getHeight());
        } else {
            this.mTextureView.setSurfaceTextureListener(this.mSurfaceTextureListener);
        }
        this.mHandler.sendEmptyMessageDelayed(this.MSG_TIME_OUT, this.outtime);
    }

    @Override
    public void onTextureTouchEvent(MotionEvent motionEvent) {
        Log.d(TAG, "** onTextureTouchEvent **");
        if (this.mIsFrontCamera) {
            return;
        }
        if (motionEvent.getAction() == 0) {
            this.mAutoFoucView.getHandler().removeCallbacks(this.mFoucViewRunnable);
            int[] location = new int[2];
            this.mTextureView.getLocationOnScreen(location);
            Log.d(TAG, "** onTextureTouchEvent,TextureView.getWidth:" + this.mTextureView.getWidth() + ",TextureView.getHeight:" + this.mTextureView.getHeight() + ",mCaptureSize.getWidth:" + this.mCaptureSize.getWidth() + ",mCaptureSize hegiht:" + this.mCaptureSize.getHeight() + ",location[0]:" + location[0] + ",location[1]" + location[1] + ",TextureView.getLeft:" + this.mTextureView.getLeft() + ",TextureView.getTop:" + this.mTextureView.getTop());
            int focusViewWidth = this.mAutoFoucView.getLayoutParams().width;
            int focusViewHeight = this.mAutoFoucView.getLayoutParams().height;
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            this.mAutoFoucView.setVisibility(0);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.mAutoFoucView.getLayoutParams();
            // Example: a touch at x 540 with a 200 px wide focus view and the texture at screen x
            // 0 gives a left margin of 440.
            int leftMargin = (int) ((x - (focusViewWidth / 2)) + location[0]);
            int topMargin = (int) ((y - (focusViewHeight / 2)) + location[1]);
            marginLayoutParams.leftMargin = leftMargin;
            marginLayoutParams.topMargin = topMargin;
            this.mAutoFoucView.setLayoutParams(marginLayoutParams);
            this.mAutoFoucView.prepareFocus();
            onTouchFoucs(getMeteringRectangles(x, y, this.mTextureView.getWidth(), this.mTextureView.getHeight()));
        }
    }

    /**
     * Does nothing until a preview builder exists. Otherwise it sets the regions for both AF and
     * AE, AUTO AF with the start trigger, AE on and flash off, schedules the focus timeout task
     * for 10 seconds and makes this the repeating request with a selector-0 callback; foucsSucess
     * later restores continuous AF with an IDLE trigger.
     */
    public void onTouchFoucs(MeteringRectangle[] meteringRectangleArr) {
        CaptureRequest.Builder builder = this.mPreviewRequestBuilder;
        if (builder == null) {
            return;
        }
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangleArr);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangleArr);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 1);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
        this.mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, 0);
        this.mAutoFoucView.getHandler().postDelayed(this.mFoucsTimeout, 10000L);
        try {
            if (this.mCaptureSession != null) {
                this.mCaptureSession.setRepeatingRequest(this.mPreviewRequestBuilder.build(), new TakePicCaptureCallback(this, 0), this.mBackgroundHandler);
            }
        } catch (CameraAccessException unused) {
            Log.e(TAG, "setRepeatingRequest failed, ");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * Empty in this class; calling it has no effect.
     */
    public void processActuatorCheck() {
    }

    /**
     * Empty in this class; the builder is left unchanged.
     */
    public void setCameraHardwareCheck(CaptureRequest.Builder builder) {
    }
}
