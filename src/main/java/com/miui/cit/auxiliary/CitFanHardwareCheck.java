/*
 * Runs a factory check of the fan. Button clicks post messages to a worker-thread Handler, which
 * writes a level to the charger node target_level and polls fan_real_speed once a second. The high
 * run uses level 100 and expects about 16000; the low run uses level 50 and expects about 12000;
 * each must read within a 25% relative band. Two passing polls end a run, and a 10-second timeout
 * message stops a run that never passes. Buttons are enabled one at a time so the steps go start
 * high, stop high, then start low. checkPassNum, the pass flags and hasStopedFan are shared
 * between click handlers on the UI thread and the worker.
 */
package com.miui.cit.auxiliary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

public class CitFanHardwareCheck extends CitBaseActivity implements
        View.OnClickListener {
    static final String TAG = CitFanHardwareCheck.class.getSimpleName();
    private static final int MAX_CHECK_NUM = 4;
    @Override
    public String getClassName() {
        return CitFanHardwareCheck.class.getName();
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_fan_checked;
    }

    @Override
    public String getDescription() {
        return "风扇硬件功能检测";
    }

    public String getItemTitle() {
        return "风扇硬件检测";
    }

    @Override
    public String getSummary(Context context) {
        return "请依次检测高低转速下硬件设备状态是否正常";
    }

    /**
     * The four fan buttons, used as a whitelist by enableBtnStatus and as the set that
     * setAllBtnsDisable turns off.
     */
    private int[] buttonsIDArray = {R.id.check_fan_start_high_speed,
            R.id.check_fan_stop_high_speed,
            R.id.check_fan_start_low_speed,
            R.id.check_fan_stop_low_speed };
    private Button startHighBt;
    private Button stopHighBt;
    private Button startLowBt;
    private Button stopLowBt;
    public TextView curStatusTv;
    String curFanSpeed;

    private final int MSG_START_HIGH = 1000;
    private final int MSG_STOP_HIGH = 1001;
    private final int MSG_START_LOW = 1002;
    private final int MSG_STOP_LOW = 1003;
    private final int MSG_ENABLE_START_HIGH = 1004;
    private final int MSG_CHECK_HIGH_SPEED = 1005;
    private final int MSG_ENABLE_START_LOW = 1006;
    private final int MSG_CHECK_LOW_SPEED = 1007;
    private final int MSG_ENABLE_PASS_BTN = 1008;
    private final int MSG_HIGH_SPEED_TIMEOUT = 1009;
    private final int MSG_LOW_SPEED_TIMEOUT = 1010;

    /**
     * Node names handed to CitUtils: a level written to the first sets the fan, and the second is
     * read back as a decimal string.
     */
    String TargetLevelPath = "target_level";
    String RealSpeedPath = "fan_real_speed";
    /**
     * A reading passes when |speed - target| / target <= 0.25, so the high window is 12000..20000
     * and the low one 9000..15000; e.g. 11000 at high gives 5000/16000 = 0.3125 and fails.
     */
    int HIGH_SPEED = 16000;
    int LOW_SPEED = 12000;
    double SPEED_ABS_THROLD = 0.25;

    private HandlerThread mHandlerThread;
    Handler mHandler;

    /**
     * Counts passing polls in the current run; each start click resets it to 0, and the check
     * messages compare it against 2.
     */
    int checkPassNum = 0;
    boolean highSpeedPass = false;
    boolean lowSpeedPass = false;
    /**
     * Set to false when a start message writes a level, and back to true by stopFan; onPause stops
     * the fan only when it is false.
     */
    boolean hasStopedFan = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        l0.c_2.logDebug(TAG, "onCreate");
        curStatusTv = findViewById(R.id.tv_test_result);
        updateCheckTip("停止状态");
        startHighBt = findViewById(R.id.check_fan_start_high_speed);
        startHighBt.setOnClickListener(this);
        stopHighBt = findViewById(R.id.check_fan_stop_high_speed);
        stopHighBt.setOnClickListener(this);
        startLowBt = findViewById(R.id.check_fan_start_low_speed);
        startLowBt.setOnClickListener(this);
        stopLowBt = findViewById(R.id.check_fan_stop_low_speed);
        stopLowBt.setOnClickListener(this);
        setPassButtonEnable(false);
        setAllBtnsDisable();
        // All node reads and writes and all polling delays run on this thread's looper; the
        // helpers it calls use runOnUiThread for view changes.
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), (Handler.Callback) msg -> {
            switch (msg.what) {
                case MSG_START_HIGH:
                    l0.c_2.logDebug(TAG, "MSG_START_HIGH");
                    // Level 100 starts the high run; the 100 ms step enables the stop button
                    // before polling begins.
                    CitUtils.setMiChargerNodeVal(TargetLevelPath, "100");
                    hasStopedFan = false;
                    updateCheckTip("检测风扇1");
                    mHandler.sendEmptyMessageDelayed(MSG_ENABLE_START_HIGH, 100L);
                    break;
                case MSG_STOP_HIGH:
                    l0.c_2.logDebug(TAG, "MSG_STOP_HIGH");
                    // Drops the pending poll so no check runs after the fan stops; the stop click
                    // has already removed the timeout.
                    mHandler.removeMessages(MSG_CHECK_HIGH_SPEED);
                    stopFan();
                    updateCheckTip("检测风扇");
                    // Enabling start low is what moves the sequence on to the low run.
                    enableBtnStatus(R.id.check_fan_start_low_speed, true);
                    break;
                case MSG_START_LOW:
                    l0.c_2.logDebug(TAG, "MSG_START_LOW");
                    // Level 50 starts the low run, with the same timing as the high run.
                    CitUtils.setMiChargerNodeVal(TargetLevelPath, "50");
                    hasStopedFan = false;
                    updateCheckTip("检测风扇2");
                    mHandler.sendEmptyMessageDelayed(MSG_ENABLE_START_LOW, 100L);
                    break;
                case MSG_STOP_LOW:
                    l0.c_2.logDebug(TAG, "MSG_STOP_LOW");
                    mHandler.removeMessages(MSG_CHECK_LOW_SPEED);
                    stopFan();
                    updateCheckTip("检测风扇");
                    enableBtnStatus(R.id.check_fan_stop_high_speed, true);
                    break;
                case MSG_ENABLE_START_HIGH:
                    l0.c_2.logDebug(TAG, "MSG_ENABLE_START_HIGH");
                    enableBtnStatus(R.id.check_fan_stop_high_speed, true);
                    // The first speed check runs one second after the stop button comes on, and
                    // each check then reposts itself.
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_HIGH_SPEED, 1000L);
                    break;
                case MSG_CHECK_HIGH_SPEED:
                    l0.c_2.logDebug(TAG, "MSG_CHECK_HIGH_SPEED");
                    String fanSpeed = CitUtils.getMiChargerNodeVal(RealSpeedPath);
                    l0.c_2.logDebug(TAG, "fanSpeed:" + fanSpeed);
                    if (!TextUtils.isEmpty(fanSpeed)) {
                        try {
                            double speed = Double.parseDouble(fanSpeed);
                            // Example: a reading of "15000" gives |15000 - 16000| / 16000 =
                            // 0.0625, which is within 0.25, so it passes.
                            if (Math.abs((speed-HIGH_SPEED)/HIGH_SPEED) <= SPEED_ABS_THROLD){
                                highSpeedPass = true;
                            }else{
                                highSpeedPass = false;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (highSpeedPass) {
                        checkPassNum++;
                        l0.c_2.logDebug(TAG, "high speed pass");
                    } else {
                        l0.c_2.logDebug(TAG, "high speed check fail");
                    }
                    // Two passing polls, counted from the start click, pass the high check: its
                    // timeout is dropped and only the stop button stays on, which leads to the low
                    // check; otherwise this message re-posts itself every second until the timeout
                    // or a stop.
                    if (checkPassNum == 2) {
                        l0.c_2.logDebug(TAG, "check done,pass");
                        mHandler.removeMessages(MSG_HIGH_SPEED_TIMEOUT);
                        updateCheckTip("");
                        setAllBtnsDisable();
                        enableBtnStatus(R.id.check_fan_stop_high_speed, true);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_HIGH_SPEED, 1000L);
                    }
                    break;
                case MSG_ENABLE_START_LOW:
                    l0.c_2.logDebug(TAG, "MSG_ENABLE_START_LOW");
                    enableBtnStatus(R.id.check_fan_stop_low_speed, true);
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_LOW_SPEED, 1000L);
                    break;
                case MSG_CHECK_LOW_SPEED:
                    l0.c_2.logDebug(TAG, "MSG_CHECK_LOW_SPEED");
                    String fanSpeed2 = CitUtils.getMiChargerNodeVal(RealSpeedPath);
                    l0.c_2.logDebug(TAG, "fanSpeed:" + fanSpeed2);

                    if (!TextUtils.isEmpty(fanSpeed2)) {
                        try {
                            double speed = Double.parseDouble(fanSpeed2);
                            if (Math.abs((speed-LOW_SPEED)/LOW_SPEED) <= SPEED_ABS_THROLD){
                                lowSpeedPass = true;
                            }else{
                                lowSpeedPass = false;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // As with the high check, an empty or unparsable reading keeps the last
                    // result, and every passing poll adds one to checkPassNum. The test passes
                    // only when the high check's last reading passed too.
                    if (lowSpeedPass) {
                        checkPassNum++;
                        l0.c_2.logDebug(TAG, "low speed pass");
                    } else {
                        l0.c_2.logDebug(TAG, "low speed check fail");
                    }
                    if (checkPassNum == 2 && highSpeedPass) {
                        l0.c_2.logDebug(TAG, "check done,pass");
                        mHandler.removeMessages(MSG_LOW_SPEED_TIMEOUT);
                        updateCheckTip("");
                        setAllBtnsDisable();
                        // The pass button is enabled through a message, and that message then hops
                        // to the UI thread.
                        mHandler.sendEmptyMessage(MSG_ENABLE_PASS_BTN);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_LOW_SPEED, 1000L);
                    }
                    break;
                case MSG_ENABLE_PASS_BTN:
                    runOnUiThread(() -> setPassButtonEnable(true));
                    break;
                // Fires 10 s after a start-high click unless a pass or a stop-high click removed
                // it. It stops polling and the fan and keeps the pass button off; the buttons are
                // left as they were.
                case MSG_HIGH_SPEED_TIMEOUT:
                    mHandler.removeMessages(MSG_CHECK_HIGH_SPEED);
                    stopFan();
                    updateCheckTip("高速转轴检测超时");
                    setPassButtonEnable(false);
                    break;
                // Handles the low run in the same way the high timeout handles the high run.
                case MSG_LOW_SPEED_TIMEOUT:
                    mHandler.removeMessages(MSG_CHECK_LOW_SPEED);
                    updateCheckTip("低速转轴检测超时");
                    setPassButtonEnable(false);
                    stopFan();
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        });
    }

    /**
     * Writes level 100 and then 0 to the target node and marks the fan stopped. The messages call
     * it on the worker thread, while onPause calls it on the UI thread.
     */
    final void stopFan() {
        CitUtils.setMiChargerNodeVal(TargetLevelPath, "100");
        CitUtils.setMiChargerNodeVal(TargetLevelPath, "0");
        hasStopedFan = true;
    }

    /**
     * Builds a task from the tip text and runs it on the UI thread, so the worker thread can call
     * this too.
     */
    final void updateCheckTip(final String msg) {
        runOnUiThread(
                new n.ScreenTask(
                        4,this,msg));
    }
    /**
     * quitSafely lets messages that are already due finish but drops delayed ones; the handler's
     * own queue is then cleared and the handler released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        l0.c_2.logDebug(TAG, "fan onDestroy");
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Posts the change on the UI thread only when id is one of the four fan buttons; any other id
     * does nothing.
     */
    final void enableBtnStatus(int id, boolean isEnable) {
        for (int viewID : buttonsIDArray) {
            if (viewID == id) {
                runOnUiThread(
                        new ButtonEnableRunnable(this,
                                id,isEnable
                        ));
            }
        }
    }

    /**
     * Turns all four buttons off on the UI thread; later steps re-enable buttons one at a time.
     */
    private void setAllBtnsDisable() {
        runOnUiThread(() -> {
            for (int viewID : buttonsIDArray) {
                findViewById(viewID).setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_fan_start_high_speed:
                l0.c_2.logDebug(TAG, "click check_fan_start_high_speed");
                // A new run counts passes from zero. The timeout is posted together with the start
                // message, so its 10 s also cover the 100 ms and 1 s start-up delays.
                checkPassNum = 0;
                enableBtnStatus(R.id.check_fan_start_high_speed, false);
                mHandler.sendEmptyMessage(MSG_START_HIGH);
                mHandler.sendEmptyMessageDelayed(MSG_HIGH_SPEED_TIMEOUT, 10000);//add timeout msg
                break;
            case R.id.check_fan_stop_high_speed:
                l0.c_2.logDebug(TAG, "click check_fan_stop_high_speed");
                enableBtnStatus(R.id.check_fan_stop_high_speed, false);
                // Removing the timeout first keeps it from firing after the run has been stopped
                // by hand.
                mHandler.removeMessages(MSG_HIGH_SPEED_TIMEOUT);
                mHandler.sendEmptyMessage(MSG_STOP_HIGH);
                break;
            case R.id.check_fan_start_low_speed:
                l0.c_2.logDebug(TAG, "click  check_fan_start_low_speed");
                // Same flow as start high, but with the low-speed timeout.
                checkPassNum = 0;
                enableBtnStatus(R.id.check_fan_start_low_speed, false);
                mHandler.sendEmptyMessage(MSG_START_LOW);
                mHandler.sendEmptyMessageDelayed(MSG_LOW_SPEED_TIMEOUT, 10000);//add timeout msg
                break;
            case R.id.check_fan_stop_low_speed:
                l0.c_2.logDebug(TAG, "click check_fan_stop_low_speed ");
                enableBtnStatus(R.id.check_fan_stop_low_speed, false);
                mHandler.removeMessages(MSG_LOW_SPEED_TIMEOUT);
                mHandler.sendEmptyMessage(MSG_STOP_LOW);
                break;
        }
    }

    /**
     * onCreate leaves every button off, and this enables only start high, so each visit begins
     * with the high run.
     */
    @Override
    public void onResume() {
        super.onResume();
        l0.c_2.logDebug(TAG, "fan onResume");
        enableBtnStatus(R.id.check_fan_start_high_speed, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        l0.c_2.logDebug(TAG, "onPause");
        // Stops the fan only if a start message set it running. It then drops every pending poll,
        // timeout and start step, and resets the tip, the pass button and the buttons so a resume
        // begins again at start high.
        if (!hasStopedFan) {
            l0.c_2.logDebug(TAG, "fan is continue,will stopFan");
            stopFan();
        }
        mHandler.removeCallbacksAndMessages(null);
        updateCheckTip("停止状态");
        setPassButtonEnable(false);
        setAllBtnsDisable();
        enableBtnStatus(R.id.check_fan_start_high_speed, true);
    }
}
