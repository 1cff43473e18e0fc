/*
 * Runs an under-display fingerprint check: a temporary "0000" lock password is set, one finger is
 * enrolled while a tips overlay and a bright screen mode are shown, and the enrolled finger is
 * then verified, with Pass enabled only on a match. A background HandlerThread takes numbered work
 * messages (1000 to 1003) for finger down/up brightness changes, for starting enrolment and for
 * moving from enrolment to verification; view work is sent back with runOnUiThread. fodCallBack
 * sends raw binder commands to a system service that shows or hides the sensor icon. Verification
 * uses BiometricPrompt on SDK 35 and above and FingerprintManager below that. onPause and
 * onDestroy cancel pending operations and, while mIsNeedClearPasswd is set, remove the enrolled
 * fingerprints and the temporary password.
 */
package com.miui.cit.hardware;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.hardware.LocalUtil.LocalLockPatternUtil;
import com.miui.cit.hardware.LocalUtil.LocalLockscreenCredential;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.LogUtils;
import com.miui.cit.view.CitBaseActivity;
import com.miui.cit.view.CommonToolbar;
import com.miui.cit.view.PassFailButtonView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class CitFpFodTestMainActivity extends CitBaseActivity {
    String TAG = CitFpFodTestMainActivity.class.getSimpleName();
    /**
     * Resolved once, when the class loads, from the application's external cache directory;
     * RESULT_FILE_FpTest is built on it.
     */
    private static final String ROOT_PATH = CitApplication.getApp().getExternalCacheDir() + File.separator;
    /**
     * Vibration lengths in milliseconds: the short one for each accepted enrolment touch and for a
     * match, the long one for a no-match.
     */
    private static final long VIBRATE_MS_ACCEPTED = 50;
    private static final long VIBRATE_MS_REJECTED = 400;

    /**
     * Counts enrolment progress reports since the last cancelEnrol or finishEnrol, and feeds the
     * "N touches" text in onProgress.
     */
    int mTouchCounts = 0;
    /**
     * Passed to onNoMatch as it is; onNoMatch fails the test only when the value it receives is
     * zero or less.
     */
    int mVerifyFailCounts = 5;
    /**
     * Scale of the enrolment percentage; onProgress treats a value of exactly 100 as a finished
     * enrolment.
     */
    private static final int TARGET_PROGRESS = 100;

    /**
     * Quality codes that getEnrolQualityString turns into text; EnrolCallback only ever sends
     * MSG_GOOD_FINGER_PLACEMENT, and MSG_CAPTURE_FAILED_TOO_FAST has no text case, so it maps to
     * an empty string.
     */
    public static final int MSG_GOOD_FINGER_PLACEMENT = 100;
    public static final int MSG_TOUCH_TOO_SIMILAR_TO_PREVIOUS_ONE = 101;
    public static final int MSG_TOUCH_OUTSIDE_ENROLLED_AREA = 102;
    public static final int MSG_REJECTED_POOR_IMAGE_QUALITY = 103;
    public static final int MSG_REJECTED_LOW_COVERAGE = 104;
    public static final int MSG_OTHERS = 105;
    public static final int MSG_CAPTURE_FAILED_TOO_FAST = 106;

    private CommonToolbar toolbar;
    private PassFailButtonView passFailButtonView;
    Button mInitEnvBt;
    private TextView mEnrolCountTV;
    private TextView mEnrolQualityTV;
    private TextView mVerifyResultTV;
    private ProgressBar mEnrolProgressBar;
    private Vibrator mVibrator;

    /**
     * onProgress hands this value to onEnrolled, which stores the id back here; onPause and
     * onDestroy pass it to removeFinger.
     */
    int TEST_FINGER_ID = 9;//这里默认提前使用id=9录入指纹，进行下一步验证

    boolean isQcomFinger = false;
    /**
     * A cancelled CancellationSignal stays cancelled, so startVerify and startEnrol each make a
     * fresh one; these first instances give cancelVerify and cancelEnrol something to cancel when
     * onPause runs before any start.
     */
    CancellationSignal identifyCancelSig = new CancellationSignal();
    CancellationSignal enrollCancelSig = new CancellationSignal();
    private FingerprintManager mFingerprintManager;
    private CitFpFodFingerprintTipsView mFingerprintTipsView;
    FingerprintHelper helper;
    LocalLockPatternUtil utils;
    /**
     * Set true in onCreate and cleared when onCreate finds no sensor (below SDK 35) or onResume
     * finds an existing password or pattern; it decides both whether the temporary password is set
     * and whether cleanup runs.
     */
    private boolean mIsNeedClearPasswd;
    private int mCurrentUserId;

    /**
     * Created only after the hardware check in onCreate; when onCreate returns early both stay
     * null, which is why onDestroy checks mHandlerThread first.
     */
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    /**
     * Full shell-style defaults of the form "echo value > path"; only the split parts in
     * mHBMSwitchOnCmd and mHBMSwitchOffCmd are ever written, and those start empty, so
     * setScreenEffect writes no node unless the config supplies both commands.
     */
    private String mHBMOnCmd = "echo 5  2047 >  /sys/class/mi_display/disp-DSI-0/disp_param";
    private String mHBMOffCmd = "echo 5  -1 >  /sys/class/mi_display/disp-DSI-0/disp_param";
    private String HBMCMD_PATH = "/sys/class/mi_display/disp-DSI-0/disp_param";
    private String mHBMSwitchOnCmd = "";
    private String mHBMSwitchOffCmd = "";

    private int SCREEN_RESOLUTION_FHD = 420;
    private int SCREEN_RESOLUTION_QHD = 560;
    private int mScreenResolution = SCREEN_RESOLUTION_QHD;
    boolean mIsAbort = false;
    /**
     * Set by detectAndroidVersion for SDK 35 and above; it chooses the BiometricPrompt path and
     * makes a missing sensor non-fatal in onCreate.
     */
    boolean is_w_version = false;
    /**
     * Filled by startVerify from helper.getIds(); both success callbacks report its first entry.
     */
    private int[] mFingerIds;
    private static String RESULT_FILE_FpTest = ROOT_PATH + "fptest_result.dat";
    private TextView summaryTv;
    private BiometricManager biometricManager;
    private BiometricPrompt biometricPrompt;


    @Override
    public String getClassName() {
        return CitFpFodTestMainActivity.class.getName();
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_fingerprint_test_main_layout;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_fingerprint_fod_description_test);

    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_fp_fod_item_test);
    }

    /** Title of the hardware menu row (read by reflection). */
    public static String getTitle(Context context) {
        return context.getString(R.string.cit_fp_fod_item_test);
    }

    /**
     * Binds the views and the start button; onCreate calls it after super.onCreate and before the
     * hardware check, which writes to mEnrolQualityTV and mInitEnvBt, so they must be bound by
     * then.
     */
    private void init() {
        mVibrator = (Vibrator) getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        // Pass stays disabled until onIdentified; Fail is usable from the start.
        setPassButtonEnable(false);
        setFailButtonEnable(true);
        // The screen's own toolbar, summary and Pass/Fail pair, hidden while a finger is enrolled.
        toolbar = findViewById(R.id.toolbar);
        passFailButtonView = findViewById(R.id.pass_fail_btns);
        summaryTv = findViewById(R.id.summary_tv);
        mInitEnvBt = findViewById(R.id.btn_Init_env);
        // Starts the test: the temporary password, then enrolment (work message 1002).
        mInitEnvBt.setOnClickListener(v -> {
            // mWorkHandler is null when onCreate returned early, and in that case the button has
            // been disabled, so a click cannot reach this line.
            prepareForEnrol();
            mWorkHandler.sendEmptyMessage(1002);
        });
        // Black backgrounds around the sensor area, matching the black touch panel that
        // showCommonBars(false) sets.
        passFailButtonView.setBackgroundColor(Color.BLACK);
        toolbar.setBackgroundColor(Color.BLACK);
        summaryTv.setBackgroundColor(Color.BLACK);
        mEnrolCountTV = (TextView) findViewById(R.id.finger_enrol_count_tv);
        mEnrolQualityTV = (TextView) findViewById(R.id.finger_enrol_quality_tv);
        mVerifyResultTV = (TextView) findViewById(R.id.finger_enrol_result_tv);
        mEnrolProgressBar = (ProgressBar) findViewById(R.id.finger_enrol_progress);

        // Built once here; startEnrol shows it and onDestroy removes it from the window manager if
        // it is still attached.
        mFingerprintTipsView = new CitFpFodFingerprintTipsView(this);

        // display bar
        showCommonBars(true);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate()");
        // Must run first: is_w_version decides which branch of the hardware check below runs.
        detectAndroidVersion();
        // Lets the window draw into the short-edge display cutout; it is set before super.onCreate
        // so the base activity builds its window with it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        init();

        // Cleanup is on by default; the early return below and onResume are the only places that
        // turn it off.
        mIsNeedClearPasswd = true;
        mCurrentUserId = CitUtils.getMyUserID();
        LogUtils.d(TAG, "onCreate,mCurrentUserId: " + mCurrentUserId);
        mFingerprintManager = getSystemService(FingerprintManager.class);

        biometricManager = (BiometricManager) getSystemService(Context.BIOMETRIC_SERVICE);

        // The prompt is built on every SDK version but only startVerify on SDK 35 and above uses
        // it; its negative button closes enrolment, restores the bars and reports the test as
        // failed through onFailClickListener.
        biometricPrompt = new BiometricPrompt.Builder(this)
                .setTitle(getString(2131690390))
                .setNegativeButton(getString(com.miui.cit.R.string.cit_dialog_cancel),
                        getMainExecutor(),
                        (dialogInterface, i) -> {
                            cancelEnrol();
                            showFingerprintTips(false);
                            showCommonBars(true);
                            onFailClickListener();
                        })
                .build();
        // On SDK 35 and above the hardware check only logs and shows text; it does not stop setup.
        // On older versions a missing sensor returns early and skips the rest of onCreate,
        // including creating the handler and helper, so there is no start and nothing to clear.
        if (is_w_version) {
            int biometricStrongValue = BiometricManager.Authenticators.BIOMETRIC_STRONG;
            int deviceCredentialValue = BiometricManager.Authenticators.DEVICE_CREDENTIAL;
            // The mask accepts either a strong biometric or a device credential; the result is
            // only logged, and no-hardware also shows a message while setup still continues.
            int all = biometricStrongValue | deviceCredentialValue;
            int ret = biometricManager.canAuthenticate(all);

            LogUtils.d(TAG, "biometricManager.canAuthenticate: " + ret);
            switch (ret) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    LogUtils.i(TAG, "App can authenticate using biometrics.");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    LogUtils.i(TAG, "There is no biometric hardware,no biometric features available on this device.");
                    mEnrolQualityTV.setText("Fingerprint Hardware can not detected!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    LogUtils.i(TAG, "Biometric features are currently unavailable.");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    LogUtils.i(TAG, "The user does not have any biometrics enrolled");
                    break;
            }
        } else {
            if (!mFingerprintManager.isHardwareDetected()) {
                mEnrolQualityTV.setText("Fingerprint Hardware can not detected!");
                mInitEnvBt.setEnabled(false);
                mIsNeedClearPasswd = false;
                return;
            }
        }

        // helper and utils exist only past the hardware check; onResume tests utils for null for
        // that reason, and a false mIsNeedClearPasswd keeps onPause and onDestroy from using them.
        helper = new FingerprintHelper(mFingerprintManager);
        utils = LocalLockPatternUtil.getInstance(this);
        mLine.setVisibility(View.GONE);
        // Runs on workThread; fingerIsEnter is kept between messages, so a finger-up that arrives
        // before a pending finger-down delay runs decides what that delay applies.
        Handler.Callback workCallback = new Handler.Callback() {
            boolean fingerIsEnter = false;

            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Finger down: the flag is set at once, and after 16 ms the brightness follows
                    // whatever the flag holds then, with command 1 and value 1 or 0 sent on the UI
                    // thread.
                    case 1000: {
                        LogUtils.d(TAG, "handleMessage HANDLE_FINGER_DOWN_ENTER");
                        fingerIsEnter = true;
                        mWorkHandler.postDelayed(() -> {
                            int value = 0;
                            if (fingerIsEnter) {
                                value = 1;
                                setScreenEffect(true);
                            } else {
                                value = 0;
                                setScreenEffect(false);
                            }
                            int finalValue = value;
                            runOnUiThread(() -> fodCallBack(1, finalValue));
                        }, 16);
                    }
                    break;
                    // Finger up: clears the flag, and 20 ms later applies the flag state the same
                    // way; sent from startEnrol with no 1000 in between, it turns the effect off
                    // and sends command 1 with value 0.
                    case 1001: {
                        LogUtils.d(TAG, "handleMessage HANDLE_FINGER_UP_ENTER");
                        fingerIsEnter = false;
                        mWorkHandler.postDelayed(() -> {
                            int value = 0;
                            if (fingerIsEnter) {
                                value = 1;
                                setScreenEffect(true);
                            } else {
                                value = 0;
                                setScreenEffect(false);
                            }
                            int finalValue1 = value;
                            runOnUiThread(() -> fodCallBack(1, finalValue1));
                        }, 20);
                    }

                    break;
                    // Sets the temporary password when cleanup is on, then briefly disables a
                    // showing keyguard for one second before re-enabling it; the sleep holds
                    // workThread, so later work messages wait behind it.
                    case 1002: {
                        LogUtils.d(TAG, "handleMessage HANDLE_DO_ENROL");
                        if (mIsNeedClearPasswd){
                            // set lock password
                            setLockPassword();
                        }
                        //不去掉不能锁屏录入
                        KeyguardManager km = (KeyguardManager) CitFpFodTestMainActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
                        boolean isScreenLocked = km.isKeyguardLocked();
                        if(isScreenLocked) {
                            KeyguardManager mKeyScreenManager = (KeyguardManager) getSystemService(CitFpFodTestMainActivity.this.KEYGUARD_SERVICE);
                            KeyguardManager.KeyguardLock mKeyguardLock = mKeyScreenManager.newKeyguardLock("");
                            mKeyguardLock.disableKeyguard();
                            try {
                                Thread.sleep(1000);//锁屏需要一点时间才能弹出来
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mKeyguardLock.reenableKeyguard();
                        }
                        CitFpFodTestMainActivity.this.runOnUiThread(() -> {
                            // When both fod properties read "true", the bar starts at 1 instead of
                            // empty; startEnrol itself runs on the UI thread because it shows a
                            // view.
                            if (SystemProperties.get("ro.hardware.fp.fod").equals("true")
                                    && SystemProperties.get("ro.hardware.fp.fod.c").equals("true")) {
                                mEnrolProgressBar.setProgress(1);
                            }
                            startEnrol();
                        });
                    }
                    break;
                    case 1003: {
                        LogUtils.d(TAG, "handleMessage HANDLE_DO_ENROL_FINISH");
                        //录制完成后关闭指纹录制界面，并恢复亮色，进行对比识别
                        runOnUiThread(() -> {
                            // Cancelling after enrolment has finished only resets the counters and
                            // texts; the icon is hidden (command 2) before verification starts.
                            cancelEnrol();
                            showFingerprintTips(false);
                            showCommonBars(true);
                            startVerify();
                        });
                    }
                    break;
                }
                // Returning false lets Handler.handleMessage run as well; this Handler is created
                // without overriding it, so nothing more happens.
                return false;
            }
        };
        // The thread must be started before getLooper, which waits until its Looper is ready;
        // every work message is then handled on that one thread, in order.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper(), workCallback);
        // When a config exists, both defaults are replaced, by an empty string if a key is
        // missing; splitting happens only when both commands are non-empty.
        HashMap<String, String> listConfig = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_fp_fod_check_test");
        if (listConfig != null) {
            mHBMOnCmd = listConfig.getOrDefault("fp_fod_test_hbm_switch_on_cmd", "");
            mHBMOffCmd = listConfig.getOrDefault("fp_fod_test_hbm_switch_off_cmd", "");
            LogUtils.d(TAG, "** get HBMOnCmd cmd from json file: " + mHBMOnCmd + ",HBMOffCmd: " + mHBMOffCmd);
            
            if (!TextUtils.isEmpty(mHBMOnCmd) && !TextUtils.isEmpty(mHBMOffCmd)) {
                paraseHBMSwitchCmd();
            }
        }
    }


    /**
     * Only hides the bars; the work message sent after it in the click handler does the rest.
     */
    final void prepareForEnrol() {
        showCommonBars(false);
    }

    // display bar
    final void showCommonBars(boolean show) {
        // Showing sets the container and each child visible; hiding leaves the summary and the
        // Pass/Fail container visible, hides only its children, and blackens the touch panel,
        // which showing does not undo.
        if (show) {
            toolbar.setVisibility(View.VISIBLE);
            summaryTv.setVisibility(View.VISIBLE);
            passFailButtonView.setVisibility(View.VISIBLE);
            for (int i = 0; i < passFailButtonView.getChildCount(); i++) {
                passFailButtonView.getChildAt(i).setVisibility(View.VISIBLE);
            }

        } else {
            toolbar.setVisibility(View.GONE);
            summaryTv.setVisibility(View.VISIBLE);
            for (int i = 0; i < passFailButtonView.getChildCount(); i++) {
                passFailButtonView.getChildAt(i).setVisibility(View.GONE);
            }
            findViewById(R.id.touchpanel_widget)
                    .setBackgroundColor(Color.BLACK);
        }
    }


    /**
     * Command 1 shows the sensor icon and command 2 hides it, both with param 0.
     */
    private void showFingerprintTips(boolean show) {
        fodCallBack(show ? 1 : 2, 0);
    }

    /**
     * Cached binder for the service; it is cleared on RemoteException so the next call looks the
     * service up again.
     */
    private IBinder mFodService;
    private final int CODE_PROCESS_CMD = 1;
    private final String INTERFACE_DESCRIPTOR = "android.app.fod.ICallback";
    private final String FOD_SERVICE_NAME = "android.app.fod.ICallback";

    private final int DEFAULT_PARAM = 0;

    private final int CMD_APP_AUTHEN = 1; // response to fod hal， ready to show fod icon
    private final int CMD_APP_CANCEL = 2; // response to fod hal， hide fod icon
    private final int CMD_VENDOR_AUTHENTICATED = 3; // identify success，app notify fod hal
    private final int CMD_VENDOR_ERROR = 4; // identify fail，app notify fod hal
    /**
     * Sends an interface token, cmd and param in one transaction with code 1 and flags 0, then
     * reads the remote exception and an int from the reply; it returns -1 when the service is not
     * found or the call throws RemoteException.
     */
    private int fodCallBack(int cmd, int param) {
        int result = - 1;
        if (mFodService == null) {
            mFodService = ServiceManager.getService(FOD_SERVICE_NAME);
        }
        if (mFodService != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                data.writeInt(cmd);
                data.writeInt(param);
                mFodService.transact(
                        CODE_PROCESS_CMD,
                        data,
                        reply,
                        0);
                reply.readException();
                result = reply.readInt();
            } catch (RemoteException e) {
                mFodService = null;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return result;
    }

    /**
     * Called from onProgress at 100%; it resets counters and text, hides the icon and queues work
     * message 1003, which closes enrolment and starts verification.
     */
    public void onEnrolled(int fingerId) {
        LogUtils.d(TAG, "onEnrolled( " + fingerId + " )"
                + ", currentThread().getName: " + Thread.currentThread().getName());
        finishEnrol();
        TEST_FINGER_ID = fingerId;
        mEnrolCountTV.setText("");
        mEnrolQualityTV.setText("Enrol Finish, Check Please");
        showFingerprintTips(false);
        mWorkHandler.postDelayed(() -> LogUtils.d("RUNNABLE","fodCallBack(FOD_STATUS_DOWN, DEFAULT_PARAM)"),150);
        // Enrolment done: back to the test panel, then verification.
        mWorkHandler.sendEmptyMessage(1003);
    }

    /**
     * Order matters: the overlay is shown and the screen effect turned on before enrolment starts,
     * and the password "0000" given to the helper must match the one setLockPassword sets.
     */
    final void startEnrol() {
        LogUtils.d(TAG, "startEnrol()");
        mFingerprintTipsView.show();
        if (SystemProperties.get("ro.hardware.fp.fod").equals("true")
                && SystemProperties.get("ro.hardware.fp.fod.c").equals("true")) {
            mFingerprintTipsView.setShouldDrawCircle(false);
            mFingerprintTipsView.invalidate();
        }
        setScreenEffect(true);
        if (mIsNeedClearPasswd){
            // set lock password
            setLockPassword();
        }

        // With no finger-down message before it, this switches the effect back off after 20 ms
        // (see case 1001).
        mWorkHandler.sendEmptyMessage(1001);
        enrollCancelSig = new CancellationSignal();
        helper.enrollWithPassword(utils, "0000", mCurrentUserId, enrollCancelSig, new EnrolCallback());
    }

    /**
     * Enrolment steps of the sensor: the first report fixes the total of touches, from which the
     * percentage follows.
     */
    class EnrolCallback extends FingerprintManager.EnrollmentCallback {
        /**
         * Zero until the first progress report; the later percentages are worked out from it.
         */
        private int mTotal;

        @Override
        public void onEnrollmentProgress(int remaining) {
            // The first report sets the total: a first remaining of 11 gives mTotal 12 and (12 −
            // 11) × 100 / 12 = 8 %, and remaining 0 gives exactly 100; a first remaining of 0
            // gives mTotal 1 and 100 % at once.
            if (mTotal == 0) {
                mTotal = remaining + 1;
            }
            onProgress(MSG_GOOD_FINGER_PLACEMENT, (mTotal - remaining) * TARGET_PROGRESS / mTotal);
        }

        @Override
        public void onEnrollmentError(int errMsgId, CharSequence errString) {
            // Any enrolment error ends the attempt; the bars come back, and the start button can
            // begin again.
            onEnrollmentFailed();
        }
    }

    /**
     * Drops the first four characters ("echo") and keeps everything up to the last '>' as the
     * value; the path is taken from the on command only. For "echo 5  2047 >
     * /sys/class/mi_display/disp-DSI-0/disp_param" the value is " 5  2047 " and the path is the
     * trimmed text after '>'. Each command must contain '>' at position 4 or later.
     */
    private void paraseHBMSwitchCmd() {
        int index = mHBMOnCmd.lastIndexOf(">");
        int index2 = mHBMOffCmd.lastIndexOf(">");
        mHBMSwitchOnCmd  = mHBMOnCmd.substring(4, index);
        mHBMSwitchOffCmd  = mHBMOffCmd.substring(4, index2);
        HBMCMD_PATH = mHBMOnCmd.substring(index+1).trim();
        LogUtils.d(TAG, "** mHBMSwitchOnCmd:" + mHBMSwitchOnCmd + ",mHBMSwitchOffCmd:" + mHBMSwitchOffCmd + ",HBMCMD_PATH: " + HBMCMD_PATH);
    }

    //打开关闭屏幕的高亮模式
    private boolean setScreenEffect(boolean on) {
        // The reflective display call always runs first; the sysfs write follows only when both
        // split commands are set, and failures are printed, not thrown. The method always returns
        // true, and no caller reads it.
        callDisplayFeatureManager(on);
        if(!TextUtils.isEmpty(mHBMSwitchOnCmd) && !TextUtils.isEmpty(mHBMSwitchOffCmd)) {
            if(on) {
                try {
                    CitUtils.writeSysNodeInfo(HBMCMD_PATH, mHBMSwitchOnCmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    CitUtils.writeSysNodeInfo(HBMCMD_PATH, mHBMSwitchOffCmd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            LogUtils.d(TAG, "** mHBMOnCmd or mHBMOffCmd is empty **");
        }
        return true;
    }
    final void startVerify() {
        LogUtils.d(TAG, "startVerify()");
        // An empty or missing id list counts as one no-match and no authentication starts.
        mFingerIds = helper.getIds();
        if (mFingerIds == null || mFingerIds.length == 0) {
            onNoMatch(mVerifyFailCounts);
            return;
        }

        identifyCancelSig = new CancellationSignal();
        // Without USE_FINGERPRINT the method returns with no message and no verification running.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (is_w_version) {
            biometricPrompt.authenticate(identifyCancelSig, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    onIdentified(mFingerIds[0]);
                }

                @Override
                public void onAuthenticationFailed() {
                    onNoMatch(mVerifyFailCounts);

                }
            });
        } else {
            // No crypto object, flags 0 and a null handler; errors and failed attempts both go to
            // onNoMatch, and help messages are ignored.
            mFingerprintManager.authenticate(null, identifyCancelSig, 0, new

                    FingerprintManager.AuthenticationCallback() {

                        @Override
                        public void onAuthenticationError(int i, CharSequence charSequence) {
                            onNoMatch(mVerifyFailCounts);
                        }

                        @Override
                        public void onAuthenticationHelp(int i, CharSequence charSequence) {

                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                            onIdentified(mFingerIds[0]);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            onNoMatch(mVerifyFailCounts);
                        }
                    }, null);
        }

    }

    /**
     * Cancels verification after a match so no further callbacks arrive, then opens the Pass
     * button.
     */
    public void onIdentified(int groupId) {
        LogUtils.d(TAG, "onIdentified(" + groupId + ")");
        mVibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS_ACCEPTED, -1));
        mVerifyResultTV.setText("Identify fingerID: " + groupId);
        cancelVerify();
        mEnrolQualityTV.setText("match please click pass");
        setPassButtonEnable(true);
    }

    /**
     * With zero or less the test is failed through onFailClickListener; otherwise only the text
     * changes, for example 5 gives "NoMatch You have only 5 chances of failure".
     */
    public void onNoMatch(int failcounts) {
        LogUtils.d(TAG, "onNoMatch() i: " + failcounts);
        mVibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS_REJECTED, -1));
        if (failcounts <= 0) {
            mVerifyResultTV.setText("NoMatch You has failed over the maximum number of times 5 times");
            mVerifyResultTV.setTextColor(Color.RED);
            onFailClickListener();
        } else {
            mVerifyResultTV.setText("NoMatch You have only " + failcounts + " chances of failure");

            mVerifyResultTV.setTextColor(Color.RED);
        }
        mEnrolQualityTV.setText("no match please try again");
    }

    /**
     * Cancels whatever signal is current, including the initial one if verification never started.
     */
    public void cancelVerify() {
        LogUtils.d(TAG, "cancelVerify()");
        identifyCancelSig.cancel();
    }

    /**
     * Differs from finishEnrol only by cancelling the enrolment signal; both clear the touch count
     * and texts.
     */
    private void cancelEnrol() {
        LogUtils.d(TAG, "cancelEnrol()");
        enrollCancelSig.cancel();
        mTouchCounts = 0;
        mVerifyResultTV.setText("");
        mEnrolCountTV.setText("");
    }

    private void finishEnrol() {
        LogUtils.d(TAG, "finishEnrol()");
        mTouchCounts = 0;
        mVerifyResultTV.setText("");
        mEnrolCountTV.setText("");
    }

    /**
     * fingerId is used only in the log; every fingerprint the helper lists is removed with group
     * 0, and results only reach the log.
     */
    private void removeFinger(int fingerId) {
        LogUtils.d(TAG, "removeFinger( " + fingerId + " )");
        final List<Fingerprint> items = helper.getFingerprint();
        if (items == null || items.size() == 0) {
            LogUtils.d(TAG, "removeFinger( ) fingerId no exit");
            return;
        }

        int groupId = 0;
        FingerprintManager.RemovalCallback removalCallback = new FingerprintManager.RemovalCallback() {
            @Override
            public void onRemovalError(Fingerprint fp, int errMsgId, CharSequence errString) {
                LogUtils.d(TAG, "removeFinger()-onRemovalError(" + errMsgId + "," + errString.toString() + ")");
            }

            @Override
            public void onRemovalSucceeded(Fingerprint fp, int remaining) {
                LogUtils.d(TAG, "removeFinger()-onRemovalSucceeded(): " + fp.getBiometricId());
            }

        };

        for (int i = 0; i < items.size(); i++) {
            Fingerprint item = items.get(i);
            LogUtils.d(TAG, "removeFinger()-mFingerIds[" + i + "]=" + item.getBiometricId());
            mFingerprintManager.remove(item, groupId, removalCallback);
            LogUtils.d(TAG, "removeFinger: " + item.getBiometricId());
        }
        Toast.makeText(this, R.string.finger_no_match, Toast.LENGTH_LONG).show();
    }

    /**
     * Changes the credential from none to the password "0000" for user 0 and turns off requiring
     * the credential to decrypt; removeLockPassword reverses the change with the same password.
     */
    private void setLockPassword() {
        LogUtils.d(TAG, "Before test, set lock password as 0000");
        utils.setCredentialRequiredToDecrypt(false);
        utils.setLockCredential(LocalLockscreenCredential.getInstance().createPassword("0000"), LocalLockscreenCredential.getInstance().createNone(), 0);
    }

    private void removeLockPassword() {
        LogUtils.d(TAG, "After test, remove lock password");
        utils.setLockCredential(LocalLockscreenCredential.getInstance().createNone(), LocalLockscreenCredential.getInstance().createPasswordOrNone("0000"), 0);
    }

    /**
     * Unknown codes, including MSG_CAPTURE_FAILED_TOO_FAST, give an empty string.
     */
    private String getEnrolQualityString(int msg) {
        String showMsg = "";
        switch (msg) {
            case MSG_GOOD_FINGER_PLACEMENT:
                showMsg = "Good Finger Placement";
                break;
            case MSG_TOUCH_TOO_SIMILAR_TO_PREVIOUS_ONE:
                showMsg = "Touch too similar to the previous one";
                break;
            case MSG_TOUCH_OUTSIDE_ENROLLED_AREA:
                showMsg = "Latest Touch outside enrolled area";
                break;
            case MSG_REJECTED_POOR_IMAGE_QUALITY:
                showMsg = "Rejected due to poor image quality";
                break;
            case MSG_REJECTED_LOW_COVERAGE:
                showMsg = "Rejected due to low Sensor Coverage";
                break;
            case MSG_OTHERS:
                showMsg = "Touch rejected";
                break;
        }
        LogUtils.d(TAG, "getEnrolQualityString(" + msg + ")-return: " + showMsg);
        return showMsg;
    }

    private void detectAndroidVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        LogUtils.d(TAG, "detectAndroidVersion: " + sdkVersion);
        // SDK 35 and above switches verification to BiometricPrompt.
        if (sdkVersion >= 35) {
            is_w_version = true;
        }
    }

    /**
     * Called once per accepted enrolment step: after two steps of 12 it shows "2 touches  16%";
     * only a progress of exactly 100 ends enrolment.
     */
    public void onProgress(int msg, int progress) {
        LogUtils.d(TAG, "Enrollment onProgress: " + progress + "%");
        mTouchCounts += 1;
        String showMsg = getEnrolQualityString(msg);
        LogUtils.d(TAG, "onProgress()-msg= " + msg);
        LogUtils.d(TAG, "onProgress()-showMsg= " + showMsg);
        LogUtils.d(TAG, "onProgress()-enrolProgress= " + progress);
        LogUtils.d(TAG, "onProgress()-mTouchCounts= " + mTouchCounts);
        mVibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS_ACCEPTED, -1));
        mEnrolProgressBar.setProgress(progress);
        mEnrolCountTV.setText(
                String.valueOf(mTouchCounts)
                        + (mTouchCounts > 1 ? " touches  " : " touch  ")
                        + progress + "%"
        );
        mEnrolQualityTV.setText(showMsg);
        if (TARGET_PROGRESS == progress) {
            int id = TEST_FINGER_ID;//注意这里和指纹id一致
            onEnrolled(id);
        }
    }

    /**
     * Restores the normal bars and hides the icon; the tips overlay and screen effect are left to
     * onPause.
     */
    public void onEnrollmentFailed() {
        LogUtils.d(TAG, "onEnrollmentFailed()");
        mEnrolQualityTV.setText("Enrol Failed");
        showFingerprintTips(false);
        showCommonBars(true);
    }


    /**
     * Reflective access to the display feature class; when the class or method is absent the
     * exception is printed and nothing else happens.
     */
    private void callDisplayFeatureManager(boolean open){
        try {
            Class<?> clazz = null;
            Object instance = null;
            Method method = null;

            clazz = Class.forName("miui.hardware.display.DisplayFeatureManager");
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();

            Class[] parameterTypes = {int.class, int.class};
            method = clazz.getMethod("setScreenEffect", parameterTypes);
            method.setAccessible(true);

            if(open){
                LogUtils.d(TAG, "will execute 17,1   22,1");
                method.invoke(instance, 17, 1);
                method.invoke(instance, 22, 1);
            } else {
                LogUtils.d(TAG, "will execute 17,0   22,0");
                method.invoke(instance, 17, 0);
                method.invoke(instance, 22, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume()");
        // Sets the global flag before super.onResume, and onPause clears it again.
        Settings.Global.putInt(getContentResolver(), "auto_test_mode_on", 1);
        super.onResume();
        // An existing password or pattern means the screen cannot set its own, so cleanup is
        // turned off to leave the user's credential in place and the screen closes; utils is null
        // when onCreate returned early, and then the check is skipped.
        if (utils != null && (utils.isLockPasswordEnabled(mCurrentUserId) || utils.isLockPatternEnabled(mCurrentUserId))) {
            LogUtils.i(TAG, "Your phone has password or pattern, can not enroll the fingerprint information!");
            Toast.makeText(CitFpFodTestMainActivity.this, R.string.finger_has_enrol_one_finger, Toast.LENGTH_LONG).show();
            mEnrolQualityTV.setText("Your phone has password\ncan not enroll fingerprint information");
            showCommonBars(true);
            mIsNeedClearPasswd = false;
            setPassButtonEnable(false);
            setFailButtonEnable(true);
            finish();
        } else {
            LogUtils.i(TAG, "our phone has no password or pattern");
        }
    }

    /**
     * Leaving the screen always cancels both operations and resets progress; with cleanup on,
     * fingerprints and the password are removed here, so coming back needs a fresh start.
     */
    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause(),mIsNeedClearPasswd:" + mIsNeedClearPasswd);
        Settings.Global.putInt(getContentResolver(), "auto_test_mode_on", 0);
        mIsAbort = true;
        cancelEnrol();
        cancelVerify();
        mEnrolProgressBar.setProgress(0);

        if (mIsNeedClearPasswd){
            removeFinger(TEST_FINGER_ID);
            removeLockPassword();
        }
        setScreenEffect(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy()" + Thread.currentThread().getName() + ",mIsNeedClearPasswd: " + mIsNeedClearPasswd);
        // The overlay is removed at once so it is not left on screen once the activity is gone.
        if (mFingerprintTipsView.isAttachedToWindow()) {
            getWindowManager().removeViewImmediate(mFingerprintTipsView);
        }
        // Runs the same cleanup as onPause, guarded by the same flag.
        if (mIsNeedClearPasswd) {
            removeFinger(TEST_FINGER_ID);
            removeLockPassword();
        }
        // quitSafely lets already due messages finish; delayed callbacks still queued are then
        // removed.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
