/*
 * Test screen that checks a satellite communication chip by sending AT commands, matching the DSP
 * version reply and decoding a field from the RFIC reply. onCreate reads the hwid_cmds setting
 * from the auxiliary menu config, falling back to the home menu config. It then starts a worker
 * thread whose looper backs mSatHandler. onResume starts the sequence by posting EXEC_HWID, and
 * onPause and onDestroy clear whatever is still queued. startChipDetection sets isDSPVERPass and
 * isRFICPass from the two replies.
 */
package com.miui.cit.hardware.SatComHardWare;

import a0.a_2;
import a0.b_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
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

import l0.c_2;

public class CitSatCommunicationChipDetectionActivity extends CitBaseActivity {

    public final String TAG = CitSatCommunicationChipDetectionActivity.class.getSimpleName();
    public boolean mAutoTestMode = false;
    public boolean mAutoTestResult = false;
    public TextView mTipTextView = null;

    private boolean isEnable = false;
    /**
     * Message codes for mSatHandler; EXEC_HWID is the one this class posts.
     */
    private final static int EXEC_HWID = 1001;
    private final static int CHECK_DSPVER_RFIC = 1000;
    private final static int EXEC_TMODE = 1002;
    private final static int EXEC_FAC = 1003;
    private final static int CLOSE_SATELIT_PROTOCOL = 1004;
    /**
     * One worker thread per activity, started in onCreate and quit in onDestroy; its looper runs
     * mSatHandler messages off the main thread.
     */
    private HandlerThread workHandler = new HandlerThread("workerHandler");
    public String mHWIDcmd;
    public Handler mSatHandler;

    /**
     * Substring that the AT+DSPVER reply must contain for the DSP check to pass.
     */
    private final String DSPVER_KEY = "DSP 1.0.9,ARM 0.4.1";
    /**
     * Expected value of the top five bits of the 20-bit RFIC field.
     */
    private final int RFIC_KEY = 2;
    public boolean isDSPVERPass = false;
    public boolean isRFICPass = false;
    /**
     * While true, onResume and onPause skip all of their work.
     */
    public boolean hasFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
        setPassButtonEnable(false);
        setFailButtonEnable(false);

        HashMap<String, String> result = AuxiliaryMenuConfigManager
                .getInstance().getMenuListConfig("home_tt_sat_com_detecion_check_test");
        if (result == null) {
            result = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_tt_sat_com_detecion_check_test");
        }
        // getOrDefault gives an empty string when the key is missing, and an empty command makes
        // onResume close the screen.
        mHWIDcmd = result.getOrDefault("hwid_cmds", "");

        c_2.logDebug(TAG, "mHWIDcmd: " + mHWIDcmd);

        workHandler.start();
        // Built after start() so that getLooper returns the running thread's looper.
        mSatHandler = new SatHandler(this, workHandler.getLooper(), 23);

