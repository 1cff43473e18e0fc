/*
 * Runs touch panel self-checks for the main screen and, depending on configuration, a fold (vice)
 * screen, a back screen or a pad command, then reports a combined result. initResources picks one
 * mode from the injected values in a fixed priority order and presets every screen flag that mode
 * does not test to true. onResume clears pending work and posts mode-specific messages to a
 * handler on a background HandlerThread, plus message 1002 delayed by TIME_OUT in the non-fold
 * modes. checkTouchPanel writes short, open and i2c modes to the node in turn and reads the result
 * back with retries. onCreate may switch flip_continuity_default on, and onDestroy switches it
 * back off and releases threads, listeners and the presentation.
 */
package com.miui.cit.autotest;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.interactive.CitMultiScreenChangedListener;
import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;
import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.LogHelper;
import com.miui.cit.view.CitBaseActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

@Configuration(type = 2, value = "auto_test_touch_self_check")
public class AutoTestTouchSelfCheckActivity extends CitBaseActivity {
    public static final String TAG = AutoTestTouchSelfCheckActivity.class.getSimpleName();

    /**
     * Bound to mHandlerThread's looper in initResources, so its messages run off the UI thread.
     * onResume uses it without a null check, so initResources must run before onResume, and
     * onDestroy nulls it.
     */
    public Handler mAsyncHandler;
    private HandlerThread mHandlerThread;

    /**
     * Static, so its value must already be injected when the instance field mTouchPanelPathNode
     * copies it during construction.
     */
    @Value(key = "default_touch_panel_node_path", def = "/proc/tp_selftest")
    public static String DEFAULT_TOUCH_PANEL_NODE_PATH;// 自检结果文件路径
    @Value(key = "new_touch_panel_node_path", def = "")
    public static String NEW_TOUCH_PANEL_NODE_PATH;// 新的自检节点兼容低版本自检上限，适配上限后可替换自检结果文件路径
    /**
     * Codes read back from an old-style node: 0 means run that check again, 2 means pass, and any
     * other value fails.
     */
    private static final int TOUCH_PANEL_RETRY = 0;
    private static final int TOUCH_PANEL_PASS = 2;
    private static final String TOUCH_PANEL_CHECK_OPEN = "open";
    private static final String TOUCH_PANEL_CHECK_SHORT = "short";
    private static final String TOUCH_PANEL_CHECK_I2C = "i2c";
    private static final int TIME_OUT = 1000 * 60;// 1分钟超时
    /**
     * Waits between writing a mode and reading its result. Three attempts each at 6 s short, 4 s
     * open and 2 s i2c come to at most 36 s, under the 60 s TIME_OUT.
     */
    private static final int SLEEP_TIME_OPEN = 1000 * 4;
    private static final int SLEEP_TIME_SHORT = 1000 * 6;
    private static final int SLEEP_TIME_I2C = 1000 * 2;

    /***********************************************自动测试pad*************************************************************/
    @Value(key = "auto_test_touch_panel_pad_cmd", def = "")
    private String mTouchPanelPadCmd; // 写入自动测试的命令，如 echo 1 >
    @Value(key = "auto_test_touch_panel_pad_reset_frame_cmd", def = "")
    private String mResetFrameRateCmd; // 退出时执行的恢复帧率命令
    /***********************************************自动测试双屏*************************************************************/
    @Value(key = "auto_test_vice_touch_panel_node_path", def = "")
    public String mViceTouchPanelNodePath; // 自动测试的副屏节点，用来判断是否支持双屏自检
    @Value(key = "screen_change_sensor_id", def = "0")
    private int SCREEN_CHANGE_SENSOR_ID; // 双屏变化的sensor的ID
    /***********************************************自动测试背屏*************************************************************/
    @Value(key = "auto_test_back_screen_node_path", def = "")
    String mBackScreenNodePath; // 背屏自检结果路径，

