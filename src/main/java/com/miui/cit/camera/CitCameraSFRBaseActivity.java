/*
 * Runs a one-shot camera SFR test. onCreate gets a test type and a per-camera config from the
 * subclass, resolves the platform camera id and chooses the picture size, preview size and file
 * name, then waits for the texture surface before opening the camera. The opened device gets a
 * session with two outputs, a preview surface and a one-image ImageReader; the capture button
 * stops preview and sends one still request. The reader callback runs on the background thread: it
 * strips RAW10 or YUV row padding, writes the file and passes its path to
 * SfrManager.processImageFormJNI, whose code becomes mResult. A 50-second timeout, or an early
 * failure, also ends the activity through autoTestFinish.
 */
package com.miui.cit.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.annotation.NonNull;
import android.annotation.Nullable;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cit.R;
import com.miui.cit.manager.SfrManager;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CitCameraSFRBaseActivity extends CitBaseActivity {

    private static String TAG = CitCameraSFRBaseActivity.class.getSimpleName();
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    /**
     * Custom characteristic key, looked up by this name with an Integer type; getCameraInfo
     * compares each camera's value of it with the configured camera id.
     */
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID = new CameraCharacteristics.Key<>(
            KEY_CAMERA_ID, Integer.class);

    /**
     * Test types returned by getImageFormat; onCreate maps RAW10 to ImageFormat.RAW10, RAW16 to
     * RAW_SENSOR, YUV420 to YUV_420_888, and any other value, JPEG included, to JPEG.
     */
    protected static final int CAMERA_TEST_TYPE_JPEG = 0;
    protected static final int CAMERA_TEST_TYPE_YUV420 = 1;
    protected static final int CAMERA_TEST_TYPE_RAW10 = 2;
    protected static final int CAMERA_TEST_TYPE_RAW16 = 3;


    /**
     * Per-camera config from the subclass, supplying the camera id, grid, points and thresholds
     * for processImage; null makes onCreate end the test.
     */
    private SfrManager.CameraSFRConfig mCameraConfig;

    /**
     * Maps display rotation to the JPEG_ORIENTATION set on the still request, e.g. ROTATION_0
     * gives 90 and ROTATION_270 gives 180.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Looper thread for preview and image callbacks, image processing and the posted device close;
     * created by startBackgroundThread and cleared by stopBackgroundThread.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ImageReader mImageReader;
    private File mFileDir;
    private Size mPreviewSize;
    private Size mPicSize;
    private CameraManager mCameraManager;
    protected CameraDevice mCameraDevice;
    protected CaptureRequest captureRequest;
    protected CaptureRequest.Builder previewRequestBuilder;
    protected CaptureRequest.Builder snapshotRequestBuilder;
    /**
     * Output surfaces handed to createCaptureSession, preview surface first and ImageReader
     * surface second; cleared and refilled for each session.
     */
    List<Surface> mSurface = new ArrayList<>();
    /**
     * Colour filter order passed to the analysis and placed in mPicName; stays null if the sensor
     * reports no arrangement or one not in the switch.
     */
    private String mCfaName;
    /**
     * File name inside mFileDir, built by getCameraInfo; its part before the first dot is the case
     * name given to the analysis.
     */
    private String mPicName;
    private int mImageFormat;

    /**
     * -1 until getCameraInfo runs; it first holds the config's role id, then the matching platform
     * id that openCamera uses.
     */
    private int mCameraId = -1;
    private TextureView mTextureView;
    protected CameraCaptureSession mCaptureSession;
    private Button mCaptureBtn;
	/**
	 * Code given to setResult: -1 fail (default), 1 pass, 5 when the analysis returns -2, 3 on
	 * timeout.
	 */
	protected int mResult = -1;

    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dm_camera_test);
        mContext = this;
        // Started here so the background handler exists before the first session registers the
        // reader listener on it.
        startBackgroundThread();

        mCaptureBtn = findViewById(R.id.btn_takepicture);
        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCaptureBtn.setClickable(false);
                takePicture();
            }
        });

        // mImageFormat must be set before getCameraInfo, which looks up output sizes for this
        // format and picks the file suffix from it.
        int testType = getImageFormat();
        if (testType == CAMERA_TEST_TYPE_RAW10) {
            mImageFormat = ImageFormat.RAW10;
        } else if (testType == CAMERA_TEST_TYPE_RAW16) {
            mImageFormat = ImageFormat.RAW_SENSOR;
        } else if (testType == CAMERA_TEST_TYPE_YUV420) {
            mImageFormat = ImageFormat.YUV_420_888;
        } else {
            mImageFormat = ImageFormat.JPEG;
        }
        mCameraConfig = getCameraSFRConfig();
        mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // 提前初始化cameraid picSize picName等
        if (!getCameraInfo() || mCameraConfig == null) {
            // getCameraInfo runs first; with a null config it returns false because mCameraId
            // stays -1. The test then ends with mResult still -1.
            showMessage(mContext.getString(R.string.cit_vga_camera_cameralist_fail));
            mHandler.post(checkFinishRunnable);
        } else {
            // Ends the test with result 3 if no analysis result arrives within 50,000 ms;
            // processImage cancels this before finishing.
            mHandler.postDelayed(checkTimeoutRunnable, 50 * 1000);
            mTextureView = (TextureView) findViewById(R.id.texture);
            // The camera is not opened until the texture surface exists; the listener calls
            // openCamera at that point.
            mTextureView.setSurfaceTextureListener(mTextureListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.removeMessages(1004);
        // Recreates the thread stopped in onPause; on the first resume it already exists, so
        // nothing changes.
        startBackgroundThread();
        // If the texture surface already exists, for example after a pause, its listener will not
        // fire again, so the camera is reopened here.
        if (mTextureView != null && mTextureView.isAvailable()
                && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Each part is created only when null, so repeated calls from onCreate, onResume and the
     * reader listener reuse one thread.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
        }
        if (mBackgroundHandler == null) {
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    /**
     * quitSafely lets messages already queued, such as the device close posted by closeCamera, run
     * before join returns; the fields are cleared only after a successful join.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toasts must be shown on the UI thread, and one caller is the background image task.
     */
    private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the camera chosen by getCameraInfo; with no handler given, the state callbacks run on
     * the calling thread's looper. Any exception ends the test with result -1.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        CitLog.d(TAG,"Before openCamera");
        try {
            // The request happens when the camera permission is missing; without the storage one
            // the camera is opened anyway.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
                CitLog.e(TAG,"failed to get permission");
                return;
            }

            mCameraManager.openCamera(String.valueOf(mCameraId), stateCallback, null);
        } catch (Exception e) {
            mResult = -1;
            e.printStackTrace();
            autoTestFinish();
        }
    }

    /**
     * onOpened stores the device and builds the session; createCameraSession, takePicture and
     * closeCamera all test mCameraDevice for null.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            //This is called when the camera is open
            CitLog.e(TAG,"camera Opened");
            mCameraDevice = cameraDevice;
            createCameraSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            mCameraDevice.close();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            CitLog.e(TAG,"camera error:" + error);
            // Clearing the field makes a later onConfigured or takePicture return early.
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }
    };

    /**
     * Builds the preview and still-capture requests and one session over both surfaces; needs the
     * texture's SurfaceTexture, mPreviewSize and mPicSize, all set before openCamera can be
     * reached.
     */
    private void createCameraSession() {
        CitLog.e(TAG,"createCameraSession+");
        try {
            if (null == mCameraDevice) {
                return;
            }
            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();

            // Preview buffers use the size from getCameraInfo, e.g. 1440x1080 for a 4000x3000
            // picture.
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice
                    .TEMPLATE_PREVIEW);
            // Preview uses 50 Hz antibanding, auto control mode and continuous-picture autofocus.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CameraMetadata
                    .CONTROL_AE_ANTIBANDING_MODE_50HZ);
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata
                    .CONTROL_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequestBuilder.addTarget(previewSurface);
            mSurface.clear();
            mSurface.add(previewSurface);
            // Reader at the full picture size in the chosen format, holding one image; the still
            // request targets only its surface.
            mImageReader = ImageReader.newInstance(mPicSize.getWidth(), mPicSize.getHeight(),
                    mImageFormat, 1);
            snapshotRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice
                    .TEMPLATE_STILL_CAPTURE);
            snapshotRequestBuilder.addTarget(mImageReader.getSurface());
            mSurface.add(mImageReader.getSurface());
            // JPEG_ORIENTATION only affects JPEG encoding; raw and YUV buffers are saved as
            // delivered.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            snapshotRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get
                    (rotation));
            // Image callbacks are delivered on the background thread.
            mImageReader.setOnImageAvailableListener(mReaderListener, mBackgroundHandler);


            // The session callbacks use the caller's looper because the handler argument is null.
            mCameraDevice.createCaptureSession(mSurface, new CameraCaptureSession
                    .StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    //The camera is already closed
                    CitLog.e(TAG,"onConfigured");
                    // The device may have been closed while the session was being configured.
                    if (null == mCameraDevice) {
                        return;
                    }
                    mCaptureSession = session;
                    try {
                        // The repeating preview runs until takePicture stops it.
                        mCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                                mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, null);

        } catch (CameraAccessException e) {
            // finish is called directly rather than autoTestFinish, so mResult is not passed to
            // setResult here.
            CitLog.e(TAG,"destory this activity because of exception");
            e.printStackTrace();
            finish();
        }
        CitLog.d(TAG,"createCameraSession-");
    }

    /**
     * Writes the bytes to mFileDir/mPicName, replacing any earlier file, and uses a fixed name if
     * mPicName is empty. The stream is closed even if write throws, and the IOException goes to
     * the caller's catch.
     */
    private void saveImg(byte[] bytes) throws IOException {
        CitLog.d(TAG,"saveImg+");
        OutputStream output = null;
        try {
            if (TextUtils.isEmpty(mPicName)) {
                mPicName = "erro.img";
            }
            File file = new File(mFileDir, mPicName);
            output = new FileOutputStream(file);
            output.write(bytes);


        } finally {
            if (null != output) {
                output.close();
            }
        }
        CitLog.d(TAG,"saveImg-");

    }

    /**
     * Runs on the background thread after saveImg. It reads the config's divider, grid and point
     * and threshold lists and runs the analysis on the saved file. It then maps the returned code
     * to mResult, cancels the timeout and posts the finish.
     */
    private void processImage() {
        CitLog.d(TAG,"processImage+");
        // The case name is mPicName up to its first dot, e.g.
        // CameraId_0_cfaName_RGGB_4000x3000_RAW10 from the .raw name.
        String case_name = mPicName.substring(0, mPicName.indexOf("."));
        int divFreq = mCameraConfig.getDivFreq();
        float gridH =  mCameraConfig.getGridH();
        float gridW = mCameraConfig.getGridW();
        List<Integer> points = mCameraConfig.getPoints();
        List<Double> sfrhs = mCameraConfig.getSFRH();
        List<Double> sfrvs = mCameraConfig.getSFRV();
        // The analysis call takes exactly four points and four horizontal and four vertical
        // thresholds; any other count fails the test without calling it.
        if(points.size() != 4 || sfrhs.size() !=4 || sfrvs.size() != 4){
            mResult = -1;
            CitLog.d(TAG,"CameraSFRConfig have erro");
            mHandler.removeCallbacks(checkTimeoutRunnable);
            mHandler.post(checkFinishRunnable);
            return;
        }
        // Arguments in order: case name, picture size, divider, saved file path, output directory
        // with a trailing slash, CFA order, a fixed 10-bit format label, grid height and width,
        // then the points and thresholds.
        int result = SfrManager.getInstance().processImageFormJNI(case_name,
                mPicSize.getWidth(), mPicSize.getHeight(), divFreq,
                new File(mFileDir, mPicName).getAbsolutePath(), mFileDir.getAbsolutePath() + "/",
                mCfaName, "MIPI_10BIT", gridH,gridW,
                points.get(0), points.get(1), points.get(2), points.get(3),
                sfrhs.get(0), sfrhs.get(1), sfrhs.get(2), sfrhs.get(3),
                sfrvs.get(0), sfrvs.get(1), sfrvs.get(2), sfrvs.get(3));
        CitLog.d(TAG,"processImageFormJNI = " + mCameraConfig.toString() + " result = " + result);
        // 0 means pass (1), -2 maps to 5, and -1 or any other code fails (-1).
        if (result == 0) {
            mResult = 1;
        } else if (result == -1) {
            mResult = -1;
        } else if (result == -2) {
            mResult = 5;
        } else {
            mResult = -1;
        }
        // The timeout is removed first so it cannot later replace mResult with 3.
        mHandler.removeCallbacks(checkTimeoutRunnable);
        mHandler.post(checkFinishRunnable);
        CitLog.d(TAG,"processImage-");
    }

    /**
     * Resolves the camera and fills mPicSize, mPreviewSize, mCfaName, mPicName and mFileDir.
     * Returns false if no camera matches or no output size exists for mImageFormat.
     */
    private boolean getCameraInfo() {
        boolean isCameraExist = false;
        String[] cameraIdList = null;
        // The config id is compared with each camera's role value, not with the platform id; -1
        // means there is no config.
        if (mCameraConfig != null) {
            mCameraId = mCameraConfig.getCameraId();
        }
        if (mCameraId == -1) {
            return isCameraExist;
        }
        try {
            cameraIdList = mCameraManager.getCameraIdList();
            // On a match, mCameraId becomes that camera's platform id; e.g. role 1 found on id "0"
            // gives 0. With no match, mCameraId keeps the role value and the method returns false.
            for (int i = 0; i < cameraIdList.length; i++) {
                String cameraId = cameraIdList[i];
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer roleId = characteristics.get(CAMERA_ROLE_ID);
                CitLog.d(TAG,"roleId = " + roleId + ", cameraId = " + cameraId + " mCameraId = " + mCameraId);
                if (roleId != null && roleId == mCameraId) {
                    mCameraId = Integer.valueOf(cameraId);
                    isCameraExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CitLog.d(TAG,"cameraIdList----> " + " " + Arrays.toString(cameraIdList) + " mCameraId = " + mCameraId);
            // If a lookup threw, the config id is instead compared directly with the platform ids
            // fetched so far.
            if (cameraIdList != null) {
                for (String id : cameraIdList) {
                    if (Integer.parseInt(id) == mCameraId) {
                        isCameraExist = true;
                        break;
                    }
                }
            }

        }

        // 获取关键信息
        if (isCameraExist) {
            try {
                CameraCharacteristics mCameraCharacteristics =
                        mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId));//拿到摄像头参数
                // The first size listed becomes the picture size; high-resolution sizes for the
                // format are tried first, then the regular ones.
                Size[] picSizes = mCameraCharacteristics.get
                        (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        .getHighResolutionOutputSizes(mImageFormat); // 高分辨率输出的尺寸
                if (picSizes == null || picSizes.length == 0) {
                    CitLog.e(TAG,"getHighResolutionOutputSizes returns null, will try to use getOutputSizes");
                    picSizes = mCameraCharacteristics.get
                            (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                            .getOutputSizes(mImageFormat);
                    if (picSizes == null || picSizes.length == 0) {
                        CitLog.e(TAG,"picSizes is still null, will stop and return flase");
                        return false;
                    }
                }
                mPicSize = picSizes[0];
                // The +0.1 raises the ratio slightly before the comparison. 4000x3000 gives about
                // 1.33 and a 1440x1080 preview; 4000x2250 gives about 1.78 and 1920x1080. Anything
                // smaller than 1920x1080 uses the picture size.
                float aspect = (float) (mPicSize.getWidth() + 0.1) / mPicSize.getHeight();
                if (mPicSize.getWidth() >= 1920 && mPicSize.getHeight() >= 1080) {
                    if (aspect > 1.5) {
                        mPreviewSize = new Size(1920, 1080);
                    } else {
                        mPreviewSize = new Size(1440, 1080);
                    }
                } else {
                    mPreviewSize = new Size(mPicSize.getWidth(), mPicSize.getHeight());
                }

                // The sensor's filter arrangement becomes the CFA text; with no match mCfaName
                // keeps its earlier value, and if that is null the name contains "null".
                Integer colorFormat = mCameraCharacteristics.get
                        (CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                if (colorFormat != null) {
                    switch (colorFormat) {

                        case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB:
                            mCfaName = "RGGB";
                            break;

                        case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG:
                            mCfaName = "GRBG";
                            break;


                        case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG:
                            mCfaName = "GBRG";
                            break;

                        case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR:
                            mCfaName = "BGGR";
                            break;

                        case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGB:
                            mCfaName = "RGB";
                            break;
                    }
                }
                // Example: camera 0, RGGB, 4000x3000 with RAW10 gives
                // CameraId_0_cfaName_RGGB_4000x3000_RAW10.raw.
                mPicName = "CameraId_" + mCameraId + "_cfaName_" + mCfaName + "_" + mPicSize.getWidth() +
                        "x" + mPicSize.getHeight();
                if (mImageFormat == ImageFormat.RAW10) {
                    mPicName = mPicName + "_RAW10.raw";
                } else if (mImageFormat == ImageFormat.RAW_SENSOR) {
                    mPicName = mPicName + "_RAW16.raw";
                } else if (mImageFormat == ImageFormat.YUV_420_888) {
                    mPicName = mPicName + ".yuv";
                } else {
                    mPicName = mPicName + ".jpeg";
                }
                // The output folder sits in the app's private data directory; mkdir creates only
                // this last level.
                mFileDir = new File(mContext.getDataDir() + "/cameraJX");
                if (!mFileDir.exists()) {
                    mFileDir.mkdir();
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return isCameraExist;
    }

    /**
     * openCamera waits for onSurfaceTextureAvailable; returning false from
     * onSurfaceTextureDestroyed means the TextureView does not release the SurfaceTexture itself.
     */
    TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int
                height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int
                height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture){
        }
    };

    /**
     * Stops the repeating preview, then sends one still request whose only target is the
     * ImageReader; the image arrives in mReaderListener. With no session, the button is re-enabled
     * for another try.
     */
    private void takePicture() {
        CitLog.e(TAG,"takePicture");
        if (null == mCameraDevice) {
            CitLog.e(TAG,"cameraDevice  is null");
            return;
        }
        if (null == mCaptureSession) {
            CitLog.e(TAG,"captureSession is null");
            mCaptureBtn.setClickable(true);
            return;
        }
        try {
            mCaptureSession.stopRepeating();
            mCaptureSession.capture(snapshotRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Work is posted to the background thread, which is restarted if onPause stopped it, so
     * copying, saving and analysis stay off the UI thread.
     */
    ImageReader.OnImageAvailableListener mReaderListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            CitLog.e(TAG,"onImageAvailable");
            if (mBackgroundHandler == null) {
                startBackgroundThread();
            }
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    Image image = null;
                    try {
                        // The reader holds one image, so the latest one is the captured still.
                        image = reader.acquireLatestImage();
                        for (int i = 0; i < image.getPlanes().length; i++) {
                            int rowStride = image.getPlanes()[i].getRowStride();
                            int pixelStride = image.getPlanes()[i].getPixelStride();
                            CitLog.d(TAG,"onImageAvailable rowStride[" + i + "] = " + rowStride);
                            CitLog.d(TAG,"onImageAvailable pixelStride[" + i + "] = "
                                    + pixelStride);

                        }
                        if (mImageFormat == ImageFormat.RAW10) { // CAMERA_TEST_TYPE_RAW10
                            CitLog.d(TAG,"CAMERA_TEST_TYPE_RAW10 onImageAvailable size need to modify");
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            byte[] bytes = new byte[buffer.capacity()];
                            buffer.get(bytes);
                            int rowStride = image.getPlanes()[0].getRowStride();
                            // RAW10 packs 4 pixels into 5 bytes, so a row has width*5/4 bytes,
                            // rounded up to a multiple of 8. Width 4056 gives 5070, rounded to
                            // 5072; width 4000 gives 5000, which needs no rounding.
                            int realSize = mPicSize.getWidth() * 5 / 4;
                            int myBufferAlignment = realSize;
                            // 行长度按8字节对齐
                            if (myBufferAlignment % 8 > 0) {
                                myBufferAlignment = (myBufferAlignment / 8 + 1) * 8;
                                CitLog.d(TAG,"raw buffer alignment is " + myBufferAlignment);
                            }
                            // Each output row copies realSize bytes from its source row, which
                            // starts at a multiple of rowStride; bytes past realSize in an aligned
                            // row stay zero.
                            byte[] realBytes = new byte[mPicSize.getHeight() * myBufferAlignment];
                            for (int i = 0; i < mPicSize.getHeight(); i++) {
                                int j;
                                for (j = 0; j < realSize; j++) {
                                    realBytes[i * myBufferAlignment + j] = bytes[i * rowStride + j];
                                }
                            }
                            // 截掉pad
                            saveImg(realBytes);
                        } else {
                            if (mImageFormat == ImageFormat.YUV_420_888) {
                                CitLog.d(TAG,"CAMERA_TEST_TYPE_YUV420");
                                ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
                                ByteBuffer bufferV = image.getPlanes()[2].getBuffer();
                                // Y plane bytes start at offset 0 and plane 2's bytes start at
                                // yLength, in a buffer 1.5 times the Y size measured with the Y
                                // row stride.
                                int rowStride = image.getPlanes()[0].getRowStride();
                                int yLength = mPicSize.getHeight() * rowStride;
                                byte[] bytes = new byte[yLength * 3 / 2];
                                bufferY.get(bytes, 0, bufferY.remaining());
                                bufferV.get(bytes, yLength, bufferV.remaining());
                                // ------需要把padding去掉---------------
                                if (rowStride > mPicSize.getWidth()) {
                                    // When the stride is wider than the picture, each of the
                                    // height*3/2 rows is cut to width bytes; e.g. width 4000 with
                                    // stride 4032 drops 32 bytes per row.
                                    int padding = mPicSize.getWidth();
                                    int paddingSize = rowStride - padding;
                                    byte[] realBytes = new byte[mPicSize.getHeight() * padding * 3 / 2];
                                    for (int i = 0; i < mPicSize.getHeight() * 3 / 2; i++) {
                                        int j;
                                        for (j = 0; j < padding; j++) {
                                            realBytes[i * padding + j] = bytes[i * rowStride + j];
                                        }
                                    }
                                    // 截掉pad
                                    saveImg(realBytes);
                                } else {
                                    saveImg(bytes);
                                }
                            } else {
                                // For JPEG and RAW16, the first plane's buffer is written whole.
                                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                                byte[] bytes = new byte[buffer.capacity()];
                                buffer.get(bytes);
                                saveImg(bytes);
                            }
                        }
                        // The analysis reads the image from disk, so it runs only after saveImg
                        // has written it.
                        showMessage(mContext.getString(R.string.cit_camerasfr_test));
                        processImage();

                    } catch (Exception e) {
                        // Failures are only logged and no finish is posted here, so the test then
                        // ends through the timeout with result 3.
                        e.printStackTrace();
                    } finally {
                        // Closing the image frees the reader's single slot.
                        if (image != null) {
                            image.close();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is closed before the thread stops, so the posted device close runs during
        // quitSafely.
        closeCamera();
        stopBackgroundThread();
    }

    private void closeCamera() {
        CitLog.d(TAG,"closeCamera");

        // The session closes first, then the device on the background thread, then the reader.
        if (null != mCaptureSession) {
            mCaptureSession.close();
            mCaptureSession = null;
        }

        if (null != mCameraDevice) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            });

        }

        if (null != mImageReader) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Ends the test with whatever mResult currently holds.
     */
    private Runnable checkFinishRunnable = () -> autoTestFinish();

    /**
     * Sets result 3 before finishing.
     */
    private Runnable checkTimeoutRunnable = () -> {
        mResult = 3;
        autoTestFinish();
    };

    /**
     * Re-enables the capture button, returns mResult as the activity result and closes the
     * activity.
     */
    @Override
    protected void autoTestFinish() {
        mCaptureBtn.setClickable(true);
        Intent intent = new Intent();

        this.setResult(mResult, intent);
        this.finish();
    }
    
    /**
     * Should return a CAMERA_TEST_TYPE constant; an unknown value is treated as JPEG.
     */
    protected abstract int getImageFormat();

    /**
     * May return null, which makes onCreate show the camera-list failure message and end the test.
     */
    protected abstract SfrManager.CameraSFRConfig getCameraSFRConfig();
}
