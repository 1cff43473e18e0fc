/*
 * Runs the satellite transmit-path factory check with the same lifecycle as the receive test: on
 * resume it calls a_2.a.f and, five seconds later, posts EXEC_PREPARE_CMD to mSatHandler, which is
 * built on the workHandler thread's looper. execPrepareCmd passes the HWID command and six setup
 * strings to a_2.a.i with 200 ms gaps, then posts EXEC_GET_POWER_VAL two seconds later.
 * getPowerVal queries AT+PWRDET? and returns the third field of the reply as a double, or -1.
 * hasFinished gates both onPause, which calls a_2.a.l and a_2.a.b and clears queued messages, and
 * onResume, which restarts the sequence.
 */
package com.miui.cit.hardware.SatComHardWare;

import a0.a_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.SatHandler;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.AuxiliaryMenuConfigManager;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import l0.c_2;

import org.json.JSONArray;
import org.json.JSONException;

public class CitSatCommunicationTXTestActivity extends CitBaseActivity {

    public final String TAG = CitSatCommunicationTXTestActivity.class.getSimpleName();

    public Handler mSatHandler;
    public boolean mAutoTestMode = false;
    public boolean mAutoTestResult = false;
    public TextView mTipTextView = null;
    private String mHWIDcmd;
    private boolean isEnable = false;
    /**
     * Inclusive [min, max] filled only when config power_range has exactly two integer entries;
     * stays null otherwise.
     */
    public int[] mPowerRange;
    private HandlerThread workHandler = new HandlerThread("workerHandler"); // 创建线程用于异步执行命令
    private static final int EXEC_GET_POWER_VAL = 1000; // 读去tx power
    private static final int EXEC_PREPARE_CMD = 1001; // 执行准备命令
    private static final int EXEC_RESET_CMD = 1002; // 执行卫星复位命令
    private static final int EXEC_FAC = 1003; // 执行工厂模式
    private static final int CLOSE_SATELIT_PROTOCOL = 1004; // 关闭卫星协议栈
    public boolean isPass = false;
    public int repeatCount = 0;
    /**
     * Tolerance around txNormalPower; 34 ± 5 spans 29 to 39.
     */
    private static final double txPowerDelta = 5.0; // tx power delta value
    /**
     * Same value as the AT+APC=34 setup entry.
     */
    private static final double txNormalPower = 34; // tx normal power
    public boolean hasFinished = false;
    /**
     * Sent in order, with TMODE=0 first and TMODE=1 last and TXCHAN, WAVEFORM, APC and TXDUTY in
     * between; every string keeps its \r\n terminator.
     */
    private List txPrepareCmdist = Arrays.asList("AT+TMODE=0\r\n", "AT+TXCHAN=694\r\n", "AT+WAVEFORM=2\r\n", "AT+APC=34\r\n", "AT+TXDUTY=1\r\n", "AT+TMODE=1\r\n");


