/*
 * Runs a satellite receive-path factory check. On resume it calls a_2.a.f and, five seconds later,
 * posts EXEC_PREPARE_CMD to mSatHandler, which is built on the workHandler thread's looper.
 * execPrepareCmd passes the configured HWID command and four setup strings to a_2.a.i, then posts
 * EXEC_AGC. execAGC derives a normal power value from the data returned by a_2.a.h, sends it as
 * AT+AGC, reads the gain back, and sets isPass when the gain lies in the configured or default
 * range. hasFinished gates both onPause, which calls a_2.a.l and a_2.a.b and drops pending
 * messages, and onResume, which starts the sequence again.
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

public class CitSatCommunicationRXTestActivity extends CitBaseActivity {

    private final String TAG = CitSatCommunicationRXTestActivity.class.getSimpleName();

    /**
     * Built in onCreate on the worker thread's looper; every delayed step is posted here, and
     * onPause and onDestroy clear its queue.
     */
    public Handler mSatHandler;
    public boolean mAutoTestMode = false;
    public boolean mAutoTestResult = false;
    public TextView mTipTextView = null;
    private String mHWIDcmd;
    private boolean isEnable = false;
    /**
     * Inclusive [min, max] bounds for the read-back gain, set only when config power_range has
     * exactly two entries; null selects the default 68 ± 8 check in execAGC.
     */
    private int[] mPowerRange;
    private HandlerThread workHandler = new HandlerThread("workerHandler"); // 创建线程用于异步执行命令
    private static final int EXEC_AGC = 1000; // 设置功率
    private static final int EXEC_PREPARE_CMD = 1001; // 执行准备命令
    private static final int EXEC_RESET_CMD = 1002; // 执行卫星复位命令
    private static final int EXEC_FAC = 1003; // 执行工厂模式
    private static final int CLOSE_SATELIT_PROTOCOL = 1004; // 关闭卫星协议栈
    public boolean isPass = false;
    /**
     * Word index of the low power half: at four hex characters per word it starts at character 313
     * × 4 = 1252, the offset getRxNormalPower reads.
     */
    private int normalPowerAddress = 313; // rx normal power address
    /**
     * Setup strings passed to a_2.a.i in list order, each followed by a 200 ms pause; the \r\n
     * terminator is part of each string.
     */
    private List rxPrepareCmdist = Arrays.asList("AT+TMODE=0\r\n", "AT+TMODE=2\r\n", "AT+TXCHAN=694\r\n", "AT+RGS=4\r\n");
    /**
     * Checked in onPause and onResume; while false, onPause runs its cleanup and onResume restarts
     * the sequence.
     */
    public boolean hasFinished = false;


    @Override
    public String getClassName() {
        return CitSatCommunicationRXTestActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_lab_check_sat_rx_title);
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_sat_normal_view;
    }


    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.cit_lab_check_sat_rx_title);
    }

    @Override
    public String getSummary(Context TestItemActivity) {
        return TestItemActivity.getString(R.string.hardware_capture_summary);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auxiliary menu config is tried first; the home menu config is the fallback for the
        // same key.
        HashMap<String, Object> config = AuxiliaryMenuConfigManager.getInstance().getMenuListConfig("home_tt_sat_com_rx_check_test");
        if (config == null) {
            config = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_tt_sat_com_rx_check_test");
        }
        // An empty hwid_cmds makes onResume finish the activity without testing.
        mHWIDcmd = (String) config.getOrDefault("hwid_cmds", "");
        JSONArray tPowerVals = (JSONArray) config.getOrDefault("power_range", null);
        if (tPowerVals != null) {
            try {
                // Any length other than two is ignored, leaving mPowerRange null.
                if (tPowerVals.length() == 2) {
                    mPowerRange = new int[tPowerVals.length()];
                    for (int i = 0; i < tPowerVals.length(); i++) {
                        // Each entry is cast straight to int, so the JSON values must be integers.
                        mPowerRange[i] = (int) tPowerVals.get(i);
                    }
                }
            } catch (JSONException e) {
                // A malformed array aborts onCreate with an unchecked exception rather than
                // falling back to the default check.
                throw new RuntimeException(e);
            }
        }
        c_2.logDebug(TAG, "mHWIDcmd: " + mHWIDcmd);
        c_2.logDebug(TAG, "mPowerRange: " + Arrays.toString(mPowerRange));
        workHandler.start();
        // The handler runs on workHandler's looper, so the thread must be started on the previous
        // line: getLooper returns null for a thread that is not running.
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 24);
        mTipTextView = findViewById(R.id.tip_text);
        mAutoTestMode = getTestMode();
        c_2.logDebug(TAG, "** mAutoTestMode: " + mAutoTestMode);
    }

    public final void execPrepareCmd() {
        // The HWID command goes first, ahead of the fixed setup list.
        a_2.a.i(mHWIDcmd);
        sleepFun();
        for (int i = 0; i < rxPrepareCmdist.size(); i++) {
            String cmd = (String) rxPrepareCmdist.get(i);
            String result = a_2.a.i(cmd);
            c_2.logDebug(TAG, "** cmd: " + cmd + " , exec result: " + result);
            sleepFun();
        }
        // Chains the next step: EXEC_AGC is posted 200 ms after the last setup command's pause.
        mSatHandler.sendEmptyMessageDelayed(EXEC_AGC, 200);
    }


    public final void execAGC() {
        int tRxNormalPower = getRxNormalPower();
        c_2.logDebug(TAG, " getRxNormalPower from bin file content : " + tRxNormalPower);
        // For example, a normal power of 4864 yields AT+AGC=4864 followed by \r\n; -1 is sent as
        // is when no data was available.
        String agcValueCmd = "AT+AGC=" + tRxNormalPower + "\r\n";
        a_2.a.i(agcValueCmd);
        try {
            // Gives 200 ms between sending the AGC value and reading the gain back.
            Thread.sleep(200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int pxPower = getRxPower();
        // A configured range takes precedence and both ends are inclusive, so with [60, 76] a
        // reading of 60 or 76 passes; a failing reading leaves isPass as it was.
        if (mPowerRange != null && mPowerRange.length == 2) {
            c_2.logDebug(TAG, "pxpower: " + pxPower);
            if (mPowerRange[0] <= pxPower && mPowerRange[1] >= pxPower) {
                isPass = true;
            }
        } else {
            // Default check is 68 ± 8, so readings 60 to 76 pass: 62 gives delta 6 and passes, 77
            // gives 9 and fails, and a failed read of -1 gives 69 and fails.
            int delta = Math.abs(68 - pxPower);
            c_2.logDebug(TAG, "delta: " + delta);
            if (delta <= 8.0) {
                isPass = true;
            }
        }
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // get power val from bin file
    private int getRxNormalPower() {
        // Returns -1 when a_2.a.h yields null; otherwise the text from a_2.a.a must hold at least
        // 1260 characters or substring throws.
        byte[] data;
        int normalPowerVal = -1;
        data = a_2.a.h();
        if (data != null) {
            String fileContent = a_2.a.a(data);
            // Characters 1252–1255 and 1256–1259 are the four-hex-digit words at addresses 313 and
            // 314; each is parsed as base 16, so FFFF gives 65535.
            String strLowPower = fileContent.substring(1252, 1256);
            String strHeightPower = fileContent.substring(1256, 1260);
            int lowPowerVal = Integer.valueOf(strLowPower, 16);
            int heightPowerVal = Integer.valueOf(strHeightPower, 16);
            c_2.logDebug(TAG, "**** address 313 HexString: " + strLowPower + ",val: " + lowPowerVal + " , address 314 HexString: " + strHeightPower + " ,val: " + heightPowerVal);

            // Forms low × 65536 + high and subtracts 0x16807, which is 92167.
            double r_power = lowPowerVal * Math.pow(2, 16) + heightPowerVal - Integer.valueOf("16807", 16);
            // q counts whole 2^17 (131072) blocks in that difference, truncated toward zero.
            int q = (int) (r_power / Math.pow(2, 17));
            // r is the difference minus q blocks, that is, the remainder modulo 131072, keeping
            // the sign of the difference.
            int r = (int) (lowPowerVal * Math.pow(2, 16) + heightPowerVal - q * Math.pow(2, 17) - Integer.valueOf("16807", 16));

            // Example: low 0x0002 and high 0x0007 give 131079 - 92167 = 38912, so q = 0, r = 38912
            // and the result is 4864; low and high both 0 give -92167, q = 0, and -11520 after
            // truncating division.
            normalPowerVal = r / 8;
        }
        return normalPowerVal;
    }

    private int getRxPower() {
        String normalPower;
        int power = -1;
        String atPower = "AT+NORMALGAIN?\r\n";
        // Returns -1 unless the reply contains both NORMALGAIN and OK.
        String cmdResponse = a_2.a.i(atPower);
        c_2.logDebug(TAG, "cmd AT+NORMALGAIN? : " + cmdResponse);
        if (cmdResponse != null && cmdResponse.contains("NORMALGAIN") && cmdResponse.contains("OK")) {
            // 12 is the length of +NORMALGAIN:, so parsing starts right after the tag.
            int start = cmdResponse.indexOf("+NORMALGAIN:") + + +12;
            int end = cmdResponse.indexOf("OK");
            // Example: +NORMALGAIN:65,3\r\nOK becomes 65,3 after the cut and cleanup, and the
            // first comma field gives 65; a non-integer field throws NumberFormatException.
            normalPower = cmdResponse.substring(start, end);
            normalPower = normalPower.replace("\r\n", "").trim();
            String[] powerArr = normalPower.split(",");
            power = Integer.valueOf(powerArr[0]);
        }
        return power;
    }


    /**
     * Fixed 200 ms gap between consecutive commands; an interrupt is only printed, so the sequence
     * carries on.
     */
    private void sleepFun() {
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void autoTestFinish() {
        c_2.logDebug(TAG, "******* in autoTestFinish , mResult:" + mAutoTestResult);
        Intent intent = new Intent();
        intent.putExtra("itemName", "TEST_TTPARX");
        // A pass returns result code 1 and a fail returns -1, which is also the numeric value of
        // Activity.RESULT_OK; the itemName extra marks the result as TEST_TTPARX.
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
            // quitSafely lets messages already due finish before the looper stops; later ones are
            // dropped.
            workHandler.quitSafely();
        }
        if (mSatHandler != null) {
            // Clears anything still queued so no step runs after the activity is destroyed.
            mSatHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hasFinished) {
            c_2.logDebug(TAG, "** onPause, hasFinished is false,will execute closeSatliteProtocal ");
            // Cleanup runs only while the test is unfinished; removing queued messages stops a
            // pending EXEC_PREPARE_CMD or EXEC_AGC from firing after the screen is left.
            a_2.a.l();
            a_2.a.b(getApplicationContext());
            mSatHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!hasFinished) {
            // Both verdict buttons are disabled on every unfinished resume.
            setPassButtonEnable(false);
            setFailButtonEnable(false);
            isEnable = a_2.a.d();
            c_2.logDebug(TAG, "** isEnable: " + isEnable);
            // If a_2.a.d returns true or no HWID command is configured, the test is abandoned with
            // a toast instead of starting.
            if (isEnable || TextUtils.isEmpty(mHWIDcmd)) {
                c_2.logDebug(TAG, "should shut satelite commication in system settings ");
                Toast.makeText(getApplicationContext(), R.string.should_shut_satelite_commication, Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                mTipTextView.setText(R.string.satellite_is_being_initialized);
                a_2.a.f(getApplicationContext());
                // Waits 5000 ms after a_2.a.f before the first setup step is posted.
                mSatHandler.sendEmptyMessageDelayed(EXEC_PREPARE_CMD, 5000);
            }
        }
    }

}