    // 如果支持双屏， 两个为屏都自检完，才算自检完成
    public String mTouchPanelPathNode = DEFAULT_TOUCH_PANEL_NODE_PATH;
    private boolean mTestResult = false;
    /**
     * autoTestFinish passes only when the main, vice and back flags are all true, which is why
     * initResources presets the flags of screens a mode skips.
     */
    public boolean mMainScreenTestRes = false;
    public boolean mViceScreenTestRes = false;
    boolean mBackScreenTestRes = false;
    /**
     * When true, readTestResult looks for the text "Pass" instead of parsing an integer.
     */
    public boolean isNewTouchPanelNode = false;
    /**
     * Consulted only when isNewTouchPanelNode is true; if false, checkTouchPanel just waits and
     * reads without writing a mode.
     */
    private boolean isNewNodeSupportWrite = true;
    public boolean isSupportFoldScreenAutoCheck = false;
    private boolean isSupportBackScreenAutoCheck = false;
    private boolean isSupportPadScreenAutoCheck = false;
    public TextView mTextView;
    /**
     * Tells a caller whether the last failure came from running out of retries (true) or from a
     * direct failure code or interruption (false).
     */
    public boolean mIsRetryFalse = false; // 是否在retry的时候失败的标识
    /**
     * Set only when the setting was switched on in onCreate, so onDestroy writes 0 back only in
     * that case.
     */
    private boolean needResetSwitch = false;
    private PowerManager.WakeLock wakeLock;
    public CitMultiScreenChangedListener mCitMultiScreenChangedListener;

    @Override
    public String getClassName() {
        return AutoTestTouchSelfCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return TAG;
    }

    @Override
    public void initResources() {
        super.initResources();
        // The branch order fixes priority: new node, then pad command, then vice node, then back
        // node, so at most one mode flag is set.
        if (!TextUtils.isEmpty(NEW_TOUCH_PANEL_NODE_PATH)) { // 高版本节点
            isNewTouchPanelNode = true;
            isNewNodeSupportWrite = CitUtils.getNodeSupportWrite(NEW_TOUCH_PANEL_NODE_PATH);
            mTouchPanelPathNode = NEW_TOUCH_PANEL_NODE_PATH;
            // Only the main screen is checked on the new node.
            mViceScreenTestRes = true;
            mBackScreenTestRes = true;
            LogHelper.logBuilderBool(new StringBuilder("** NEW_TOUCH_PANEL_NODE_PATH: ").append(NEW_TOUCH_PANEL_NODE_PATH).append(",isNewTouchPanelNode:").append(isNewTouchPanelNode).append(",isNewNodeSupportWrite:"), isNewNodeSupportWrite, TAG);
        } else if (!TextUtils.isEmpty(mTouchPanelPadCmd)) {
            isSupportPadScreenAutoCheck = true;
            mViceScreenTestRes = true;
            mBackScreenTestRes = true;
            LogHelper.logBuilderValue(new StringBuilder("** mTouchPanelPadCmd: ").append(mTouchPanelPadCmd).append(",mTouchPanelPadNodePath: "), DEFAULT_TOUCH_PANEL_NODE_PATH, TAG);
        } else if (!TextUtils.isEmpty(mViceTouchPanelNodePath)) { //有副屏节点的，都需要测副屏，先监听sensor，然后判断是否支持自检
            String viceScreenNodePath = mViceTouchPanelNodePath;
            LogHelper.logBuilderValue(new StringBuilder("** get viceScreenNodePath: "), viceScreenNodePath, TAG);
            isSupportFoldScreenAutoCheck = true;
            // The listener created here is disabled in onDestroy under the same
            // isSupportFoldScreenAutoCheck flag.
            mCitMultiScreenChangedListener = new CitMultiScreenChangedListener(null, SCREEN_CHANGE_SENSOR_ID);
            mCitMultiScreenChangedListener.enable();
            mBackScreenTestRes = true;
        } else if (!TextUtils.isEmpty(mBackScreenNodePath)) { //应用于背屏的自动测试
            isSupportBackScreenAutoCheck = true;
            mViceScreenTestRes = true;
        } else { // 无副屏和背屏，只测主屏
            mBackScreenTestRes = true;
            mViceScreenTestRes = true;
        }

        // The view is created before the background handler exists, so mTextView is set before any
        // updateTextView call can come from that thread.
        initView();
        // 自检在后台线程执行
        mHandlerThread = new HandlerThread("TOUCH_SELF_CHECK");
        mHandlerThread.start();
        mAsyncHandler = new TouchSelfCheckHandler(this, mHandlerThread.getLooper());
    }