    @Override
    public String getClassName() {
        return CitSatCommunicationTXTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.sat_com_tx);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sat_normal_view;
    }


    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.sat_com_tx);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.hardware_capture_summary);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the receive test, the verdict buttons are also disabled here, before the config
        // is read.
        setPassButtonEnable(false);
        setFailButtonEnable(false);
        HashMap<String, Object> config = AuxiliaryMenuConfigManager.getInstance().getMenuListConfig("home_tt_sat_com_tx_check_test");
        if (config == null){
            config = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_tt_sat_com_tx_check_test");
        }
        // An empty hwid_cmds makes onResume finish without testing.
        mHWIDcmd = (String) config.getOrDefault("hwid_cmds", "");
        JSONArray tPowerVals = (JSONArray) config.getOrDefault("power_range", null);
        if (tPowerVals != null) {
            try {
                if (tPowerVals.length() ==2){
                    mPowerRange = new int[tPowerVals.length()];
                    for (int i =0; i< tPowerVals.length();i++){
                        // Entries are cast straight to int, so non-integer JSON values throw.
                        mPowerRange[i] = (int) tPowerVals.get(i);
                    }
                }
            } catch (JSONException e) {
                // A malformed array aborts onCreate with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        c_2.logDebug(TAG, "mHWIDcmd: " + mHWIDcmd);
        c_2.logDebug(TAG, "mPowerRange: " + Arrays.toString(mPowerRange));
        workHandler.start();
        // The thread must be started on the previous line, since getLooper returns null for a
        // thread that is not running.
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 25);
        mTipTextView = findViewById(R.id.tip_text);
        mAutoTestMode = getTestMode();
        c_2.logDebug(TAG, "** mAutoTestMode: " + mAutoTestMode);
    }


    public final void execPrepareCmd() {
        a_2.a.i(mHWIDcmd);
        sleepFun();
        for (int i = 0; i < txPrepareCmdist.size(); i++) {
            String cmd = (String) txPrepareCmdist.get(i);
            String result = a_2.a.i(cmd);
            c_2.logDebug(TAG, "** cmd: " + cmd + " , exec result: " + result);
            sleepFun();
        }
        // Waits 2000 ms, ten times the receive test's 200 ms, before the power step is posted.
        mSatHandler.sendEmptyMessageDelayed(EXEC_GET_POWER_VAL, 2000);
    }

    public final double getPowerVal() {
        String atPower = "AT+PWRDET?\r\n";
        String cmdResponse = a_2.a.i(atPower);
        c_2.logDebug(TAG, "**getPowerVal, cmd AT+PWRDET?  res: exec result: " + cmdResponse);
        // Requires both PWRET and OK in the reply; anything else, including a null reply, returns
        // -1.
        if (cmdResponse != null && cmdResponse.contains("PWRET") && cmdResponse.contains("OK")) {
            // 7 is the length of +PWRET:, so parsing starts just after the tag.
            int start = cmdResponse.indexOf("+PWRET:") + +7;
            int end = cmdResponse.indexOf("OK");
            cmdResponse = cmdResponse.substring(start, end);
            String[] subStr = cmdResponse.split(",");
            c_2.logDebug(TAG, "** subStr[2]: " + subStr[2]);
            // Example: +PWRET:1,2,33.5\r\nOK cuts to 1,2,33.5\r\n, and the third field parses to
            // 33.5 because Double.valueOf trims the trailing line break; a reply with fewer than
            // three fields throws ArrayIndexOutOfBoundsException.
            return Double.valueOf(subStr[2]);
        } else {
            return -1;
        }
    }

    public final void sleepFun() {
        try {
            // Fixed 200 ms gap; an interrupt is only printed, so the caller carries on.
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void autoTestFinish() {
        c_2.logDebug(TAG, "******* in autoTestFinish , mResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_TTPATX");
        // A pass returns code 1 and a fail returns -1, the numeric value of Activity.RESULT_OK,
        // with itemName TEST_TTPATX marking the result.
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workHandler != null) {
            // quitSafely finishes messages already due, then stops the worker looper.
            workHandler.quitSafely();
        }
        if (mSatHandler != null) {
            mSatHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hasFinished) {
            c_2.logDebug(TAG, "** onPause, hasFinished is false,will execute closeSatliteProtocal ");
            // Only an unfinished test is cleaned up; clearing the queue keeps a pending setup or
            // power step from running after the screen is left.
            a_2.a.l();
            a_2.a.b(getApplicationContext());
            mSatHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!hasFinished) {
            setPassButtonEnable(false);
            setFailButtonEnable(false);
            isEnable = a_2.a.d();
            c_2.logDebug(TAG, "** isEnable: " + isEnable);
            // A true result from a_2.a.d or a missing HWID command abandons the test with a toast.
            if (isEnable || TextUtils.isEmpty(mHWIDcmd)) {
                c_2.logDebug(TAG, "should shut satelite commication in system settings ");
                Toast.makeText(getApplicationContext(), R.string.should_shut_satelite_commication, Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                mTipTextView.setText(R.string.satellite_is_being_initialized);
                a_2.a.f(getApplicationContext());
                // The first setup step is posted 5000 ms after a_2.a.f.
                mSatHandler.sendEmptyMessageDelayed(EXEC_PREPARE_CMD, 5000);
            }
        }
    }
}
