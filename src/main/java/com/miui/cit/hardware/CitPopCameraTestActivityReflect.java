/*
 * Tests a pop-up front camera by driving its motor through a system service reached only by
 * reflection. onCreate looks up the "popupcamera" binder, wraps it with
 * IPopupCameraManager$Stub.asInterface and caches popupMotor, takebackMotor and getMotorStatus as
 * Method objects. Button taps on the UI thread invoke the motor and post messages to a worker
 * HandlerThread. The worker reads the motor status, settles the pop and push outcomes and sends
 * verdicts back to the UI thread. Pass is enabled once all four test buttons were tapped and both
 * mCameraPopOk and mCameraPushOK are true.
 */
package com.miui.cit.hardware;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;

public class CitPopCameraTestActivityReflect extends CitBaseActivity {
    /**
     * Applies to one timestamp shared by every button, so any accepted tap blocks taps on all
     * buttons for 2000 ms.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    private static final String LED_BLUE_PATH = "/sys/class/leds/blue/brightness";
    private static final String LED_BLUE_RIGHT_PATH = "/sys/class/leds/blue-right/brightness";
    private static final String LED_GREEN_PATH = "/sys/class/leds/green/brightness";
    private static final String LED_GREEN_RIGHT_PATH = "/sys/class/leds/green-right/brightness";
    private static final String LED_RED_PATH = "/sys/class/leds/red/brightness";
    private static final String LED_RED_RIGHT_PATH = "/sys/class/leds/red-right/brightness";
    /**
     * Status codes returned by getMotorStatus. The pop-up check compares against 11, and only
     * onDestroy compares against 13.
     */
    private static final int MOTOR_STATUS_POPUP_OK = 11;
    private static final int MOTOR_STATUS_TAKEBACK_OK = 13;
    /**
     * Message codes for mHandler. The two check messages are sent 2000 ms or 4000 ms after a motor
     * command or button tap, not at once.
     */
    private static final int MSG_CHECK_POPUP_RESULT = 1005;
    private static final int MSG_CHECK_TAKE_BACK_RESULT = 1006;
    private static final int MSG_CLOSE_LEDS = 1001;
    private static final int MSG_OPEN_LEDS = 1002;
    private static final int MSG_POPUP_CAMERA = 1003;
    private static final int MSG_TAKE_BACK_CAMERA = 1004;
    private static final String TAG = "CitPopCameraTestActivityReflect";
    /**
     * This is static, so it is shared by every instance. It is written only by
     * checkCameraStateReflect, which is called at resume, before the pop-up check and at destroy.
     */
    static int mMotorState = 0;
    /**
     * Stays null when the reflective lookup in onCreate fails. Every invoke then throws
     * NullPointerException inside a catch(Exception), so motor calls and status reads only log.
     */
    private Method getStateMethod;
    Button mBtnCloseThirdColorLed;
    private Button mBtnMotorCalibration;
    Button mBtnOpenThirdColorLed;
    private Button mBtnPopCamera;
    Button mBtnPushCamera;
    boolean mCameraPopOk;
    boolean mCameraPushOK;
    boolean mCloseThirdColorLedBtnClicked;
    Handler mHandler;
    private HandlerThread mHandlerThread;
    boolean mOpenThirdColorLedBtnClicked;
    boolean mPopCameraBtnClicked;
    private String mProductName;
    boolean mPushCameraBtnClicked;
    /**
     * Proxy returned by asInterface; it is the receiver for all three cached methods.
     */
    private Object oIpopUpCameraManager;
    private Method popUpMethod;
    private Method takeBackMethod;
    private long lastClickTime = 0;
    /**
     * True only when the lowercased Build.DEVICE contains "lmi". It selects the delayed path for
     * the push verdict.
     */
    boolean mHaveRightLed = false;
    /**
     * An accepted tap pops the motor, schedules a status check 2000 ms later on the worker, and
     * unlocks the push and LED buttons. mPopCameraBtnClicked is set even if the motor never moves;
     * the motor outcome is tracked separately in mCameraPopOk.
     */
    private View.OnClickListener mPopCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CitPopCameraTestActivityReflect.this.isClickTooFast()) {
                CitPopCameraTestActivityReflect.this.popupCamera();
                CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_POPUP_RESULT, 2000);
                CitPopCameraTestActivityReflect.this.mBtnPushCamera.setEnabled(true);
                CitPopCameraTestActivityReflect.this.mBtnOpenThirdColorLed.setEnabled(true);
                CitPopCameraTestActivityReflect.this.mBtnCloseThirdColorLed.setEnabled(true);
                Log.d(CitPopCameraTestActivityReflect.TAG, "mBtnPopCamera is clicked");
                CitPopCameraTestActivityReflect.this.mPopCameraBtnClicked = true;
                CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
            }
        }
    };
    /**
     * An accepted tap retracts the motor and sends MSG_CLOSE_LEDS. That handler sets mCameraPushOK
     * at once when there is no right LED, or 4000 ms later through checkTakeBackResult when there
     * is one. No motor status is read for the push step.
     */
    private View.OnClickListener mPushCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CitPopCameraTestActivityReflect.this.isClickTooFast()) {
                CitPopCameraTestActivityReflect.this.takeBackCamera();
                CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessage(MSG_CLOSE_LEDS);
                Log.d(CitPopCameraTestActivityReflect.TAG, "mBtnPushCamera is clicked");
                CitPopCameraTestActivityReflect.this.mPushCameraBtnClicked = true;
                CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
            }
        }
    };
    /**
     * The LED buttons only record that they were tapped; openColorLeds and closeColorLeds just
     * post a log line.
     */
    private View.OnClickListener mOpenThirdColorLedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CitPopCameraTestActivityReflect.this.isClickTooFast()) {
                CitPopCameraTestActivityReflect.this.openColorLeds();
                Log.d(CitPopCameraTestActivityReflect.TAG, "mBtnOpenThirdColorLed is clicked");
                CitPopCameraTestActivityReflect.this.mOpenThirdColorLedBtnClicked = true;
                CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
            }
        }
    };
    private View.OnClickListener mCloseThirdColorLedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CitPopCameraTestActivityReflect.this.isClickTooFast()) {
                CitPopCameraTestActivityReflect.this.closeColorLeds();
                Log.d(CitPopCameraTestActivityReflect.TAG, "mBtnCloseThirdColorLed is clicked");
                CitPopCameraTestActivityReflect.this.mCloseThirdColorLedBtnClicked = true;
                CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
            }
        }
    };
    /**
     * This button is hidden in initResources and its listener only logs, but an accepted tap still
     * starts the shared 2000 ms debounce window.
     */
    private View.OnClickListener mMotorCalibrationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CitPopCameraTestActivityReflect.this.isClickTooFast()) {
                Log.d(CitPopCameraTestActivityReflect.TAG, "mBtnMotorCalibration is clicked");
            }
        }
    };

    public static String getTitle(Context context) {
        return context.getString(2131690436);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690436);
    }

    @Override
    public void initResources() {
        super.initResources();
        this.mBtnPopCamera = (Button) findViewById(2131230867);
        this.mBtnPushCamera = (Button) findViewById(2131230868);
        this.mBtnOpenThirdColorLed = (Button) findViewById(2131230865);
        this.mBtnCloseThirdColorLed = (Button) findViewById(2131230843);
        // Push and LED buttons stay disabled until the first accepted pop tap, so the pop step
        // must come first.
        this.mBtnPushCamera.setEnabled(false);
        this.mBtnOpenThirdColorLed.setEnabled(false);
        this.mBtnCloseThirdColorLed.setEnabled(false);
        Button button = (Button) findViewById(2131230855);
        this.mBtnMotorCalibration = button;
        // 8 is View.GONE, so the calibration button takes no layout space.
        button.setVisibility(8);
        this.mBtnPopCamera.setOnClickListener(this.mPopCameraListener);
        this.mBtnPushCamera.setOnClickListener(this.mPushCameraListener);
        this.mBtnOpenThirdColorLed.setOnClickListener(this.mOpenThirdColorLedListener);
        this.mBtnCloseThirdColorLed.setOnClickListener(this.mCloseThirdColorLedListener);
        this.mBtnMotorCalibration.setOnClickListener(this.mMotorCalibrationListener);
        HandlerThread handlerThread = new HandlerThread("workThread");
        this.mHandlerThread = handlerThread;
        handlerThread.start();
        // Reflective binder calls and delayed checks run on the worker looper. Verdicts that touch
        // views go through runOnUiThread in checkPopupResult and checkTakeBackResult. Each message
        // takes exactly one branch of the if chain below.
        this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(CitPopCameraTestActivityReflect.TAG, "mHandler.handleMessage:" + msg.what);
                int i = msg.what;
                if (i != MSG_CLOSE_LEDS) {
                    if (i != MSG_OPEN_LEDS) {
                        if (i != MSG_POPUP_CAMERA) {
                            if (i != MSG_TAKE_BACK_CAMERA) {
                                switch (i) {
                                    // The status is refreshed first, so checkPopupResult judges
                                    // the motor position after the 2000 ms wait rather than a
                                    // value read earlier.
                                    case MSG_CHECK_POPUP_RESULT:
                                        CitPopCameraTestActivityReflect.this.checkCameraStateReflect();
                                        CitPopCameraTestActivityReflect.this.checkPopupResult();
                                        return;
                                    case MSG_CHECK_TAKE_BACK_RESULT:
                                        CitPopCameraTestActivityReflect.this.checkTakeBackResult();
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // MSG_TAKE_BACK_CAMERA retracts the motor. checkPopupResult sends it
                            // 2000 ms after a failed pop-up.
                            CitPopCameraTestActivityReflect.this.takeBackCamera();
                        } else if (CitPopCameraTestActivityReflect.isFrontCameraPulled()) {
                            CitPopCameraTestActivityReflect.this.mCameraPopOk = true;
                            CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
                        } else {
                            CitPopCameraTestActivityReflect.this.mCameraPopOk = false;
                            CitPopCameraTestActivityReflect.this.popupCamera();
                            CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_POPUP_RESULT, 2000);
                        }
                    } else {
                        // MSG_OPEN_LEDS: with a right LED it logs through openColorLeds and
                        // schedules a retract 2000 ms later. Otherwise it marks the push OK
                        // without calling modifyPassButtonStatus, so Pass waits for the next call
                        // that checks the flags.
                        CitPopCameraTestActivityReflect citPopCameraTestActivityReflect = CitPopCameraTestActivityReflect.this;
                        if (citPopCameraTestActivityReflect.mHaveRightLed) {
                            citPopCameraTestActivityReflect.openColorLeds();
                            CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessageDelayed(MSG_TAKE_BACK_CAMERA, 2000);
                            return;
                        }
                        citPopCameraTestActivityReflect.mCameraPushOK = true;
                    }
                } else {
                    // MSG_CLOSE_LEDS, sent by the push listener: with a right LED, the verdict is
                    // deferred 4000 ms to checkTakeBackResult. Otherwise the push is marked OK and
                    // the pass state is rechecked at once.
                    CitPopCameraTestActivityReflect citPopCameraTestActivityReflect2 = CitPopCameraTestActivityReflect.this;
                    if (citPopCameraTestActivityReflect2.mHaveRightLed) {
                        citPopCameraTestActivityReflect2.closeColorLeds();
                        CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessageDelayed(MSG_CHECK_TAKE_BACK_RESULT, 4000);
                        return;
                    }
                    citPopCameraTestActivityReflect2.mCameraPushOK = true;
                    citPopCameraTestActivityReflect2.modifyPassButtonStatus();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690436);
    }

    @Override
    public String getClassName() {
        return CitPopCameraTestActivityReflect.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(2131690435);
    }

    @Override
    public int getSubContentView() {
        return 2131427463;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPassButtonEnable(false);
        initParams();
        this.mProductName = Build.DEVICE.toLowerCase();
        Log.d(TAG, "**** in CitPopCameraTestActivityReflect onCreate,product is:" + this.mProductName);
        if (this.mProductName.contains("lmi")) {
            this.mHaveRightLed = true;
        }
        // Any failure in this chain, such as a missing class, method or service, is caught and
        // logged. The activity keeps running with null Method fields.
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            // getService yields the raw IBinder. If it is null, generated asInterface returns null
            // and the manager.getClass() call below throws into the catch.
            Object[] binderArgs = {serviceManagerClass.getMethod("getService", String.class).invoke(null, "popupcamera")};
            Class<?> stubClass = Class.forName("miui.popupcamera.IPopupCameraManager$Stub");
            Object manager = stubClass.getMethod("asInterface", IBinder.class).invoke(null, binderArgs);
            this.oIpopUpCameraManager = manager;
            // getDeclaredMethod on the proxy's runtime class finds only methods declared on that
            // class. setAccessible lets the later invoke calls reach them.
            Method popupMotorMethod = manager.getClass().getDeclaredMethod("popupMotor");
            this.popUpMethod = popupMotorMethod;
            popupMotorMethod.setAccessible(true);
            Method motorStatusMethod = this.oIpopUpCameraManager.getClass().getDeclaredMethod("getMotorStatus");
            this.getStateMethod = motorStatusMethod;
            motorStatusMethod.setAccessible(true);
            Method takebackMotorMethod = this.oIpopUpCameraManager.getClass().getDeclaredMethod("takebackMotor");
            this.takeBackMethod = takebackMotorMethod;
            takebackMotorMethod.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, "reject PopupCameraManagerService error:  " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Refreshes mMotorState on each resume, so it reflects a motor that moved while the screen
        // was away.
        checkCameraStateReflect();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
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
        // Retracts the camera on exit unless the state read here is MOTOR_STATUS_TAKEBACK_OK
        // (13).
        checkCameraStateReflect();
        if (mMotorState != MOTOR_STATUS_TAKEBACK_OK) {
            takeBackCamera();
        }
        // quitSafely lets messages already due finish. removeCallbacksAndMessages then drops
        // pending delayed checks before the handler reference is cleared.
        this.mHandlerThread.quitSafely();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
    }

    public final void popupCamera() {
        popUpCameraReflect();
    }

    public final void takeBackCamera() {
        takeBackCameraReflect();
    }

    private void popUpCameraReflect() {
        try {
            this.popUpMethod.invoke(this.oIpopUpCameraManager, new Object[0]);
        } catch (Exception e) {
            Log.i(TAG, "popUpCameraReflect error:  " + e.toString());
        }
    }

    private void takeBackCameraReflect() {
        try {
            this.takeBackMethod.invoke(this.oIpopUpCameraManager, new Object[0]);
        } catch (Exception e) {
            Log.i(TAG, "takeBackCameraReflect error:  " + e.toString());
        }
    }

    /**
     * Only enables and never disables, so Pass stays on once all six flags were true together. It
     * is called both from the UI thread and from the worker's MSG_CLOSE_LEDS branch.
     */
    final void modifyPassButtonStatus() {
        if (this.mPopCameraBtnClicked && this.mPushCameraBtnClicked && this.mOpenThirdColorLedBtnClicked && this.mCloseThirdColorLedBtnClicked && this.mCameraPushOK && this.mCameraPopOk) {
            setPassButtonEnable(true);
            Log.d(TAG, "Pop and Push Camera button has been clicked, set the Cit pass button enable");
        }
    }

    /**
     * Only the two click flags are reset here; the other booleans start false as field defaults.
     */
    private void initParams() {
        this.mPopCameraBtnClicked = false;
        this.mPushCameraBtnClicked = false;
    }

    /**
     * Returns true whenever the last-read status is anything other than 11. That includes the
     * initial 0 and a stale value kept after a failed read. checkPopupResult treats true as a
     * failed pop-up.
     */
    public static boolean isFrontCameraPulled() {
        return mMotorState != MOTOR_STATUS_POPUP_OK;
    }

    /**
     * A failed invoke leaves the previous mMotorState unchanged. Causes include a null Method, a
     * remote error, or a null result failing to unbox.
     */
    final void checkCameraStateReflect() {
        try {
            mMotorState = ((Integer) this.getStateMethod.invoke(this.oIpopUpCameraManager, new Object[0])).intValue();
        } catch (Exception e) {
            Log.i(TAG, "checkCameraStateReflect error:  " + e.toString());
        }
    }

    @Override
    public void onFailClickListener() {
        super.onFailClickListener();
    }

    public final void openColorLeds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(CitPopCameraTestActivityReflect.TAG, "openColorLeds");
            }
        });
    }

    public final void closeColorLeds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(CitPopCameraTestActivityReflect.TAG, "closeColorLeds");
            }
        });
    }

    /**
     * Example: an accepted tap at t=10000 stores 10000. A tap at 11500 gives 1500 < 2000, so it is
     * ignored and the stamp is not moved. A tap at 12100 gives 2100, so it is accepted. Because
     * the stamp starts at 0, the first tap is always accepted.
     */
    final boolean isClickTooFast() {
        if (System.currentTimeMillis() - this.lastClickTime < FAST_CLICK_DELAY_TIME) {
            return true;
        }
        this.lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Runs on the UI thread so it can show a toast. A status other than 11 clears mCameraPopOk,
     * even after an earlier success, and schedules a retract 2000 ms later. Otherwise the pop-up
     * counts as OK. Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT.
     */
    public final void checkPopupResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CitPopCameraTestActivityReflect.isFrontCameraPulled()) {
                    CitPopCameraTestActivityReflect.this.mCameraPopOk = false;
                    CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
                    Toast.makeText(CitPopCameraTestActivityReflect.this, "Camera has issue, can't popup", 1).show();
                    CitPopCameraTestActivityReflect.this.mHandler.sendEmptyMessageDelayed(MSG_TAKE_BACK_CAMERA, 2000);
                    return;
                }
                CitPopCameraTestActivityReflect.this.mCameraPopOk = true;
                CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
                Toast.makeText(CitPopCameraTestActivityReflect.this, "Camera popup OK", 0).show();
            }
        });
    }

    /**
     * Marks the push OK only on right-LED devices. It is reached solely through the MSG_CLOSE_LEDS
     * branch that already required mHaveRightLed.
     */
    public final void checkTakeBackResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CitPopCameraTestActivityReflect.this.mHaveRightLed) {
                    CitPopCameraTestActivityReflect.this.mCameraPushOK = true;
                    CitPopCameraTestActivityReflect.this.modifyPassButtonStatus();
                }
            }
        });
    }
}
