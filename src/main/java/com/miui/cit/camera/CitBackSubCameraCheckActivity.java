/*
 * Runs an automatic check of the rear auxiliary cameras and reports the outcome to its caller
 * through setResult. On most products, onCreate gathers role ids from CitSetting, maps each one to
 * a real camera id through a CameraCharacteristics key, and launches CitTakePicActivity for the
 * first id. onActivityResult then moves mCurrentIdpostion through the list, posting MSG_TAKE_PIC
 * for the next id, and it finishes on the first failure or after the last success. For product
 * names containing "nitrogen" or "platina", it instead opens camera 2 with the legacy Camera API
 * on a SurfaceView and takes one JPEG after CAMERA_AUTO_TIME. That JPEG's decode decides the
 * result, and every path ends in autoTestFinish.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.miui.cit.Automatic;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.SystemProperty;
import com.miui.cit.view.CitBaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CitBackSubCameraCheckActivity extends CitBaseActivity implements Automatic{
    private static final String TAG = "CitBackSubCameraCheckActivity";
    /**
     * The outcome that autoTestFinish reports: true gives result code 1, and false gives -1.
     */
    public boolean testResult = false;
    /**
     * Index into mRoleCameraIdList of the camera under test. It stays -1 until onCreate starts the
     * first one, and the run ends once the index reaches the list size.
     */
    private int mCurrentIdpostion = -1;
    private final int MSG_TAKE_PIC = 1001;
    private final int MSG_TIME_OUT = 1002;
    /**
     * Delay in milliseconds between setting up the preview surface and the timed capture on the
     * legacy path.
     */
    private static final int CAMERA_AUTO_TIME = 3000;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private Handler mTakePicHandler;
    /**
     * Role ids as decimal strings, with no duplicates, kept in the order getRearSubCameraIds reads
     * them from CitSetting.
     */
    private ArrayList<String> mRoleCameraIdList = new ArrayList<>();
    /**
     * Maps role id to camera id and is filled by getCameraOpenId. Entries are only added or
     * overwritten, and never cleared between calls.
     */
    private HashMap<Integer, Integer> mCameraHashMap = new HashMap<>();
    private static final String KEY_CAMERA_ID = "com.xiaomi.cameraid.role.cameraId";
    /**
     * Characteristic read from each camera to learn its role id. Cameras that do not report it
     * yield null and are skipped.
     */
    private static final CameraCharacteristics.Key<Integer> CAMERA_ROLE_ID =
            new CameraCharacteristics.Key<>(KEY_CAMERA_ID, Integer.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "*onCreate event*");
        mTestPanelTextView.setText(R.string.cit_camera_rearsub);
        setPassFailBtnVisiblity(false);
        // Created without a looper argument on the thread running onCreate, so both messages are
        // handled there. MSG_TAKE_PIC reads mCurrentIdpostion when the message is delivered, after
        // onActivityResult has already advanced it.
        mTakePicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TAKE_PIC:
                        openCameraActivity(getCameraOpenId(mRoleCameraIdList.get(mCurrentIdpostion)));
                        break;
                    case MSG_TIME_OUT:
                        tackPictureOnTimer();
                        break;
                    default:
                        break;
                }
            }
        };
        // These products skip the role-id list entirely, and mCurrentIdpostion stays -1. The
        // result comes from the single timed capture that initView schedules.
        if (SystemProperty.getProductName().contains("nitrogen") || SystemProperty.getProductName().contains("platina")) {
            mSurfaceView = new SurfaceView(getApplicationContext());
            setContentView(mSurfaceView);
            initView();
            return;
        }
        getRearSubCameraIds();
        Log.i(TAG, "*onCreate event,mRoleCameraIdList.size() *" + mRoleCameraIdList.size());
        // An empty list finishes at once with testResult still false, so the caller receives -1.
        if (mRoleCameraIdList.size() > 0) {
            mCurrentIdpostion = 0;
            openCameraActivity(getCameraOpenId(mRoleCameraIdList.get(0)));
        } else {
            autoTestFinish();
            return;
        }
    }

    @Override
    protected void postDelayedAutoTask() {
        Log.i(TAG, "* in postDelayedAutoTask *");        
        return;
    }

    @Override
    public String getClassName() {
        return CitBackSubCameraCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitBackSubCameraCheckActivity.class.getSimpleName();
    }

    @Override
    protected void autoTestFinish() {
        Intent intent = new Intent();
        // Called at each point where the test ends. It returns 1 when testResult is true and -1
        // otherwise, with an empty Intent.
        setResult((testResult ? 1 : -1), intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "* onDestroy event *");
        // Drops any pending MSG_TAKE_PIC or MSG_TIME_OUT so that neither fires after the activity
        // is destroyed.
        mTakePicHandler.removeCallbacksAndMessages(null);
        mTakePicHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "* onActivityResult event,requestCode :" + requestCode + ",resultCode:" + resultCode);
        // Any result other than 1, including a cancelled child, fails the whole run at once, and
        // requestCode is not checked. Example with list ["5","7"]: the first child returns 1, the
        // index becomes 1, and the next launch is posted 2000 ms later. The second child returns
        // 1, the index becomes 2, which equals the size, so the run finishes with 1.
        if (resultCode == 1) {
            testResult = true; 
            mCurrentIdpostion++;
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

    /**
     * Reads seven camera ids from CitSetting, where -1 means not set. Each new id is appended as a
     * string, so an id returned by two getters is tested only once.
     */
    private void getRearSubCameraIds() {
        int tmpCameraId = CitSetting.get().getCameraIdDepth();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(String.valueOf(tmpCameraId)));
        }
        tmpCameraId = CitSetting.get().getCameraIdTele();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        tmpCameraId = CitSetting.get().getCamerIdMacro();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        tmpCameraId = CitSetting.get().getCameraIdUltra();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        tmpCameraId = CitSetting.get().getCameraIdRearSub();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        tmpCameraId = CitSetting.get().getCameraIdRearSubSecond();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        tmpCameraId = CitSetting.get().getCameraIdTele5x();
        if (-1 != tmpCameraId && !mRoleCameraIdList.contains(String.valueOf(tmpCameraId))) {
            mRoleCameraIdList.add(String.valueOf(tmpCameraId));
        }
        // The boot property and an "lmi" product name together drop one id from the list: value
        // "0" removes "22", and value "1" removes "20". An empty property, any other value or any
        // other product leaves the list unchanged.
        String configeType = SystemProperties.get("ro.boot.camera.config", "");
        Compate compate = CompateMgr.getCompate("compate_type");
        String product = compate.getProductName().toLowerCase();
        if (!configeType.isEmpty()) {
            if ("0".equals(configeType) && product.contains("lmi")) {
                Log.d(TAG, "check J11(lmi) it's high config type");
                if (mRoleCameraIdList.contains("22")) {
                    mRoleCameraIdList.remove("22");
                }
            } else if ("1".equals(configeType) && product.contains("lmi")){
                Log.d(TAG, "check J11(lmi) it's low config type");
                if (mRoleCameraIdList.contains("20")) {
                    mRoleCameraIdList.remove("20");
                }
            }
        } else {
            Log.d(TAG, "** check configeType is Empty " );
        }
    }

    /**
     * Translates a role id into the id the camera service uses. Each call scans every camera,
     * records its role in mCameraHashMap, then looks up paramId. Example: if camera "3" reports
     * role 5, paramId "5" returns "3". An unknown role returns the empty string, while any
     * exception, including a paramId that is not a number, returns paramId unchanged.
     */
    private String getCameraOpenId(String paramId) {
        String realOpenedId = "";
        int cameraId = -1;
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = manager.getCameraIdList();
            for (String cameraId_temp : cameraIdList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId_temp);
                Integer roleId = characteristics.get(CAMERA_ROLE_ID);
                if (roleId != null) {
                    Log.e(TAG, "roleId = " + roleId + ", cameraId = " + cameraId_temp);
                    mCameraHashMap.put(roleId, Integer.valueOf(cameraId_temp));
                }
            }
            cameraId = mCameraHashMap.containsKey(Integer.valueOf(paramId)) ? mCameraHashMap.get(Integer.valueOf(paramId)) : -1;
            if (-1 != cameraId) {
                realOpenedId = String.valueOf(cameraId);
            } else {
                Log.e(TAG, " *******get the wrong roleCameraId****** ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            realOpenedId = paramId;
        }
        Log.d(TAG, " *******get the realOpenedId: " + realOpenedId);
        return realOpenedId;
    }

    /**
     * Launches the capture screen in automatic mode with no capture button. Its result code
     * returns to onActivityResult under request code 2.
     */
    private void openCameraActivity(String id) {
        Intent intent_omni = new Intent(this, CitTakePicActivity.class);
        Log.i(TAG, "* will jump to cameracheck activity, cameraId:" + id);
        // As the rear sub-camera auto test does: the picture screen captures by itself.
        intent_omni.putExtra("autoTestMode", true);
        intent_omni.putExtra("cameraId", id);
        intent_omni.putExtra("showCatchBtn", false);
        startActivityForResult(intent_omni, 2);
    }

    /**
     * Registers the callback that opens the camera, then schedules the capture. If the camera is
     * not open when MSG_TIME_OUT arrives, tackPictureOnTimer fails the test.
     */
    private void initView() {
        mSurfaceView.getHolder().setFixedSize(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        mTakePicHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, CAMERA_AUTO_TIME);
    }

    /**
     * Owns mCamera on the legacy path: it opens the camera when the surface size is known and
     * releases it when the surface goes away.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Fixed legacy camera index for this path. Any exception while opening the camera or
            // starting the preview ends the test with -1.
            int backId = 2;
            try {
                mCamera = Camera.open(backId);
                mCamera.setDisplayOrientation(90);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Camera.Parameters parameters = mCamera.getParameters();
            
                parameters.setPreviewSize(display.getWidth(), display.getHeight());
                parameters.setPreviewFrameRate(3);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.set("jpeg-quality", 85);
                parameters.setPictureSize(display.getWidth(), display.getHeight());
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Setting mCamera to null here makes a later timer report failure instead of using a
            // released camera.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Vibrates for 100 ms when the shutter fires.
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    };

    /**
     * Turns the flash off and takes one picture. Only the JPEG callback is passed, and it decides
     * the result.
     */
    private void tackPictureOnTimer() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.takePicture(mShutterCallback, null, new TakePictureCallback());
        } else {
            Logger.t(TAG).d("when tackPictureOnTimer mCamera is null");
            testResult = false;
            autoTestFinish();
        }
    }

    /**
     * Passes when the JPEG decodes and the copy rotated by 90 degrees is created. If decoding
     * returns null, bitmap.getWidth() throws, and the catch reports failure.
     */
    private final class TakePictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(90);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != null) {
                    testResult = true;
                } else {
                    testResult = false;
                }
                autoTestFinish();
            } catch (Exception e) {
                testResult = false;
                autoTestFinish();
            }
        }
    }
}