    public void initView() {
        setContentView(R.layout.auto_test_activity);
        Window window = getWindow();
        // Keeps the screen on for the whole check, which can last up to the one-minute timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTextView = findViewById(R.id.text_view);
        mTextView.setText(getString(R.string.wait_for_check));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自检期间将flip_continuity_default置为1，退出时还原为0

        try {
            // getInt without a default throws when the setting does not exist; the catch then
            // forces it on only for the devices "bixi" and "ruyi".
            int flip_continuity_default = Settings.System.getInt(getContentResolver(), "flip_continuity_default");
            CitLog.d(TAG, "get flip_continuity_default state: " + flip_continuity_default);
            if (flip_continuity_default == 0) {
                needResetSwitch = true;
                Settings.System.putInt(getContentResolver(), "flip_continuity_default", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CitLog.d(TAG, " get flip_continuity_default state,ERROR: " + e.toString());
            // Lower-casing Build.DEVICE makes the device-name match case-insensitive.
            String device = Build.DEVICE.toLowerCase();
            if (device.equals("bixi") || device.equals("ruyi")) {
                needResetSwitch = true;
                Settings.System.putInt(getContentResolver(), "flip_continuity_default", 1);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandlerThread != null) {
            CitLog.d(TAG, " ** mHandlerThread != null,will exit handlerThread **");
            // quitSafely lets messages already due finish, while later ones are dropped and the
            // handler is cleared. The fields are nulled so this block runs at most once.
            mHandlerThread.quitSafely();
            mAsyncHandler.removeCallbacksAndMessages(null);
            mAsyncHandler = null;
            mHandlerThread = null;
        }
        if (isSupportFoldScreenAutoCheck)
            mCitMultiScreenChangedListener.disable();
        if (!TextUtils.isEmpty(mResetFrameRateCmd)) { // 恢复帧率
            CitUtils.execShellProgram(TAG, mResetFrameRateCmd, null);
        }
        if (needResetSwitch) {
            Settings.System.putInt(getContentResolver(), "flip_continuity_default", 0);
        }
        // The presentation exists only if showBackScreenPresentation found a second display, so it
        // may still be null here.
        if (autoTestBackScreenTouchSelfPresentation != null && autoTestBackScreenTouchSelfPresentation.isShowing()) {
            autoTestBackScreenTouchSelfPresentation.cancel();
        }
    }

    public final void showBackScreenPresentation() {
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays();
        LogHelper.logBuilderInt(new StringBuilder("**presentationDisplays.length: "), presentationDisplays.length, TAG);

        // Only the display at index 1 is used; with a single display nothing is shown and no
        // callback is set.
        if (presentationDisplays.length > 1) {
            Display display = presentationDisplays[1];
            CitLog.d(TAG, "display.getDisplayId: " + display.getDisplayId());
            //wake up sub screen at first
            wakeUpSubScreen(SystemClock.uptimeMillis(), 6, "CIT autoTouch", display.getDisplayId());
            autoTestBackScreenTouchSelfPresentation = new AutoTestBackScreenTouchSelfPresentation(this, display);
            //callBack 作为执行自检的回调
            autoTestBackScreenTouchSelfPresentation.setCallBack(new AutoTestTouchCallback(this));
            autoTestBackScreenTouchSelfPresentation.show();
        }
    }

    AutoTestBackScreenTouchSelfPresentation autoTestBackScreenTouchSelfPresentation;

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both handlers keeps a repeated resume from stacking duplicate check and timeout
        // messages.
        mHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        CitUtils.enableKeyboardTestMode(getContentResolver(), true);
        LogHelper.logBuilderBool(new StringBuilder("** onResume,isSupportFoldScreenAutoCheck: "), isSupportFoldScreenAutoCheck, TAG);
        // Fold mode posts only 1004 after 1 s, with no 1002 here. Back mode posts 1006 after 500
        // ms, and the remaining modes post 1001 after 500 ms; both also post 1002 at TIME_OUT.
        if (isSupportFoldScreenAutoCheck) {
            mAsyncHandler.sendEmptyMessageDelayed(1004, 1000L);
        } else if (isSupportBackScreenAutoCheck) {
            mAsyncHandler.sendEmptyMessageDelayed(1006, 500L);
            mAsyncHandler.sendEmptyMessageDelayed(1002, TIME_OUT);
        } else {
            if (isSupportPadScreenAutoCheck)
                padCheckTouchPanel();
            mAsyncHandler.sendEmptyMessageDelayed(1001, 500L);
            mAsyncHandler.sendEmptyMessageDelayed(1002, TIME_OUT);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only on the product "ruyi" does pausing post message 1005, two seconds later.
        if ("ruyi".equals(CitLog.getProductName())) {
            mAsyncHandler.sendEmptyMessageDelayed(1005, 2000L);
        }
        CitUtils.enableKeyboardTestMode(getContentResolver(), false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the main and vice results are carried across recreation; mBackScreenTestRes keeps
        // whatever initResources set.
        mViceScreenTestRes = savedInstanceState.getBoolean("ViceScreenTestRes");
        mMainScreenTestRes = savedInstanceState.getBoolean("MainScreenTestRes");
        LogHelper.logBuilderBool(new StringBuilder("** onRestoreInstanceState mMainScreenTestRes: ").append(mMainScreenTestRes).append(",mViceScreenTestRes: "), mViceScreenTestRes, TAG);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.logBuilderBool(new StringBuilder("** onSaveInstanceState,mMainScreenTestRes: ").append(mMainScreenTestRes).append(",mViceScreenTestRes: "), mViceScreenTestRes, TAG);
        outState.putBoolean("MainScreenTestRes", mMainScreenTestRes);
        outState.putBoolean("ViceScreenTestRes", mViceScreenTestRes);
    }

    /**
     * Returns true only when short, open and i2c all pass in that order, and stops at the first
     * failure. An immediate failure code or an interruption leaves mIsRetryFalse false, while
     * using up all retries sets it true.
     */
    public final boolean checkTouchPanel() {// 依次执行short、open、i2c自检
        mIsRetryFalse = false;
        // Each check gets three attempts, and only a retry code (0) uses one up.
        int i2cTestTimes = 3;
        int shortTestTimes = 3;
        int openTestTimes = 3;

        // short测试，结果为2通过，为0重试，其余失败
        while (shortTestTimes > 0) {
            try {
                // Nothing is written to a new-style node that is not writable. In that case the
                // result is only polled after the wait.
                if (!isNewTouchPanelNode || isNewNodeSupportWrite) {
                    pulseSelfTest(TOUCH_PANEL_CHECK_SHORT);
                }
                Thread.sleep(SLEEP_TIME_SHORT);// 等待后读取自检结果
                int res = readTestResult();
                if (res == TOUCH_PANEL_PASS) {
                    CitLog.w(TAG, "check short touch panel pass!");
                } else if (res == TOUCH_PANEL_RETRY) {
                    // Example: reads of 0, 0, 2 pass on the third attempt, while 0, 0, 0 count
                    // down 3, 2, 1, 0 and fail with mIsRetryFalse set.
                    shortTestTimes--;
                    if (shortTestTimes == 0) {
                        CitLog.w(TAG, "(retry)check short touch panel fail!");
                        mIsRetryFalse = true;
                        return false;
                    } else {
                        CitLog.w(TAG, "retry check short touch panel!");
                        continue;
                    }
                } else {// fail
                    CitLog.w(TAG, "check short touch panel fail!");
                    return false;
                }
                // Reached only on a pass, leaving this loop for the next check; a retry uses
                // continue instead.
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                CitLog.logException(TAG);
                return false;
            }
        }

        // open测试，结果为2通过，为0重试，其余失败
        while (openTestTimes > 0) {
            try {
                // Same write-and-wait-and-read pattern as the short check, with a 4 s wait.
                if (!isNewTouchPanelNode || isNewNodeSupportWrite) {
                    pulseSelfTest(TOUCH_PANEL_CHECK_OPEN);
                }
                Thread.sleep(SLEEP_TIME_OPEN);// 等待后读取自检结果
                int res = readTestResult();
                if (res == TOUCH_PANEL_PASS) {
                    CitLog.w(TAG, "check open touch panel pass!");
                } else if (res == TOUCH_PANEL_RETRY) {
                    openTestTimes--;
                    if (openTestTimes == 0) {
                        CitLog.w(TAG, "(retry)check open touch panel fail!");
                        mIsRetryFalse = true;
                        return false;
                    } else {
                        CitLog.w(TAG, "retry check open touch panel!");
                        continue;
                    }
                } else {// fail
                    CitLog.w(TAG, "check open touch panel fail!");
                    return false;
                }
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.v("Cit:" + TAG, "check open InterruptedException");
                return false;
            }
        }
        // i2c测试，结果为2通过，为0重试，其余失败
        while (i2cTestTimes > 0) {
            try {
                // Same pattern again for i2c with a 2 s wait; passing here is the last step before
                // true is returned.
                if (!isNewTouchPanelNode || isNewNodeSupportWrite) {
                    pulseSelfTest(TOUCH_PANEL_CHECK_I2C);
                }
                Thread.sleep(SLEEP_TIME_I2C); // 等待后读取自检结果
                int res = readTestResult();
                if (res == TOUCH_PANEL_PASS) {
                    CitLog.w(TAG, "check i2c touch panel pass!");
                } else if (res == TOUCH_PANEL_RETRY) {
                    i2cTestTimes--;
                    if (i2cTestTimes == 0) {
                        CitLog.w(TAG, "(retry)check i2c touch panel fail!");
                        mIsRetryFalse = true;
                        return false;
                    } else {
                        CitLog.w(TAG, "retry check i2c touch panel!");
                        continue;
                    }
                } else {// fail
                    CitLog.w(TAG, "check i2c touch panel fail!");
                    return false;
                }
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.v("Cit:" + TAG, "check i2c InterruptedException");
                return false;
            }
        }
        return true;
    }

    private void padCheckTouchPanel() {
        // The pad command's result is reported asynchronously through AutoTestTouchCallback, not
        // through a return value.
        CitUtils.execShellProgram(TAG, mTouchPanelPadCmd, new AutoTestTouchCallback(this));
    }

    private void pulseSelfTest(String mode) {
        // 往节点文件里写入自检模式
        String[] cmd = {"echo", mode, ">", mTouchPanelPathNode};
        LogHelper.logBuilderValue(new StringBuilder("cmd = "), Arrays.toString(cmd), TAG);

        CitUtils.handleNode(mTouchPanelPathNode, mode);

    }

    private int readTestResult() {

        // Old nodes must hold a plain integer, so "2" passes and "0" retries. New nodes give 2
        // when the text contains "Pass" and -1, a failure, otherwise.
        String res = CitUtils.readFileNode(mTouchPanelPathNode);
        CitLog.d(TAG, "** readTestResult from " + mTouchPanelPathNode + " : " + res);
        if (!isNewTouchPanelNode)
            return Integer.parseInt(res);
        else
            return res.contains("Pass") ? 2 : -1;// 高版本结果文件返回的是，Pass/Failed
    }

    /**
     * Ends with result code 3 and the same item name as autoTestFinish, without looking at any
     * screen flag.
     */
    public final void noTestFinished() {
        Intent data = new Intent();
        data.putExtra("itemName", "TEST_TOUCHAUTO");
        setResult(3, data);
        finish();
    }

    @Override
    public void autoTestFinish() {
        Intent data = LogHelper.createItemIntent("itemName", "TEST_TOUCHAUTO");
        if (mMainScreenTestRes && mViceScreenTestRes && mBackScreenTestRes) {
            setResult(1, data);
        } else {
            // itemData lists the failed screens only in fold or back mode; for example, main
            // passed and vice failed gives "sub;".
            if (isSupportFoldScreenAutoCheck || isSupportBackScreenAutoCheck) {
                StringBuilder sb = new StringBuilder();
                if (!mMainScreenTestRes)
                    sb.append("main;");
                if (!mViceScreenTestRes)
                    sb.append("sub;");
                if (!mBackScreenTestRes) {
                    sb.append("back;");
                }
                data.putExtra("itemData", sb.toString());
            }

            setResult(-1, data);
        }

        finish();
    }


    public final void updateTextView(String s) {
        // Posts to the UI thread, so the background handler thread can call it.
        runOnUiThread(() -> mTextView.setText(s));

    }

    private void wakeUpSubScreen(long time, int reason, String detail, int displayId) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        //new API for back screen self check
        // wakeUp(long time,int where,String s,int displayId)
        try {
            Class<?> powerManagerClass = Class.forName("android.os.PowerManager");
            // Looks up the display-id overloads by reflection. If any lookup fails, the error is
            // only logged and wakeLock stays unset, but the presentation is still shown.
            Method wakeUpMethod = powerManagerClass.getMethod("wakeUp", long.class, int.class, String.class, int.class);
            CitLog.d(TAG, "find method wakeUp");
            wakeUpMethod.invoke(powerManager, time, reason, detail, displayId);
            //newWakeLock(int levelAndFlags, String tag,int displayId)
            Method newWakeLockMEthod = powerManagerClass.getMethod("newWakeLock", int.class, String.class, int.class);
            CitLog.d(TAG, "find method newWakeLock");
            wakeLock = (PowerManager.WakeLock) newWakeLockMEthod.invoke(powerManager, PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "CIT-autoTouch", displayId);
            // The wake lock releases itself after 30 s, and ON_AFTER_RELEASE keeps the screen on a
            // little longer after that.
            wakeLock.acquire(30 * 1000L);

        } catch (Exception e) {
            CitLog.e(TAG, "ERROR:");
            e.printStackTrace();
        }

    }

}
