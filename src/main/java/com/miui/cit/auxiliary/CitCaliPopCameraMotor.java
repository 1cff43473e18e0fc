/*
 * Calibrates a pop-up camera motor through the system service registered as popupcamera, reached
 * by reflection because its manager interface is loaded by class name. onCreate fetches the binder
 * from android.os.ServiceManager, wraps it with the stub's asInterface, and caches Method handles
 * for the popup, take-back, calibration and status calls. initResources attaches a click listener
 * to the calibration button and creates a MotorWorkHandler on a dedicated HandlerThread.
 * caliMotorReflect and checkCaliResultReflect wrap the cached calls, and updateMotorCheckUi posts
 * work back to the UI thread.
 */
package com.miui.cit.auxiliary;

import com.miui.cit.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;

public class CitCaliPopCameraMotor extends CitBaseActivity {

  @Override
  public int getSubContentView() {
    
    return R.layout.cit_cali_pop_camera_motor_layout;
  }

  Button mBtnMotorCalibration;
  TextView mTvTips;
  private static final String TAG = "CitCaliPopCameraActivityReflect";
  /**
   * Debounce window in milliseconds used by isClickTooFast.
   */
  private static final int FAST_CLICK_DELAY_TIME = 7000;
  private static final int MSG_CLOSE_LEDS = 1001;
  private static final int MSG_OPEN_LEDS = 1002;
  private static final int MSG_POPUP_CAMERA = 1003;
  private static final int MSG_TAKE_BACK_CAMERA = 1004;
  private static final int MSG_CHECK_POPUP_RESULT = 1005;
  private static final int MSG_CHECK_TAKE_BACK_RESULT = 1006;
  private static final int MSG_CALI_POP_CAMERA_MOTOR = 1007;
  private static final int MSG_CHECK_CALI_POP_CAMERA_MOTOR_RES = 1008;
  private static final int MOTOR_STATUS_POPUP_OK = 11;
  private static final int MOTOR_STATUS_TAKEBACK_OK = 13;
  private static final int MOTOR_CALI_RES_OK = 17;
  private static final int MOTOR_CALI_RES_ERROR = 18;
  Handler mHandler;
  private HandlerThread mHandlerThread;
  private long lastClickTime = 0;
  /**
   * Static, so a single value is shared by every instance of this activity and outlives any one of
   * them.
   */
  private static int mMotorCaliRes;
  boolean isCheckMotorSuccess = false;

  // ispopUpCameraManager
  private Object oIpopUpCameraManager;
  /**
   * Each stays null if the reflective lookup in onCreate fails; the wrappers below then catch the
   * resulting exception and log it.
   */
  private Method popUpMethod;
  private Method takeBackMethod;
  private Method getCaliMotorResMethod;
  private Method caliMotorMethod;
  private Method getStateMethod;

  public static String getTitle(Context aContext) {
    String summary = aContext.getString(R.string.cit_auxiliary_test_item_camera_motor_cali);
    return summary;
  }