        mTipTextView = findViewById(R.id.tv_cit_phone_calibration_text);
        c_2.logDebug(TAG, "** mAutoTestMode: " + mAutoTestMode);
    }


    @Override
    public String getClassName() {
        return CitSatCommunicationChipDetectionActivity.class.getName();
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_common_text_layout;
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.ulter_sub_item_chip_detecion);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.ulter_sub_item_chip_detecion);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.sat_com_protocol_detecion);
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        c_2.logDebug(TAG, "******* in autoTestFinish , mResult:" + mAutoTestResult);
        intent.putExtra("itemName", "TEST_TTCHIP");
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }


    public final void startChipDetection() {
        b_2 r = a_2.a;
        String dspverRes = r.i("AT+DSPVER\r\n");
        c_2.logDebug(TAG, "** dspverRes: " + dspverRes);
        // A reply passes if it contains the key anywhere.
        if (dspverRes.contains(DSPVER_KEY)) {
            c_2.logDebug(TAG, "** dspver check pass ** ");
            isDSPVERPass = true;
        }

        String rificRes = r.i("AT+RFIC=0,0,0\r\n");
        c_2.logDebug(TAG, "** rficRes: " + rificRes);
        c_2.logDebug(TAG, "** rficRes: " + !rificRes.contains("RFIC") + !rificRes.contains("OK"));
        // Fails at once unless the reply holds both "RFIC" and "OK"; the later index check covers
        // a reply with "RFIC" but no "RFIC:", which returns without changing isRFICPass.
        if (!rificRes.contains("RFIC") || !rificRes.contains("OK")) {
            isRFICPass = false;
            return;
        }
        int pos1 = rificRes.indexOf("RFIC:");
        int pos2 = rificRes.indexOf("OK");
        if (pos2 == -1 || pos1 == -1) {
            return;
        }
        // Takes the text between the five-character "RFIC:" tag and "OK" and drops line breaks and
        // surrounding spaces; parseInt then needs valid hex, or it throws.
        String subString = rificRes.substring(pos1 + 5, pos2);
        subString = subString.replace("\r\n", "").trim();
        c_2.logDebug(TAG, "** pos1: " + pos1 + ",pos2: " + pos2 + ",subString: " + subString);
        int decimal = Integer.parseInt(subString, 16);
        String binaryStr = Integer.toBinaryString(decimal);
        c_2.logDebug(TAG, "binaryStr: " + binaryStr);
        char[] chars = binaryStr.toCharArray();
        c_2.logDebug(TAG, "chars.length: " + chars.length);
        int i = chars.length;
        // Left-pads with zeros up to the next multiple of 4 bits, and adds a full 4 zeros when the
        // length is already a multiple; shorter binary strings are padded further to fill the 20
        // slots.
        int i2 = Math.max(4 - (i % 4), 20 - i);
        // Worked example: a field of "10000" is 65536, which is 17 binary digits, so i2 = max(3,
        // 3) = 3 and the array is three zeros followed by the 17 digits. When the binary string is
        // longer than 20 digits, the digits that don't fit at the end are dropped.
        char[] totalCharArray = new char[20];
        for (int flag = 0; flag < totalCharArray.length; flag++) {
            if (flag < i2) {
                totalCharArray[flag] = '0';
            } else {
                totalCharArray[flag] = chars[flag - i2];
            }
        }
        c_2.logDebug(TAG, "totalCharArray length: " + totalCharArray.length);
        for (int i22 = 0; i22 < totalCharArray.length; i22++) {
            c_2.logDebug(TAG, "totalCharArray: " + totalCharArray[i22]);
        }
        // The first five characters, "00010" in the example, give 2, which matches RFIC_KEY; the
        // mask keeps only those five bits.
        char[] realTotal = Arrays.copyOf(totalCharArray, 5);
        int toBinaryString =
                Integer.valueOf(String.valueOf(realTotal), 2) & Integer.valueOf("11111", 2);
        c_2.logDebug(TAG, " final toBinaryString: " + toBinaryString);
        if (toBinaryString == RFIC_KEY) {
            isRFICPass = true;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ****");
        if (!hasFinished) {
            setPassButtonEnable(false);
            setFailButtonEnable(false);
            b_2 r = a_2.a;
            isEnable = r.d();
            c_2.logDebug(TAG, "** isEnable: " + isEnable);

            // The sequence runs only when d() returns false and a command is configured; EXEC_HWID
            // then reaches mSatHandler five seconds after f is called. Otherwise a toast is shown
            // and the screen closes.
            if (!isEnable && !TextUtils.isEmpty(mHWIDcmd)) {
                mTipTextView.setText(R.string.cit_retest_info);
                r.f(getApplicationContext());
                mSatHandler.sendEmptyMessageDelayed(EXEC_HWID, 5000);
            } else {
                c_2.logDebug(TAG, "should shut phone satelite commication in system settings ");
                Toast.makeText(getApplicationContext(), R.string.shut_satelite_propertiy, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: *****");
        if (!hasFinished) {
            c_2.logDebug(TAG, "** onPause, hasFinished is false,will execute closeSatliteProtocal ");
            b_2 r = a_2.a;
            r.l();
            r.b(getApplicationContext());
            // Drops the delayed EXEC_HWID and any other queued work so that none of it runs while
            // the screen is paused.
            mSatHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: *****");
        //实现onDestroy中加代码退出线程
        if (workHandler != null) {
            // quitSafely still handles messages already due before the looper stops; the removal
            // below then clears whatever remains queued.
            workHandler.quitSafely();
        }

        if (mSatHandler != null) {
            mSatHandler.removeCallbacksAndMessages(null);
        }
    }
}
