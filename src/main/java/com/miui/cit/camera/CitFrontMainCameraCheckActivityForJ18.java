/*
 * Front main camera check that waits for the phone's fold state before opening the camera.
 * startTest registers a sensor listener and polls on the main looper every 500 ms. Once
 * isFoldStatus is true, the listener is dropped, the base class maps the configured id to an open
 * id, and the camera activity is opened. If no open id comes back, the activity finishes instead.
 * getCameraId reads "camera_id_front_main" from the "home_front_main_test_j18" config on every
 * call. onDestroy cancels pending polls and unregisters the listener.
 */
package com.miui.cit.camera;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.miui.cit.CitApplication;
import com.miui.cit.manager.HomeMenuConfigManager;

public class CitFrontMainCameraCheckActivityForJ18 extends CitCameraCheckActivity {
    static final String TAG = CitFrontMainCameraCheckActivityForJ18.class.getSimpleName();
    private static final int MSG_CHECK_STATUS = 1001;
    private static final int SCREEN_CHANGE_SENSOR = 33171087;
    /**
     * Starts true. Unless something clears it before the first poll, the camera opens on the first
     * check, 500 ms after startTest.
     */
    public boolean isFoldStatus = true;
    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;
    private Handler mWorkHandler;

    // Accessors used by the helper classes to reach the superclass implementations.
    public static String access$201(CitFrontMainCameraCheckActivityForJ18 activity, String cameraId) {
        // Calls the private super$ bridge, so the base class's getCameraOpenId runs even though it
        // is reached from a lambda in this subclass.
        return activity.super$getCameraOpenId(cameraId);
    }

    public static void access$301(CitFrontMainCameraCheckActivityForJ18 activity, String cameraId, boolean flag) {
        activity.super$openCameraActivity(cameraId, flag);
    }

    @Override
    public boolean getIsShowBtn() {
        return true;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131689853);
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(2131689853);
    }

    @Override
    public String getClassName() {
        return CitFrontMainCameraCheckActivityForJ18.class.getName();
    }

    @Override
    public void startTest() {
        // Replaces the base startTest completely, since super.startTest is never called. The
        // camera is opened from the poll handler instead.
        this.mSensorManager = (SensorManager) CitApplication.getApp().getSystemService("sensor");
        this.mSensorEventListener = new FoldStateSensorListener(this);
        this.mSensorManager.registerListener(this.mSensorEventListener, this.mSensorManager.getDefaultSensor(SCREEN_CHANGE_SENSOR), SensorManager.SENSOR_DELAY_NORMAL);
        this.mWorkHandler = new Handler(android.os.Looper.getMainLooper(), msg -> {
            // Any other message code returns false and falls through to the handler's default
            // handling. Each status check returns true.
            if (msg.what != MSG_CHECK_STATUS) {
                return false;
            }
            // The front camera sits on the cover screen: it is opened once the phone is folded.
            if (this.isFoldStatus) {
                this.mSensorManager.unregisterListener(this.mSensorEventListener);
                // The configured id from getCameraId is turned into the id actually opened by the
                // base getCameraOpenId.
                String realCameraId = access$201(this, getCameraId());
                if (realCameraId.isEmpty()) {
                    finish();
                } else {
                    access$301(this, realCameraId, getIsShowBtn());
                }
            } else {
                l0.c_2.logDebug(TAG, "** not folded yet, check again later");
                // The check re-posts itself, so polling repeats every 500 ms until the fold is
                // seen or onDestroy empties the queue.
                this.mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 500);
            }
            return true;
        });
        this.mWorkHandler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 500);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131689754);
    }

    @Override
    public String getCameraId() {
        String valueOf = String.valueOf(HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_front_main_test_j18").get("camera_id_front_main"));
        String str = TAG;
        l0.c_2.logDebug(str, "** get camera id: " + valueOf);
        if (valueOf.isEmpty()) {
            l0.c_2.logDebug(str, "!! get camera id is empty or null ");
            finish();
        }
        return valueOf;
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler handler = this.mWorkHandler;
        if (handler != null) {
            // Clearing every pending message keeps a queued check from opening the camera after
            // the activity is destroyed.
            handler.removeCallbacksAndMessages((Object) null);
            this.mWorkHandler = null;
        }
        // Both fields stay null if startTest never ran, and then there is nothing to unregister.
        if (this.mSensorManager != null && this.mSensorEventListener != null) {
            this.mSensorManager.unregisterListener(this.mSensorEventListener);
        }
    }

    private String super$getCameraOpenId(String cameraId) {
        return super.getCameraOpenId(cameraId);
    }

    private void super$openCameraActivity(String cameraId, boolean flag) {
        super.openCameraActivity(cameraId, flag);
    }
}
