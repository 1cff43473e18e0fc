/*
 * Test screen that reads a calibration data blob and shows its serial number, hardware version and
 * manufacture date. It passes only when the date lies inside a fixed window. onCreate disables the
 * pass button and runs the check at once. The check converts the bytes to a hex string, slices
 * fixed character ranges from it and decodes each one. The pass flags feed mAutoTestResult, which
 * autoTestFinish reports as result code 1 or -1.
 */
package com.miui.cit.hardware.SatComHardWare;

import a0.a_2;
import a0.b_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import java.util.Calendar;

import l0.c_2;

public class CitSatCommunicationCaliBinCheckActivity extends CitBaseActivity {

    private final String TAG = CitSatCommunicationCaliBinCheckActivity.class.getSimpleName();

    private boolean mAutoTestMode = false;
    private boolean mAutoTestResult = false;
    private TextView mTipTextView = null;
    private boolean isSnCheckPass = false;
    private boolean isManufaceDateChecPass = false;

    private StringBuilder mResultStringBuilder = new StringBuilder();

    public CitSatCommunicationCaliBinCheckActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTestMode = getTestMode();
        c_2.logDebug(TAG, "** mAutoTestMode: " + mAutoTestMode);
        setPassButtonEnable(false);
        mTipTextView = findViewById(R.id.tv_cit_phone_calibration_text);
        mTipTextView.setText(R.string.cit_retest_info);
        startCheckBinContent();
    }

    private void startCheckBinContent() {
        b_2 satCom = a_2.a;
        // A null array skips all decoding, leaving the text empty, the pass button disabled and
        // the result false.
        byte[] bytes = satCom.h();
        if (bytes != null) {
            String hexString = satCom.a(bytes);
            c_2.logDebug(TAG, "** hexString length: " + hexString.length() + " ,hexString:" + hexString);
            mResultStringBuilder.append("SN: ");
            // hexString must hold at least 168 characters for this and the later substrings;
            // characters 16 to 51 give 36 hex digits, decoded into 18 bytes.
            String snHexStr = hexString.substring(16, 52); //截取sn号码的HEX字节码
            char[] chars = snHexStr.toCharArray();
            byte[] arr = new byte[snHexStr.length() / 2];
            for (int i = 0; i < arr.length; i++) {
                String s = "0123456789ABCDEF";
                // Each pair of hex digits becomes one byte, e.g. "4D" gives 4*16 + 13 = 77; the
                // table holds only uppercase digits, and indexOf returns -1 for any other
                // character.
                int high = s.indexOf(chars[2 * i]) * 16;
                int sum = high + s.indexOf(chars[2 * i + 1]);
                // The mask keeps the low 8 bits before the cast to byte.
                int masked = sum & 0xff;
                arr[i] = (byte) masked;
            }
            // Decodes the 18 bytes with the platform default charset.
            String sn = new String(arr);
            c_2.logDebug(TAG, "** get sn:" + sn);
            mResultStringBuilder.append(sn + "\n");

            String hwVersion = hexString.substring(60, 64);//获取硬件版本号
            if (!sn.isEmpty() && !hwVersion.isEmpty()) {
                isSnCheckPass = true;
            }
            c_2.logDebug(TAG, "** get hwVersion:" + hwVersion);
            mResultStringBuilder.append("HWVersion: 0x").append(hwVersion + "\n");
            // Four hex digits hold the year, e.g. "07E8" gives 2024.
            int year = Integer.valueOf(hexString.substring(160, 164), 16);
            String substring = hexString.substring(164, 168);
            int length = substring.length();
            // Of the four digits at 164 to 167, the last two are the day and the one before them
            // is the month; the first is ignored, so "0C1F" gives month 12 and day 31.
            int day = Integer.valueOf(substring.substring(length - 2), 16);
            int month = Integer.valueOf(substring.substring(length - 3, length - 2), 16);
            c_2.logDebug(TAG, "** get year:" + year + ",month: " + month + ",day: " + day);
            mResultStringBuilder.append("ManufactureDate: ").append(year + "-" + month + "-" + day + "\n");
            Calendar manuface = new Calendar.Builder().setDate(year, month, day).build();

            Calendar before = new Calendar.Builder().setDate(2023, 9, 1).build();
            Calendar after = new Calendar.Builder().setDate(2030, 11, 31).build();
            c_2.logDebug(TAG, "** get manuface:" + manuface);
            // Both bounds are inclusive, so a date equal to either end still passes.
            if (before.compareTo(manuface) <= 0 && after.compareTo(manuface) >= 0) {
                isManufaceDateChecPass = true;
            }
            if (isSnCheckPass && isManufaceDateChecPass) {
                setPassButtonEnable(true);
                mAutoTestResult = true;
            } else {
                mAutoTestResult = false;
            }
        }
        mTipTextView.setText(mResultStringBuilder.toString());
        // In auto-test mode, posts message 1003 to the inherited mHandler only after the result
        // text has been set.
        if (mAutoTestMode) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1003;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public int getSubContentView() {
        return R.layout.cit_common_text_layout;
    }

    @Override
    public String getClassName() {
        return CitSatCommunicationCaliBinCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.calibrationdata_desc);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.calibrationdata_desc);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.calibrationdata_desc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void autoTestFinish() {
        Intent intent = new Intent();
        c_2.logDebug(TAG, "******* in autoTestFinish , mResult:" + mAutoTestResult);
        // Result code 1 reports a pass and -1 a fail, tagged with this item name.
        intent.putExtra("itemName", "TEST_TTCALIBRATIONDATA");
        if (mAutoTestResult) {
            setResult(1, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }
}