    /**
   * 防止快速点击
 */
final boolean isClickTooFast() {
    // Example: an accepted click at 10000 ms stores 10000; a click at 15000 is rejected (5000 <
    // 7000) and does not move the mark, so a click at 17000 is accepted. The first click always
    // passes because lastClickTime starts at 0.
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
        return true;
    }
    lastClickTime = currentTime;
    return false;
}

  /**
   * Built when the object is constructed, so it already exists when initResources attaches it to
   * the button.
   */
  private final View.OnClickListener mMotorCalibrationListener = new MotorCalibrationClickListener(this, 1);
  @Override
  public void initResources()
  {
      super.initResources();
      mBtnMotorCalibration = (Button) findViewById(R.id.btn_motor_calibration);
      mBtnMotorCalibration.setOnClickListener(mMotorCalibrationListener);
      mTvTips = (TextView) findViewById(R.id.tv_camera_tips);
      // Work for mHandler runs on this thread's looper, not the UI thread; onDestroy stops it.
      mHandlerThread = new HandlerThread("workThread");
      mHandlerThread.start();
      mHandler = new MotorWorkHandler(this, mHandlerThread.getLooper(), 4);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPassButtonEnable(false);
    Log.d(TAG, "**** in CitCaliPopCameraMotor onCreate ****");
    try {
        final String SERVICE_NAME = "popupcamera";
        Class<?> serviceClass = Class.forName("android.os.ServiceManager");
        Method getService = serviceClass.getMethod("getService", String.class);
        Class<?> iPopUpCameraManager = Class.forName("miui.popupcamera.IPopupCameraManager$Stub");
        Method asInterface = iPopUpCameraManager.getMethod("asInterface", IBinder.class);
        // getService is static, hence the null receiver. If no binder is registered, asInterface
        // yields null and the getClass call below throws, which the catch only logs, leaving every
        // Method field null.
        Object oIBinder = getService.invoke(null, SERVICE_NAME);
        Object[] isOBinder = new Object[1];
        isOBinder[0] = oIBinder;
        oIpopUpCameraManager = asInterface.invoke(null, isOBinder);
        // getDeclaredMethod searches only the concrete proxy class itself; setAccessible lets each
        // method be invoked regardless of its access modifier.
        popUpMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("popupMotor");
        popUpMethod.setAccessible(true);
        getStateMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("getMotorStatus");
        getStateMethod.setAccessible(true);
        takeBackMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("takebackMotor");
        takeBackMethod.setAccessible(true);
        caliMotorMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("calibrationMotor");
        caliMotorMethod.setAccessible(true);
        // The calibration result is read through the same getMotorStatus method as the state, so
        // checkCaliResultReflect returns the current motor status value.
        getCaliMotorResMethod = oIpopUpCameraManager.getClass().getDeclaredMethod("getMotorStatus");
        getCaliMotorResMethod.setAccessible(true);
    } catch (Exception e) {
        Log.i(TAG, "reject PopupCameraManagerService error:  " + e.toString());
    }

  }

  final void caliMotorReflect() {
    try {
        caliMotorMethod.invoke(oIpopUpCameraManager);
    } catch (Exception e) {
        Log.e(TAG, "caliMotorMethod error:  " + e.toString());
    }
  }

  final int checkCaliResultReflect() {
    // Returns -1 when the call throws, including when the Method or manager is null. A successful
    // call returns the status unboxed from the reflective Object result.
    int caliCameraMotorRes = -1;
    try {
        caliCameraMotorRes = (int) getCaliMotorResMethod.invoke(oIpopUpCameraManager);
        Log.d(TAG, "caliMotorResMethod res:  " + caliCameraMotorRes);
    } catch (Exception e) {
        Log.e(TAG, "caliMotorResMethod error:  " + e.toString());
    }
    return caliCameraMotorRes;
  }

  final void updateMotorCheckUi() {
    // AuxiliaryRunnable with code 2 runs on the UI thread, so this may be called from the worker
    // thread.
    runOnUiThread(new AuxiliaryRunnable(2, this));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onFailClickListener() {
    super.onFailClickListener();
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d(TAG, "onStop");

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");

    // After the thread is told to quit, pending messages and callbacks are removed and mHandler is
    // nulled, so anything posting to it afterwards must check for null.
    mHandlerThread.quitSafely();
    if (mHandler != null) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
  }

  public String getDescription() {
    return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_camera_motor_cali);
  }

  public String getItemTitle() {
    return CitApplication.getApp().getString(R.string.cit_auxiliary_test_item_camera_motor_cali);
  }

  @Override
  public String getSummary(Context context) {
    return context.getString(R.string.cit_auxiliary_test_item_camera_motor_cali);
  }

  @Override
  public String getClassName() {
    return CitCaliPopCameraMotor.class.getName();
  }
}
