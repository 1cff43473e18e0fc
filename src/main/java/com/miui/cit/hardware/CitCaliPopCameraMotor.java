/*
 * Runs a pop-up camera motor calibration test screen. onCreate reaches the "popupcamera" system
 * service by reflection through ServiceManager and the IPopupCameraManager stub, then caches the
 * reflected methods. initResources wires the button and starts a worker HandlerThread. A click
 * posts a calibrate message, then a check message 7000 ms later that reads getMotorStatus. A
 * result of 17 enables the pass button, and any other result shows failure. onDestroy stops the
 * worker and clears its queue.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;

public class CitCaliPopCameraMotor extends CitBaseActivity {
    private static final String TAG = "CitCaliPopCameraActivityReflect";
    private TextView mTvTips;
    private static final int MOTOR_STATUS_POPUP_OK = 11;
    private static final int MOTOR_STATUS_TAKEBACK_OK = 13;

    /**
     * Only MSG_CALI_POP_CAMERA_MOTOR and MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES are handled by
     * mHandler. Any other code reaches the default branch and is only logged.
     */
    private static final int MSG_CLOSE_LEDS = 1001;
    private static final int MSG_OPEN_LEDS = 1002;
    private static final int MSG_POPUP_CAMERA = 1003;
    private static final int MSG_TAKE_BACK_CAMERA = 1004;
    private static final int MSG_CHECK_POPUP_RESULT = 1005;
    private static final int MSG_CHECK_TAKE_BACK_RESULT = 1006;
    private static final int MSG_CALI_POP_CAMERA_MOTOR = 1007;
    private static final int MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES = 1008;

    /**
     * The status read after calibration is compared with 17 alone. Any other value, including 18
     * or the -1 returned when the reflective call fails, counts as failure.
     */
    private static final int MOTOR_CALI_RES_OK = 17;
    private static final int MOTOR_CALI_RES_ERROR = 18;
    /**
     * Serves as both the minimum gap between accepted clicks and the delay before the result
     * check, so no new calibration can start while a check is pending. For example, a click at t=0
     * schedules the check at t=7000, and a click at t=5000 is rejected because 5000 < 7000.
     */
    private static final int FAST_CLICK_DELAY_TIME = 7000;

    private Button mBtnMotorCalibration;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Stays null if the reflective lookup in onCreate fails. Later invoke calls then throw, are
     * caught and logged, and the check reports failure.
     */
    private Object oIpopUpCameraManager;
    private Method popUpMethod;
    private Method getStateMethod;
    private Method takeBackMethod;
    private Method caliMotorMethod;
    private Method getCaliMotorResMethod;

    private static int mMotorCaliRes;

    /**
     * Starting at 0 means the first click always passes, because the current time minus 0 far
     * exceeds 7000.
     */
    private long lastClickTime = 0;
    /**
     * Written on the worker thread and read inside the runnable posted to the UI thread by
     * updateMotorCheckUi.
     */
    private boolean isCheckMotorSuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pass button stays disabled until a calibration check succeeds.
        setPassButtonEnable(false);
        Log.d(TAG, "**** in CitPopCameraTestActivityReflect onCreate ****");

        try {
            // Chain: look up the "popupcamera" binder, wrap it with asInterface into a manager
            // proxy, then resolve methods on the proxy's runtime class.
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", String.class);
            Object oPopupCameraService = getService.invoke(null, "popupcamera");
            Class<?> cStub = Class.forName("miui.popupcamera.IPopupCameraManager$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            oIpopUpCameraManager = asInterface.invoke(null, oPopupCameraService);
            popUpMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("popupMotor");
            popUpMethod.setAccessible(true);
            getStateMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("getMotorStatus");
            getStateMethod.setAccessible(true);
            takeBackMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("takebackMotor");
            takeBackMethod.setAccessible(true);
            caliMotorMethod=oIpopUpCameraManager.getClass().getDeclaredMethod("calibrationMotor");
            caliMotorMethod.setAccessible(true);
            // Resolved from the same getMotorStatus method as getStateMethod, so the calibration
            // result is read from the motor status.
            getCaliMotorResMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("getMotorStatus");
            getCaliMotorResMethod.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, "reject PopupCameraManagerService error:" + "  " + e.toString());
        }
    }

    @Override
    protected void initResources() {
        super.initResources();
        mBtnMotorCalibration = findViewById(R.id.btn_motor_calibration);
        mBtnMotorCalibration.setOnClickListener(mMotorCalibrationListener);
        mTvTips = findViewById(R.id.tv_tips);

        // The reflective service calls run on this worker looper instead of the UI thread.
        // Messages are processed one at a time in order, so calibration always runs before its
        // delayed check.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, " now ,it's run in " + Thread.currentThread().getName());
                switch (msg.what) {
                    case MSG_CALI_POP_CAMERA_MOTOR: {
                        caliMotorReflect();
                        break;
                    }
                    case MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES: {
                        // checkCaliResultReflect returns -1 when the call fails, which lands in
                        // the failure branch.
                        if (checkCaliResultReflect() == MOTOR_CALI_RES_OK) {
                            isCheckMotorSuccess = true;
                        } else {
                            isCheckMotorSuccess = false;
                        }
                        // Posts to the UI thread itself, because this handler runs on the worker
                        // thread.
                        updateMotorCheckUi();
                        break;
                    }

                    default: {
                        Log.d(TAG, "not match any case,default");
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected int getSubContentView() {
        return R.layout.layout_cali_pop_camera_motor;
    }

    @Override
    public void onFailClickListener() {
        super.onFailClickListener();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // quitSafely stops the looper after messages already due, dropping delayed ones such as a
        // pending result check. The handler is then cleared and nulled.
        mHandlerThread.quitSafely();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public String getClassName() {
        return CitCaliPopCameraMotor.class.getName();
    }

    @Override
    public String description() {
        return CitApplication.getApp().getString(R.string.motor_calibration);
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.motor_calibration);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.motor_calibration);
    }

    private View.OnClickListener mMotorCalibrationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A rejected click changes nothing, and the button stays in its current state.
            if (isClickTooFast()) {
                return;
            }
            Log.d(TAG, "Motor calibration is clicked");
            // Disabled until updateMotorCheckUi re-enables it after the check, whatever the
            // outcome.
            mBtnMotorCalibration.setEnabled(false);
            // reset status
            mTvTips.setText(R.string.cit_front_camera_motor_cali_tips);
            // Calibration runs immediately on the worker, and the status check is queued
            // FAST_CLICK_DELAY_TIME later on the same queue.
            mHandler.sendEmptyMessage(MSG_CALI_POP_CAMERA_MOTOR);
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES, FAST_CLICK_DELAY_TIME);
        }
    };

    private boolean isClickTooFast() {
        // lastClickTime is updated only when a click is accepted, so rejected clicks do not extend
        // the 7000 ms window.
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    private int checkCaliResultReflect() {
        int res = -1;
        try {
            // The cast unboxes the returned Integer. A null result or a failed invoke throws, is
            // caught, and leaves res at -1.
            res = ((int) getCaliMotorResMethod.invoke(oIpopUpCameraManager));
            Log.d(TAG, "caliMotorResMethod res:" + "  " + res);
        } catch (Exception e) {
            Log.e(TAG, "caliMotorResMethod error:" + "  " + e.toString());
        }
        return res;
    }

    private void caliMotorReflect() {
        try {
            caliMotorMethod.invoke(oIpopUpCameraManager);
        } catch (Exception e) {
            Log.e(TAG, "caliMotorMethod error:" + "  " + e.toString());
        }
    }

    private void updateMotorCheckUi() {
        // View changes must happen on the main thread, so the button and text updates are posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnMotorCalibration.setEnabled(true);
                if (isCheckMotorSuccess) {
                    mTvTips.setText(R.string.cit_front_camera_motor_cali_success);
                    setPassButtonEnable(true);
                } else {
                    mTvTips.setText(R.string.cit_front_camera_motor_cali_fail);
                    setPassButtonEnable(false);
                }
            }
        });
    }
}
